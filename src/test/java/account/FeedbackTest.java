/*
 * Sends feedback from its entry on the "My" page and checks what the test server stores. A blank
 * text is refused on the screen; the content and contact are kept unchanged, and the uid sent is
 * the device id saved under "Member-miei", not the account id. Pointing API_HOST at a closed port
 * makes the send fail, and the screen stays open.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Map;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.MyFeedbackActivity;
import testutil.MyPage;

/** D6: send feedback with a contact ("My" tab, feedback), stored with the device's id; empty feedback is refused. */
public class FeedbackTest extends AccountTestBase {

    @Test
    public void sendsFeedbackWithContact() throws Exception {
        logIn(register(unique("fay"), "pw"), "Fay");
        MyFeedbackActivity screen = MyPage.entry(R.id.my_infocenter_entry_feedback);
        // Spaces only: the text counts as empty and is refused without a request.
        type(screen, R.id.edt_my_feedback_content, "   ");
        click(screen, R.id.btn_my_feedback_commit);
        assertEquals("请输入您的建议！", toast());
        assertFalse(screen.isFinishing());

        // The ampersand, percent sign and full-width punctuation must reach the server as typed,
        // so they test the form's encoding.
        type(screen, R.id.edt_my_feedback_content, "尺码偏小&颜色正，满意度100%");
        // The plus sign must not turn into a space on the way.
        type(screen, R.id.edt_my_feedback_qq, "a+b@mail");
        click(screen, R.id.btn_my_feedback_commit);
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("成功,谢谢您的建议。", toast());
        // The newest stored entry is the one just sent.
        Map<String, Object> sent = server.store.feedback.get(server.store.feedback.size() - 1);
        assertEquals("尺码偏小&颜色正，满意度100%", sent.get("content"));
        assertEquals("a+b@mail", sent.get("contact"));
        // The uid field carries the device id from preferences, and the next line makes sure that
        // id is not empty.
        assertEquals(PrefUtil.get("Member-miei", ""), sent.get("uid"));
        assertFalse(((String) sent.get("uid")).isEmpty());
    }

    @Test
    public void failedSendSaysSo() throws Exception {
        logIn(register(unique("gus"), "pw"), "Gus");
        MyFeedbackActivity screen = MyPage.entry(R.id.my_infocenter_entry_feedback);
        type(screen, R.id.edt_my_feedback_content, "feedback while the server is away");
        // Feedback goes through API_HOST rather than baseUrl, so that is the host pointed at the
        // closed port.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.API_HOST = "http://127.0.0.1:" + closed.getLocalPort();
        }
        click(screen, R.id.btn_my_feedback_commit);
        waitFor(() -> "提交失败，请稍后重试。".equals(toast()));
        assertEquals("提交失败，请稍后重试。", toast());
        assertFalse(screen.isFinishing());
    }
}
