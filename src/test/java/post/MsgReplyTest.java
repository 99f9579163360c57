package post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import cn.image.guang.utils.ChecksumUtils;
import cn.j.guang.R;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.GalleryUrlActivity;
import cn.j.guang.ui.activity.MsgReplyDetailActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.view.PostEditText;
import images.Pictures;

/**
 * B8: the owner answers a reply from the messages with a picture, which the new row shows and opens in the gallery;
 * back on the list, the message shows as replied.
 */
public class MsgReplyTest extends MessagesTestBase {

    @Test
    public void replyBackFromTheMessages() throws Exception {
        openMessages(false);
        // The row starts without the replied mark, so the last assertion can only pass because of
        // the reply sent in this test.
        assertFalse(row("红的好看").contains("已回复"));
        MsgReplyDetailActivity detail = open("红的好看", MsgReplyDetailActivity.class);
        // The server's stored replies for the post; index 0 is the reply being answered, and the
        // one sent below is expected at index 1.
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        Pictures.onDevice("thanks", Color.RED, 0);
        detail.findViewById(R.id.msg_reply_detail_et_input).performClick();
        // Tapping the input is what brings up the add-picture tab, so that tap must come first.
        assertTrue(detail.findViewById(R.id.add_pic_tab).isShown());
        detail.findViewById(R.id.add_pic_tab).performClick();
        ((GridView) detail.findViewById(R.id.add_picture_view).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The grid tap starts the picker for a result. The test builds the picker from that same
        // intent and later hands its result back to the detail page under that intent with
        // receiveResult, as the system would on return.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.photo_picker_grid)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.common_title_right_layout_text).performClick();
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((PostEditText) detail.findViewById(R.id.msg_reply_detail_et_input)).setText("谢谢");
        detail.findViewById(R.id.msg_reply_detail_btn_send).performClick();
        ListView thread = ((PullToRefreshListView) detail.findViewById(R.id.msg_reply_detail_lv_main)).getRefreshableView();
        // Waits for two data rows, headers and footers left out: the answered reply and the one
        // just sent.
        waitFor(() -> thread.getAdapter().getCount() - thread.getHeaderViewsCount() - thread.getFooterViewsCount() == 2);
        assertEquals("谢谢", replies.get(1).get("content"));
        // The stored parentId is a string, so the first reply's id is turned into one before
        // comparing.
        assertEquals(String.valueOf(replies.get(0).get("id")), replies.get(1).get("parentId"));
        String picUrl = (String) replies.get(1).get("picUrl");
        assertTrue(picUrl.contains("/api/file?id="));
        // The new row shows the picture; a tap opens it in the gallery.
        ViewGroup pics = thread.getAdapter().getView(thread.getHeaderViewsCount() + 1, null, thread).findViewById(R.id.news_row_pics);
        // Position header count plus one is the second data row, the new reply; getView with a
        // null convert view binds a fresh row for it.
        assertEquals(1, pics.getChildCount());
        pics.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets a one-element url array holding exactly the stored picUrl, and it
        // starts at item 0.
        assertArrayEquals(new String[] {picUrl}, gallery.getStringArrayExtra("urls"));
        assertEquals(0, gallery.getIntExtra("item", -1));

        // The title bar's left button finishes the page; that is checked before back(detail)
        // returns to the list.
        detail.findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(detail.isFinishing());
        back(detail);
        assertTrue(row("红的好看").contains("已回复"));
    }

    /** A reply with a picture: its notice shows the picture. */
    @Test
    public void replyNoticeShowsTheReplysPicture() throws Exception {
        String owner = account("owner");
        String other = account("other");
        String g = group();
        String postId = post(owner, g, "看看这个");
        String pic = server.url() + "/shop/image?key=x&w=8&h=8";
        // The vkey covers the values the request sends, in this order: app id, user, group, root
        // post, parent 0, sign-in flag 0, content and then the picture url.
        int vkey = ChecksumUtils.checksum("dev1" + other + g + postId + "0" + "0" + "看图" + pic);
        call("/api/replyPost?jcnappid=dev1&jcnuserid=" + other + "&rootId=" + postId + "&groupId=" + g
                + "&parentId=0&isSignin=0&vkey=" + vkey, "content", "看图", "picUrl", pic);
        logIn(owner, "owner");
        // The link is routed through SchemeActivity, and the activity it starts is the main screen
        // built next.
        SchemeActivity link = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("guang://message"))).setup().get();
        ProxyMainActivity messages = Robolectric.buildActivity(ProxyMainActivity.class,
                shadowOf(link).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.msg_list_view)).getRefreshableView();
        // One data row: the single reply from the other account.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        ListAdapter adapter = list.getAdapter();
        int i = list.getHeaderViewsCount();
        View row = adapter.getView(i, null, list);
        // The list row already shows the message's pictures.
        list.performItemClick(row, i, adapter.getItemId(i));
        // The item click starts the detail page for a result, and the page is built from that
        // intent.
        Intent started = shadowOf(messages).getNextStartedActivityForResult().intent;
        MsgReplyDetailActivity detail = Robolectric.buildActivity(MsgReplyDetailActivity.class, started).setup().get();
        ListView thread = ((PullToRefreshListView) detail.findViewById(R.id.msg_reply_detail_lv_main)).getRefreshableView();
        // The first data row of the thread is the reply, with its one picture.
        ViewGroup pics = thread.getAdapter().getView(thread.getHeaderViewsCount(), null, thread).findViewById(R.id.news_row_pics);
        assertEquals(1, pics.getChildCount());
    }
}
