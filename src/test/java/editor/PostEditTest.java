/*
 * Drives the post editor reached from a group page or from the home feed, against the test server.
 * Most tests log in a fresh account, make a group and tap its post control. They fill the editor
 * and send with the title's right button, then read the new post from the store at the index taken
 * before sending. The picture picker and the filter screen are answered by hand through picked.
 * Other screens are built with Robolectric, and their results are passed back with returnResult.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.LvJingActivity;
import cn.j.guang.ui.activity.SearchGroupsActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.activity.post.VoteOptsEditActivity;
import cn.j.guang.ui.view.PostEditView;

/** B5: from the group page, a post with two pictures and a vote is sent and shows there; drafts are kept; from the feed, a group is chosen. */
public class PostEditTest extends EditorTestBase {

    /**
     * The picker's answer to pick: new picture files of these names, which then go through the filter
     * screen (ImageToolsTest filters them) and are confirmed unchanged. The files.
     */
    private static List<File> picked(PostEditActivity editor, Intent pick, String... names) throws Exception {
        // The lists are filled in step, so entry i of images and paths names the same file.
        ArrayList<LvjingImageEntity> images = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (String name : names) {
            File pic = new File(editor.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(pic)) {
                // Each file gets four bytes so that it exists and is not empty.
                out.write(new byte[] {1, 2, 3, 4});
            }
            images.add(new LvjingImageEntity(pic.getAbsolutePath(), null));
            paths.add(pic.getAbsolutePath());
            files.add(pic);
        }
        // Answering the picker with code 200 makes the editor start the filter screen, taken by
        // next just below.
        shadowOf(editor).receiveResult(pick, 200, new Intent().putExtra("lvjingimgentitylist", images)
                .putStringArrayListExtra("loadimagepath", paths).putStringArrayListExtra("selectItemsPreview", paths));
        Intent filter = next(editor);
        assertEquals(LvJingActivity.class.getName(), filter.getComponent().getClassName());
        // The filter answers with the same picture list the editor sent it, so the pictures go on
        // unchanged.
        shadowOf(editor).receiveResult(filter, 200,
                new Intent().putExtra("lvjingimgentitylist", filter.getSerializableExtra("lvjingimgentitylist")));
        return files;
    }

    @Test
    public void postWithPicturesAndVoteShowsOnTheGroupPage() throws Exception {
        login("小王");
        String groupId = addGroup("穿搭");
        CircleListActivity page = openGroup(groupId);
        PostEditActivity editor = tapPost(page, PostEditActivity.class).get();
        int before = server.store.posts.size();
        // A send with nothing typed is expected only to bring up the empty-post tip.
        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(editor.getString(R.string.post_tip_empty), lastToast());

        input(editor).setText("今天的穿搭分享给大家");
        editor.findViewById(R.id.add_pic_tab).performClick();
        // Two files, a.jpg and b.jpg, later show as two comma-separated picture URLs on the stored
        // post.
        picked(editor, next(editor), "a.jpg", "b.jpg");

        editor.findViewById(R.id.add_vote_opt_view).performClick();
        Intent voteIntent = next(editor);
        VoteOptsEditActivity vote = Robolectric.buildActivity(VoteOptsEditActivity.class, voteIntent).setup().get();
        ViewGroup options = vote.findViewById(R.id.vote_opts_container);
        ((EditText) options.getChildAt(0)).setText("红");
        ((EditText) options.getChildAt(1)).setText("蓝");
        // Confirms the two filled option fields, and returnResult then hands the options to the
        // editor.
        vote.findViewById(R.id.common_title_right_layout_text).performClick();
        returnResult(vote, editor, voteIntent);

        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        // While the pictures upload, the progress and its cancel button show.
        assertTrue(editor.findViewById(R.id.uploadlayout).isShown());
        assertTrue(editor.findViewById(R.id.cancel_upload_btn).isShown());
        // The editor finishes once the uploads and the post are done, and only then is the stored
        // post read.
        waitFor(editor::isFinishing);
        Map<String, Object> post = server.store.posts.get(before);
        assertEquals(groupId, post.get("groupId"));
        assertEquals(2, String.valueOf(post.get("picUrl")).split(",").length);
        // The options are stored as a JSON array in the order they were typed.
        assertEquals("[\"红\",\"蓝\"]", String.valueOf(post.get("voteOptions")));
        // Handing the editor's result back to the group page makes it reload its list, which
        // should then hold exactly the new post.
        returnResult(editor, page, editor.getIntent());
        ListView posts = ((PullToRefreshListView) page.findViewById(R.id.circle_list_view_my)).getRefreshableView();
        waitFor(() -> posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() == 1);
        assertEquals("今天的穿搭分享给大家", ((CommListEntity) posts.getItemAtPosition(posts.getHeaderViewsCount())).content);
    }

    @Test
    public void draftIsKeptOnExit() throws Exception {
        login("小张");
        CircleListActivity page = openGroup(addGroup("旅行"));
        ActivityController<PostEditActivity> first = tapPost(page, PostEditActivity.class);
        input(first.get()).setText("还没写完的游记");
        first.get().findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(first.get().isFinishing());
        // The first editor is torn down completely before a second one is opened, so the text it
        // shows can only come from the saved draft.
        first.pause().stop().destroy();

        assertEquals("还没写完的游记", input(tapPost(page, PostEditActivity.class).get()).getText().toString());
    }

    /** From the home feed's post button the editor asks for a group: found by the chooser's search, the post goes there; the success panel shows. */
    @Test
    public void feedPostChoosesItsGroupBySearch() throws Exception {
        login("小陈");
        String groupId = addGroup("Quokka club");
        // From the feed the editor has no group yet, so tapping the banner opens the group
        // chooser.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.common_title_right_layout_text).performClick();
        PostEditActivity editor = Robolectric.buildActivity(PostEditActivity.class, next(main)).setup().get();
        input(editor).setText("从首页发一个帖子试试");
        editor.findViewById(R.id.chose_quanzi_banner).performClick();
        View chooser = editor.findViewById(R.id.chose_quanzi_view);
        waitFor(() -> chooser.getVisibility() == View.VISIBLE);
        ListView groups = editor.findViewById(R.id.circle_list_view_my);
        // A tap on the spacer below the groups chooses nothing.
        groups.performItemClick(null, groups.getCount() - 1, 0);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        // The chooser's row 0 carries the search control, which starts the search screen for
        // result.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.common_search).performClick();

        Intent pick = next(editor);
        SearchGroupsActivity search = Robolectric.buildActivity(SearchGroupsActivity.class, pick).setup().get();
        EditText word = search.findViewById(R.id.search_groups_search_eidt);
        word.setText("quokka");
        ((ViewGroup) word.getParent()).getChildAt(2).performClick();
        ListView found = search.findViewById(R.id.search_groups_listview);
        // The search list shows two rows for "quokka", and position 1 is tapped as the match.
        waitFor(() -> found.getAdapter().getCount() == 2);
        found.performItemClick(null, 1, 1);
        returnResult(search, editor, pick);
        // Once a group comes back from the search, the chooser closes.
        assertEquals(View.GONE, chooser.getVisibility());

        int before = server.store.posts.size();
        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        waitFor(() -> server.store.posts.size() > before);
        assertEquals(groupId, server.store.posts.get(before).get("groupId"));
        // Each round moves the main looper clock on by 500 ms, because the panel is posted with a
        // delay.
        waitFor(() -> {
            // The success panel follows the answer after a delay.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return editor.findViewById(R.id.post_success_layout).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, editor.findViewById(R.id.post_success_layout).getVisibility());
    }

    /** A picture that can't be uploaded: the send fails with a toast, and the editor can still be left. */
    @Test
    public void failedPictureUploadLeavesTheEditorClosable() throws Exception {
        login("小李");
        PostEditActivity editor = tapPost(openGroup(addGroup("美食")), PostEditActivity.class).get();
        input(editor).setText("今天做了一道菜");
        editor.findViewById(R.id.add_pic_tab).performClick();
        // picked returns the files so that one can be deleted after the editor has taken its path.
        File pic = picked(editor, next(editor), "dish.jpg").get(0);
        // The photo is gone from the device before the post is sent.
        assertTrue(pic.delete());
        editor.findViewById(R.id.common_title_right_layout_text).performClick();
        ShadowLooper.idleMainLooper();
        // The toast text doubles as the assert message, so a failure shows what was toasted
        // instead.
        assertTrue(lastToast(), lastToast().contains("file not found"));
        editor.findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(editor.isFinishing());
    }

    /** A video whose upload fails, and one whose upload is cancelled: the "video uploading" tip goes. */
    @Test
    public void videoUploadTipGoesAfterFailureOrCancel() throws Exception {
        login("小赵");
        CircleListActivity page = openGroup(addGroup("影视"));
        // In the first round the clip is deleted, so its upload fails. In the second, a 4 MB file
        // is written so that the upload is still running when cancel is tapped.
        for (boolean cancel : new boolean[] {false, true}) {
            PostEditActivity editor = tapPost(page, PostEditActivity.class).get();
            input(editor).setText("拍了一段小视频给大家看看");
            editor.findViewById(R.id.add_video_tab).performClick();
            Intent choose = next(editor);
            assertEquals(cn.j.guang.ui.activity.video.VideoChooserActivity.class.getName(), choose.getComponent().getClassName());
            cn.j.guang.ui.activity.video.VideoEntity video = new cn.j.guang.ui.activity.video.VideoEntity();
            File clip = new File(editor.getCacheDir(), "clip.mp4");
            if (cancel) {
                try (FileOutputStream out = new FileOutputStream(clip)) {
                    out.write(new byte[4 * 1024 * 1024]);
                }
            } else {
                clip.delete();
            }
            video.videoUrl = clip.getAbsolutePath();
            video.duration = 3000;
            video.size = clip.length();
            // Result code -1 is Activity.RESULT_OK. The entity carries the clip's path, a duration
            // of 3000 and the file's length, which is 0 for the deleted file.
            shadowOf(editor).receiveResult(choose, -1, new Intent().putExtra("exo_video_entity", video));
            // The tip view is taken from its fragment before sending, so the same view is checked
            // once the upload ends.
            View tip = editor.getSupportFragmentManager().findFragmentById(R.id.uploading_tip_fragment).getView();
            editor.findViewById(R.id.common_title_right_layout_text).performClick();
            if (cancel) {
                // The upload of an existing file is under way: the tip and the cancel button show.
                assertTrue("tip shown while uploading", tip.isShown());
                editor.findViewById(R.id.cancel_upload_btn).performClick();
            }
            ShadowLooper.idleMainLooper();
            // Waits for the upload layout to hide before checking that the tip went with it.
            waitFor(() -> !editor.findViewById(R.id.uploadlayout).isShown());
            assertTrue("video tip still up after " + (cancel ? "cancel" : "failure"), !tip.isShown());
        }
    }

    /** 11 pictures leave room for one in the picker; with 12 the picture tab says so and opens no picker, nor the camera tab the camera. */
    @Test
    public void pictureTabStopsAtTwelvePictures() throws Exception {
        login("小钱");
        PostEditActivity editor = tapPost(openGroup(addGroup("摄影")), PostEditActivity.class).get();
        input(editor).setText("十二张风景照");
        PostEditView multi = editor.findViewById(R.id.circle_post_multi_content);
        int n = 0;
        // Batches of 11 and then 1. The picker's maxCount is 12 minus the pictures already held:
        // 12 on the first tap and 1 on the second.
        for (int batch : new int[] {11, 1}) {
            Thread.sleep(1100); // past the picker's double-tap guard
            editor.findViewById(R.id.add_pic_tab).performClick();
            Intent pick = next(editor);
            assertEquals(12 - n, pick.getIntExtra("maxCount", -1));
            String[] names = new String[batch];
            // n counts pictures across both batches and names the files p0 to p11, so no two
            // collide.
            for (int k = 0; k < batch; k++, n++) {
                names[k] = "p" + n + ".jpg";
            }
            picked(editor, pick, names);
            assertEquals(n, ((cn.j.guang.ui.postdetail.MultiContentAdapter) multi.getAdapter()).getImageItems().size());
        }
        Thread.sleep(1100);
        editor.findViewById(R.id.add_pic_tab).performClick();
        ShadowLooper.idleMainLooper();
        // With twelve pictures held, the tab only toasts the limit, so next finds no started
        // activity and returns null.
        Intent again = next(editor);
        assertEquals(String.format(editor.getString(R.string.post_img_max_count), 12), lastToast());
        assertEquals(null, again);
        // Nor does the camera tab open the camera for a thirteenth.
        editor.findViewById(R.id.take_phone_pos).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, next(editor));
    }
}
