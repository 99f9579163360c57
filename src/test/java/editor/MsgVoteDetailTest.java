package editor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        // The votes as the post page's vote call keeps them on the post.
        List<Map<String, Object>> votes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            votes.add(apiserver.Json.obj("userId", uid, "createTime", System.currentTimeMillis()));
        }
        server.store.post(postId).put("votes", votes);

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
