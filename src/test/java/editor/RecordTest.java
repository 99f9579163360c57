package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import cn.image.guang.utils.AudioRecorder;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.RecordActivity;
import cn.j.guang.ui.activity.SearchUserActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.model.OpenTypeData;
import post.PostTestBase;

/**
 * B6: the post control of a voice group's page (from its plaza, or from a post's group name) opens the
 * editor, which sends the user on to record;
 * the recording goes on to the editor and is posted, and shows on the group page; a recording under 3 s is refused.
 */
public class RecordTest extends EditorTestBase {

    private CircleListActivity page;
    /** The request code of the group page's start of the editor. */
    private int postRequest;

    private RecordActivity open(CircleListActivity group) throws Exception {
        page = group;
        page.findViewById(R.id.group_post_button).performClick();
        postRequest = shadowOf(page).getNextStartedActivityForResult().requestCode;
        Intent intent = shadowOf(page).getNextStartedActivity();
        PostEditActivity editor = Robolectric.buildActivity(PostEditActivity.class, intent).setup().get();
        assertTrue(editor.isFinishing());
        Intent toRecorder = next(editor);
        assertEquals(RecordActivity.class.getName(), toRecorder.getComponent().getClassName());
        // The recorder's result is to go to the group page.
        assertTrue((toRecorder.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return Robolectric.buildActivity(RecordActivity.class, toRecorder).setup().get();
    }

    /** A post of uid's in the group, its page from its detail_post link, then the group name on it. */
    private static CircleListActivity fromPostGroupName(String uid, String groupId) throws Exception {
        String postId = call("/api/addPost", "jcnappid", "dev1", "jcnuserid", uid, "groupId", groupId, "text", "一段话")
                .getAsJsonObject("data").get("id").getAsString();
        GroupDetailActivity post = PostTestBase.open(postId).get();
        waitFor(() -> !post.items.isEmpty());
        PostTestBase.row(post, post.items.get(0)).findViewById(R.id.headview_btn).performClick();
        CircleListActivity group = Robolectric.buildActivity(CircleListActivity.class, next(post)).setup().get();
        waitFor(() -> group.findViewById(R.id.activity_home_timeline_loading).getVisibility() == View.GONE);
        return group;
    }

    /**
     * Records for the given time. The shadow microphone neither creates nor fills the file that a
     * real MediaRecorder opens in prepare(), so the test writes bytes to the recorder's output.
     */
    private static void record(RecordActivity activity, long millis) throws Exception {
        activity.findViewById(R.id.record_btn_lvyin).performClick();
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        Field field = AudioRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String path = ((ShadowMediaRecorder) Shadow.extract(field.get(AudioRecorder.getInstance()))).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        activity.findViewById(R.id.record_btn_lvyin).performClick();
    }

    @Test
    public void recordingGoesOnToTheEditor() throws Exception {
        login("录音的人");
        RecordActivity activity = open(openGroup(addGroup("声音", "kind", "3")));
        record(activity, 4000);
        activity.findViewById(R.id.record_btn_wancheng).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PostEditActivity.class.getName(), next.getComponent().getClassName());
        OpenTypeData voice = (OpenTypeData) next.getSerializableExtra("bean");
        assertTrue(voice.duration >= 3000);
        assertTrue(new File(voice.audioPath).length() > 0);

        // The editor uploads the recording with the post; the post page gives the voice its length.
        PostEditActivity editor = Robolectric.buildActivity(PostEditActivity.class, next).setup().get();
        EditText text = editor.findViewById(R.id.post_content);
        text.setText("听听我的声音");
        // An "@" typed there names a user picked by search.
        text.setSelection(text.length());
        text.append("@");
        Intent pick = next(editor);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, pick).setup().get();
        EditText word = search.findViewById(R.id.search_groups_search_eidt);
        word.setText("录音的人");
        ((ViewGroup) word.getParent()).getChildAt(2).performClick();
        ListView users = search.findViewById(R.id.search_groups_listview);
        waitFor(() -> users.getAdapter().getCount() > 1);
        users.performItemClick(null, 1, 1);
        returnResult(search, editor, pick);
        assertTrue(text.getText().toString().startsWith("听听我的声音@录音的人"));
        int before = server.store.posts.size();
        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        waitFor(() -> server.store.posts.size() > before);
        Map<String, Object> post = server.store.posts.get(before);
        assertTrue(String.valueOf(post.get("recordUrl")).contains("/api/file?id="));
        JsonObject voiceOnPage = call("/api/postDetail?page=1&id=" + post.get("id")).getAsJsonArray("rows").get(0)
                .getAsJsonObject().getAsJsonArray("voices").get(0).getAsJsonObject();
        assertEquals(voice.duration, voiceOnPage.get("lengthInMillis").getAsLong());

        // The editor's success closes the recorder, whose result reaches the group page: it shows the voice post.
        waitFor(editor::isFinishing);
        returnResult(editor, activity, next);
        assertTrue(activity.isFinishing());
        shadowOf(page).callOnActivityResult(postRequest, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.circle_list_view_my)).getRefreshableView();
        waitFor(() -> posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() == 1);
        assertTrue(((CommListEntity) posts.getItemAtPosition(posts.getHeaderViewsCount())).content.startsWith("听听我的声音@录音的人"));
    }

    @Test
    public void shortRecordingIsRefused() throws Exception {
        String uid = login("录音的人");
        RecordActivity activity = open(fromPostGroupName(uid, addGroup("声音", "kind", "3")));
        record(activity, 1000);
        assertFalse(activity.findViewById(R.id.record_btn_wancheng).isEnabled());
        // The back key asks first; the screen closes on "退出".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Stopped and started again within a second, a recording that runs to the limit opens the editor once. */
    @Test
    public void quickRestartOpensTheEditorOnce() throws Exception {
        login("录音的人");
        RecordActivity activity = open(openGroup(addGroup("声音", "kind", "3")));
        record(activity, 4500);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.record_btn_lvyin).performClick();
        ShadowLooper.idleMainLooper(180000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A second segment that runs into the 3-minute limit goes to the editor with the first. */
    @Test
    public void segmentEndingAtTheLimitIsKept() throws Exception {
        login("录音的人");
        RecordActivity activity = open(openGroup(addGroup("声音", "kind", "3")));
        record(activity, 10000);
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.record_btn_lvyin).performClick();
        ShadowLooper.idleMainLooper(100000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Field field = AudioRecorder.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String second = ((ShadowMediaRecorder) Shadow.extract(field.get(AudioRecorder.getInstance()))).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(second)) {
            out.write(new byte[4096]);
        }
        ShadowLooper.idleMainLooper(90000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        OpenTypeData voice = (OpenTypeData) next.getSerializableExtra("bean");
        assertEquals("both segments: 2048 + 4096 - 518 bytes", 2048 + 4096 - 518, new File(voice.audioPath).length());
    }
}
