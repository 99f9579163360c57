package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import cn.j.guang.R;
import cn.j.guang.ui.activity.MsgReplyDetailActivity;
import cn.j.guang.ui.view.PostEditText;

/** B8: the owner answers a reply from the messages; back on the list, the message shows as replied. */
public class MsgReplyTest extends MessagesTestBase {

    @Test
    public void replyBackFromTheMessages() throws Exception {
        openMessages(false);
        assertFalse(row("红的好看").contains("已回复"));
        MsgReplyDetailActivity detail = open("红的好看", MsgReplyDetailActivity.class);
        List<Map<String, Object>> replies = (List<Map<String, Object>>) server.store.post(postId).get("replies");
        ((PostEditText) detail.findViewById(R.id.msg_reply_detail_et_input)).setText("谢谢");
        detail.findViewById(R.id.msg_reply_detail_btn_send).performClick();
        waitFor(() -> replies.size() == 2);
        assertEquals("谢谢", replies.get(1).get("content"));
        assertEquals(String.valueOf(replies.get(0).get("id")), replies.get(1).get("parentId"));

        detail.findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(detail.isFinishing());
        back(detail);
        assertTrue(row("红的好看").contains("已回复"));
    }
}
