/*
 * Opens a system notice from the messages list and works its thread, which the test server fills
 * from the post the notice is about. The first test pages the thread to its end and sends a reply
 * with a picture. It checks that reply in the list and among the post's stored replies, then
 * deletes the notice and checks the messages. The second test makes the server refuse a reply by
 * taking its post away, puts the post back, and checks that a second tap sends the reply with one
 * picture.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.ui.activity.MsgSysDetialActivity;
import post.MessagesTestBase;

/**
 * B9: a system notice opened from the messages shows its thread; a reply with a picture joins it,
 * and the deleted notice leaves the list.
 */
public class MsgSysDetailTest extends MessagesTestBase {

    @Test
    public void noticeAnsweredThenDeleted() throws Exception {
        openMessages(false);
        // Nine more replies from the other account, numbered from 2, so the thread below counts
        // ten replies after the notice.
        for (int i = 2; i <= 10; i++) {
            reply(other, groupId, postId, "第" + i + "条");
        }
        MsgSysDetialActivity detail = open("你的帖子被设为精华", MsgSysDetialActivity.class);
        ListView thread = detail.findViewById(R.id.circle_list_view_sys);
        // The notice, then the post's 10 replies over two pages; scrolled on past the end, the empty
        // third page ends the thread.
        for (int shown : new int[] {10, 11}) {
            // Each round waits until the rows other than footers reach the target, then scrolls to
            // the last row to ask for the next page. The targets 10 and 11 cover both pages of
            // replies.
            waitFor(() -> thread.getAdapter().getCount() - thread.getFooterViewsCount() >= shown);
            thread.setSelection(thread.getCount() - 1);
        }
        View noMore = detail.findViewById(R.id.layout_refresh_no_more);
        // The no-more footer shows only after the empty third page has come back, so the final
        // count of 11 is read after it.
        waitFor(() -> noMore.getVisibility() == View.VISIBLE);
        assertEquals(11, thread.getAdapter().getCount() - thread.getFooterViewsCount());

        pickPicture(detail);
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("收到了\n");
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        // The sent reply joins the end of the thread at index 11, after the notice and the ten
        // replies. In the store it is the eleventh reply, at index 10.
        waitFor(() -> thread.getAdapter().getCount() - thread.getFooterViewsCount() == 12);
        assertEquals("收到了", ((SnsMsgSysEntity) thread.getItemAtPosition(11)).content);
        assertEquals(12, thread.getAdapter().getCount() - thread.getFooterViewsCount());
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        assertEquals("收到了", replies.get(10).get("content"));
        // The picture goes up through the server's file endpoint, so the stored picture URL points
        // there.
        assertTrue(String.valueOf(replies.get(10).get("picUrl")).contains("/api/file?id="));

        detail.findViewById(R.id.msg_sys_detail_dell).performClick();
        // Deleting finishes the screen. Going back returns to the messages list, which should then
        // hold three rows and none for this notice.
        waitFor(detail::isFinishing);
        back(detail);
        assertEquals(3, rows());
        assertNull(row("你的帖子被设为精华"));
    }

    /** A reply with a picture that the server refuses (its post was gone meanwhile) goes out when sent again. */
    @Test
    public void refusedPictureReplySentAgain() throws Exception {
        openMessages(false);
        MsgSysDetialActivity detail = open("你的帖子被设为精华", MsgSysDetialActivity.class);
        pickPicture(detail);
        ((EditText) detail.findViewById(R.id.input_editText_activity_group_detail)).setText("再发一次");
        Map<String, Object> post = server.store.post(postId);
        List<Map<String, Object>> replies = (List<Map<String, Object>>) post.get("replies");
        int before = replies.size();
        // With the post gone from the store, the server refuses the send with the "post doesn't
        // exist" toast. The same map is added back so that replies still refers to its list.
        server.store.posts.remove(post);
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        server.store.posts.add(post);
        detail.findViewById(R.id.send_button_activity_group_detail).performClick();
        waitFor(() -> replies.size() > before);
        assertEquals("再发一次", replies.get(before).get("content"));
        // Splitting on commas counts the picture URLs, and exactly one is expected after the
        // retry.
        assertEquals(1, String.valueOf(replies.get(before).get("picUrl")).split(",").length);
    }

    /** A new picture file, picked in the picture selector that the add-picture button opens. */
    private static void pickPicture(MsgSysDetialActivity detail) throws Exception {
        File pic = new File(detail.getCacheDir(), "reply.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        detail.findViewById(R.id.add_picture_button_activity_group_detail).performClick();
        // The add-picture button starts the selector for result, and its intent is needed to route
        // the made-up answer back.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        ArrayList<LvjingImageEntity> images = new ArrayList<>();
        images.add(new LvjingImageEntity(pic.getAbsolutePath(), null));
        ArrayList<String> paths = new ArrayList<>(List.of(pic.getAbsolutePath()));
        // The answer carries the file under the three extras the screen reads, with result code
        // 200.
        shadowOf(detail).receiveResult(pick, 200, new Intent().putExtra("lvjingimgentitylist", images)
                .putStringArrayListExtra("loadimagepath", paths).putStringArrayListExtra("selectItemsPreview", paths));
    }
}
