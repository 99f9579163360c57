/*
 * Opens the vote and the flowers messages from the My page's messages and checks their sender
 * lists from the test server. The first test checks that each list holds the other account with
 * the message's text, then that the title button opens the post's page with its id. The second
 * test adds fourteen flower senders and, once ten show, pulls the list down with made-up touch
 * events. Scrolling to the end must then still load all fifteen.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MsgVoteDetailActivity;
import post.MessagesTestBase;

/** B10, from the "My" page's messages: the vote and the flowers messages each list who sent them; the post opens from there. */
public class MsgVoteDetailTest extends MessagesTestBase {

    @Test
    public void votersListedThenPostOpened() throws Exception {
        openMessages(true);
        MsgVoteDetailActivity detail = null;
        for (String text : new String[] {"投了一票", "送了花"}) {
            detail = open(text, MsgVoteDetailActivity.class);
            // A final copy of the loop's screen for use in the lambda.
            MsgVoteDetailActivity shown = detail;
            waitFor(() -> shown.getVoteAdapter().getCount() == 1);
            SnsMsgMyEntity voter = (SnsMsgMyEntity) detail.getVoteAdapter().getItem(0);
            assertEquals(other, voter.userId);
            assertEquals(text, voter.msgPostContent);
        }
        // After the loop, detail is the flowers screen, and its title button opens the post.
        detail.findViewById(R.id.common_title_right_layout_text).performClick();
        Intent post = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Long.parseLong(postId), post.getLongExtra("id", 0));
    }

    /** B10: pulled down once the first page shows, the list still pages on to every sender. */
    @Test
    public void sendersPageOnAfterPullDown() throws Exception {
        openMessages(true);
        for (int i = 0; i < 14; i++) {
            // Fourteen new accounts send one flower each; with the sender already there, that
            // makes fifteen.
            call("/api/sendFlower?jcnappid=dev1&jcnuserid=" + account("s" + i) + "&postId=" + postId + "&count=1");
        }
        MsgVoteDetailActivity detail = open("送了花", MsgVoteDetailActivity.class);
        waitFor(() -> detail.getVoteAdapter().getCount() == 10);
        PullToRefreshListView pull = detail.findViewById(R.id.msg_reply_vote_detail_lv_main);
        // Lays the list out by hand so that the touch coordinates fall inside it.
        layOut(pull);
        long t = SystemClock.uptimeMillis();
        // A down, fifty moves 30 px apart from y 300 down to 1800, then an up: one long downward
        // drag that starts a pull-to-refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int i = 1; i <= 50; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 500, 300 + 30 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 500, 1800, 0));
        // Gives the refresh time to start before waiting for it to end with the first page of ten
        // again.
        Thread.sleep(500);
        waitFor(() -> !pull.isRefreshing() && detail.getVoteAdapter().getCount() == 10);
        ListView list = pull.getRefreshableView();
        // Scrolling to the last row after a fresh layout asks for the next page, which brings the
        // count to 15.
        list.setSelection(list.getCount() - 1);
        layOut(pull);
        waitFor(() -> detail.getVoteAdapter().getCount() == 15);
        assertEquals(15, detail.getVoteAdapter().getCount());
    }
}
