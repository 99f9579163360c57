package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.j.guang.R;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.view.PostEditView;

/** B5: a post written in the editor is stored and shows in the home feed; an empty one is refused. */
public class PostEditTest extends EditorTestBase {

    private PostEditActivity open(String groupId) {
        Intent intent = new Intent().putExtra("exs_group_id", groupId).putExtra("exi_group_type", 0);
        ActivityController<PostEditActivity> c = Robolectric.buildActivity(PostEditActivity.class, intent).setup();
        return c.get();
    }

    private static EditText input(PostEditActivity activity) {
        PostEditView multi = activity.findViewById(R.id.circle_post_multi_content);
        return multi.getVisibility() == View.VISIBLE ? (EditText) multi.getAdapter().getView(0, null, multi)
                : (EditText) activity.findViewById(R.id.post_content);
    }

    @Test
    public void newPostAppearsInTheFeed() throws Exception {
        String uid = login("小王");
        String groupId = addGroup("穿搭");
        int before = server.store.posts.size();
        PostEditActivity activity = open(groupId);
        input(activity).setText("今天的穿搭分享给大家");
        activity.findViewById(R.id.common_title_right_layout_text).performClick();
        waitFor(() -> server.store.posts.size() > before);

        assertEquals(before + 1, server.store.posts.size());
        String postId = String.valueOf(server.store.posts.get(before).get("id"));
        assertEquals(groupId, server.store.posts.get(before).get("groupId"));
        String feed = call("/api/getStream", "jcnuserid", uid, "start", "0", "count", "10").toString();
        assertTrue(feed, feed.contains("\"itemId\":\"" + postId + "\"") && feed.contains("今天的穿搭分享给大家"));
    }

    @Test
    public void draftIsKeptOnExit() throws Exception {
        login("小张");
        String groupId = addGroup("旅行");
        Intent intent = new Intent().putExtra("exs_group_id", groupId).putExtra("exi_group_type", 0);
        ActivityController<PostEditActivity> first = Robolectric.buildActivity(PostEditActivity.class, intent).setup();
        input(first.get()).setText("还没写完的游记");
        first.get().findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        assertEquals("还没写完的游记", input(open(groupId)).getText().toString());
    }

    @Test
    public void emptyPostIsRefused() throws Exception {
        login("小李");
        String groupId = addGroup("美食");
        int before = server.store.posts.size();
        PostEditActivity activity = open(groupId);
        input(activity).setText("   ");
        activity.findViewById(R.id.common_title_right_layout_text).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(before, server.store.posts.size());
        assertEquals(activity.getString(R.string.post_tip_empty), lastToast());
    }
}
