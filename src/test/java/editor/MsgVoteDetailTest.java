package editor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import cn.image.guang.utils.ChecksumUtils;
import cn.j.guang.R;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.MsgVoteDetailActivity;

/** B10: who voted on a post, paged by ten. */
public class MsgVoteDetailTest extends EditorTestBase {

    @Test
    public void votesArePaged() throws Exception {
        String uid = login("发起投票的人");
        String groupId = addGroup("投票");
        String postId = call("/api/addPost", "jcnuserid", uid, "groupId", groupId, "postType", "2",
                "text", "哪件好看", "voteOptions", "[\"红\",\"蓝\"]").getAsJsonObject("data").get("id").getAsString();
        // Twelve users vote through the post page's vote call, signed as the app signs it.
        for (int i = 0; i < 12; i++) {
            String voter = call("/api/register", "userName", "voter" + System.nanoTime(), "password", "pw",
                    "jcnappid", "dev1").getAsJsonObject("data").get("uid").getAsString();
            int vkey = ChecksumUtils.checksum("dev1" + voter + groupId + postId + "0" + "0");
            assertEquals(0, call("/api/replyVoteTopic?jcnappid=dev1&jcnuserid=" + voter + "&groupId=" + groupId
                    + "&rootId=" + postId + "&parentId=0&isSignin=0&optionId=1&vkey=" + vkey).get("errcode").getAsInt());
        }

        SnsMsgMyEntity msg = new SnsMsgMyEntity();
        msg.messageType = 1;
        msg.msgMainPostId = Long.parseLong(postId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msgBean", msg);
        MsgVoteDetailActivity activity = Robolectric.buildActivity(MsgVoteDetailActivity.class,
                new Intent().putExtra("tb", bundle)).setup().get();
        waitFor(() -> activity.getVoteAdapter().getCount() == 10);
        assertEquals(10, activity.getVoteAdapter().getCount());

        PullToRefreshListView list = activity.findViewById(R.id.msg_reply_vote_detail_lv_main);
        ListView rows = (ListView) list.getRefreshableView();
        // The user reaches the last row.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        scroll.onScroll(rows, 1, rows.getCount() - 1, rows.getCount());
        waitFor(() -> activity.getVoteAdapter().getCount() == 12);
        assertEquals(12, activity.getVoteAdapter().getCount());
    }
}
