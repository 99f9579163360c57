package editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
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
            MsgVoteDetailActivity shown = detail;
            waitFor(() -> shown.getVoteAdapter().getCount() == 1);
            SnsMsgMyEntity voter = (SnsMsgMyEntity) detail.getVoteAdapter().getItem(0);
            assertEquals(other, voter.userId);
            assertEquals(text, voter.msgPostContent);
        }
        detail.findViewById(R.id.common_title_right_layout_text).performClick();
        Intent post = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Long.parseLong(postId), post.getLongExtra("id", 0));
    }
}
