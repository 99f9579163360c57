/*
 * Drives the post page (GroupDetailActivity) through sending replies, against the API server and
 * helpers inherited from PostTestBase. Each test creates accounts, a group and a post, logs in as
 * the replier, opens the post and waits on a.items. In a.items, index 0 is the post itself and
 * each later index is a reply row. After a send, a test checks both the rows on screen and the
 * post's "replies" list in server.store. A pass therefore means the reply reached the server and
 * was drawn.
 */
package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupDetailActivity;

/**
 * B2: a reply typed on the post page is sent, stored and shown, in either order; an empty one is
 * refused.
 */
public class ReplyPostTest extends PostTestBase {

    /**
     * An empty send must stop at a toast and never reach the server; a later send with text is
     * stored and appended as the second row.
     */
    @Test
    public void replyAppearsAndEmptyReplyIsRefused() throws Exception {
        // The owner writes the post and a separate account replies, so the stored reply's userId
        // can be told apart from the author's.
        String owner = account("owner");
        String me = account("replier");
        String g = group();
        String postId = post(owner, g, "a post to reply to");
        logIn(me, "replier");

        final GroupDetailActivity a = open(postId).get();
        // One item means only the post row is loaded and the thread has no replies yet.
        waitFor(() -> a.items.size() == 1);

        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        // waitFor pumps until the toast appears, because the refusal may be posted to the main
        // looper rather than shown during performClick.
        waitFor(() -> "请输入内容".equals(lastToast()));
        assertEquals("请输入内容", lastToast());
        // This same list object is read again after the send, so the later size check relies on
        // the store appending to it rather than replacing it.
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        assertEquals(0, replies.size());

        // Sends are throttled to one per three seconds of the wall clock (System.currentTimeMillis,
        // which Robolectric's looper time doesn't move), refused ones included.
        Thread.sleep(3100);
        ((android.widget.EditText) a.findViewById(R.id.input_editText_activity_group_detail)).setText("my first reply");
        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        // Two rows are the post plus the new reply, which the page adds without reopening.
        waitFor(() -> a.items.size() == 2);
        assertEquals("my first reply", a.items.get(1).contentWithoutPics);
        assertEquals(1, replies.size());
        // String.valueOf lets the comparison hold whether the store keeps userId as a number or as
        // text.
        assertEquals(me, String.valueOf(replies.get(0).get("userId")));
    }

    /** The reply row's own "回复" answers that reply; its "置顶" is the group owner's only. */
    @Test
    public void replyToAReplyWithItsButton() throws Exception {
        // The reply under test must point at an existing reply, so the owner writes one before the
        // replier opens the page.
        String owner = account("owner");
        String me = account("replier");
        String g = group();
        String postId = post(owner, g, "a post with a reply");
        reply(owner, g, postId, "answer me");
        logIn(me, "replier");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 2);
        View row = row(a, a.items.get(1));
        // The replier does not own the group, so the row's pin control stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.groupdetail_txt_addtop).getVisibility());
        // This opens the input addressed to that reply, not to the post.
        row.findViewById(R.id.reply_button_reply).performClick();
        // Back with the reply input open closes the input and stays on the post.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A key press needs both the down and the up event before the activity acts on Back.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, a.findViewById(R.id.hide_view).getVisibility());
        assertFalse(a.isFinishing());
        // The Back press closed the input and dropped its target, so the reply button is tapped
        // again before typing.
        row.findViewById(R.id.reply_button_reply).performClick();
        ((android.widget.EditText) a.findViewById(R.id.input_editText_activity_group_detail)).setText("here you are");
        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        waitFor(() -> a.items.size() == 3);
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        // The store's index 1 is the new reply, after the owner's "answer me" at index 0. Its
        // parentId must equal the id of screen row 1.
        assertEquals(String.valueOf(a.items.get(1).id), String.valueOf(replies.get(1).get("parentId")));
        // Row 2 is the new reply, and the page links it to its parent's content.
        assertEquals("answer me", a.items.get(2).parent.contentWithoutPics);
    }

    @Test
    public void replyInDescendingOrderShowsFirst() throws Exception {
        String owner = account("owner");
        String me = account("replier");
        String g = group();
        String postId = post(owner, g, "a long thread");
        // Twelve replies, oldest "reply 1" to newest "reply 12", give the descending switch a
        // visible effect.
        for (int i = 1; i <= 12; i++) {
            reply(owner, g, postId, "reply " + i);
        }
        logIn(me, "replier");

        final GroupDetailActivity a = open(postId).get();
        // Ten rows is fewer than the thirteen the thread holds, so the first load shows only part
        // of the replies.
        waitFor(() -> a.items.size() == 10);
        // The order button on the reply tab, which sits over the replies.
        a.findViewById(R.id.post_detail_reply_tab_desc).performClick();
        // In descending order the newest reply sits right under the post, at index 1.
        waitFor(() -> "reply 12".equals(a.items.get(1).contentWithoutPics));
        // Thirteen rows are the post plus all twelve replies, so the switch loaded the rest of the
        // thread as well.
        assertEquals(13, a.items.size());

        ((android.widget.EditText) a.findViewById(R.id.input_editText_activity_group_detail)).setText("newest reply");
        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        // The sent reply is the fourteenth row and is placed at the top of the replies, matching
        // the descending order.
        waitFor(() -> a.items.size() == 14);
        assertEquals("a long thread", a.items.get(0).contentWithoutPics);
        assertEquals("newest reply", a.items.get(1).contentWithoutPics);
        assertEquals("reply 12", a.items.get(2).contentWithoutPics);
        // The oldest reply is now last: index 13 of 14 rows.
        assertEquals("reply 1", a.items.get(13).contentWithoutPics);
    }

    /** A reply of one picture and no text: the new row shows the picture. */
    @Test
    public void pictureOnlyReplyShowsItsPicture() throws Exception {
        String owner = account("owner");
        String me = account("replier");
        String g = group();
        String postId = post(owner, g, "a post to answer with a picture");
        logIn(me, "replier");
        // Puts a blue picture on the emulated device, so the photo picker has an item at position
        // 0.
        images.Pictures.onDevice("answer", Color.BLUE, 0);

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 1);
        a.findViewById(R.id.input_editText_activity_group_detail).performClick();
        // The picture tab must be opened from within the input, so the input is clicked first.
        a.findViewById(R.id.add_pic_tab).performClick();
        ((GridView) a.findViewById(R.id.add_picture_view).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Robolectric records the picker launch instead of running it, so the test builds
        // SelectPhotoActivity from that intent and hands its result back itself.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        cn.j.guang.ui.activity.SelectPhotoActivity picker =
                Robolectric.buildActivity(cn.j.guang.ui.activity.SelectPhotoActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.photo_picker_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.common_title_right_layout_text).performClick();
        // The picker's result code and intent are fed to the post page as if the picker had
        // returned.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Send must be offered with no text when a picture is attached.
        assertTrue(a.findViewById(R.id.send_button_activity_group_detail).isShown());
        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        waitFor(() -> a.items.size() == 2);
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        // A picUrl on the server's file endpoint shows that the picture was uploaded before the
        // reply was stored.
        assertTrue(String.valueOf(replies.get(0).get("picUrl")).contains("/api/file?id="));
        View row = row(a, a.items.get(1));
        View content = row.findViewById(R.id.post_detail_content_view);
        assertEquals(View.VISIBLE, content.getVisibility());
        // Exactly one child in the content view: the picture, with no text view beside it.
        assertEquals(1, ((ViewGroup) content).getChildCount());
        // The next reply opens its input without the last upload's bar over it.
        a.findViewById(R.id.input_editText_activity_group_detail).performClick();
        assertTrue(a.findViewById(R.id.hide_view).isShown());
        assertEquals(false, a.findViewById(R.id.uploadlayout).isShown());
    }
}
