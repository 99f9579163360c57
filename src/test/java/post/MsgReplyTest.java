package post;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.ui.activity.MsgReplyDetailActivity;
import cn.j.guang.ui.view.PostEditText;

/** B8: a reply notice: the reply to it is sent to the replied floor and shown; an empty one is refused. */
public class MsgReplyTest extends PostTestBase {

    @Test
    public void replyToNotice() throws Exception {
        String owner = account("owner");
        String other = account("other");
        String g = group();
        String postId = post(owner, g, "original post");
        reply(other, g, postId, "a reply to the owner");
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        logIn(owner, "owner");

        SnsMsgMyEntity msg = new SnsMsgMyEntity();
        msg.userId = other;
        msg.nickName = "other";
        msg.msgGroupId = Long.parseLong(g);
        msg.msgMainPostId = Long.parseLong(postId);
        msg.msgPostId = Long.parseLong(String.valueOf(replies.get(0).get("id")));
        msg.msgPostContent = "a reply to the owner";
        Intent intent = new Intent().putExtra("entity", msg);
        intent.setClassName("cn.j.guang", MsgReplyDetailActivity.class.getName());
        final MsgReplyDetailActivity a = Robolectric.buildActivity(MsgReplyDetailActivity.class, intent).setup().get();
        final android.widget.ListView list = (android.widget.ListView)
                ((cn.j.guang.library.pulltorefresh.PullToRefreshListView) a.findViewById(R.id.msg_reply_detail_lv_main)).getRefreshableView();
        assertEquals(1, rows(list));

        a.findViewById(R.id.msg_reply_detail_btn_send).performClick();
        waitFor(() -> "请输入内容".equals(lastToast()));
        assertEquals("请输入内容", lastToast());
        assertEquals(1, replies.size());

        // Sends are throttled to one per three seconds of the wall clock (System.currentTimeMillis,
        // which Robolectric's looper time doesn't move), refused ones included.
        Thread.sleep(3100);
        ((PostEditText) a.findViewById(R.id.msg_reply_detail_et_input)).setText("thanks for replying");
        a.findViewById(R.id.msg_reply_detail_btn_send).performClick();
        waitFor(() -> replies.size() == 2 && rows(list) == 2);
        assertEquals(2, rows(list));
        assertEquals("thanks for replying", replies.get(1).get("content"));
        assertEquals(String.valueOf(msg.msgPostId), replies.get(1).get("parentId"));
    }

    /** The adapter's rows, without the pull header that PullToRefreshListView puts first. */
    private static int rows(android.widget.ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }
}
