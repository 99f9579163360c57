package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupDetailActivity;

/** B3: favourite, vote, like and report with a reason, each stored on the server. */
public class PostActionsTest extends PostTestBase {

    @Test
    public void favouriteVoteLikeAndReport() throws Exception {
        String owner = account("owner");
        String me = account("reader");
        String g = group();
        String postId = post(owner, g, "which one do you like", "postType", "2", "voteOptions", "[\"red\",\"blue\"]");
        reply(owner, g, postId, "first reply");
        logIn(me, "reader");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 2);

        a.findViewById(R.id.post_detail_favorite_ic).performClick();
        waitFor(() -> a.rootEntity.collectCount == 1);
        List<String> favourites = (List<String>) server.store.users.get(me).get("followPosts");
        assertTrue(favourites.contains(postId));

        a.vote(2, 1);
        waitFor(() -> votedOnServer(postId, me));
        assertTrue(votedOnServer(postId, me));
        assertEquals(1, a.rootEntity.getVoteOptionList().get(1).count);

        a.getFirstListCallback().onLike(a.items.get(1));
        a.reportPost();
        ViewGroup reasons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        firstText(reasons).performClick();
        waitFor(() -> a.rootEntity.status == 2);
        assertEquals(2, a.rootEntity.status);
        assertEquals("不能重复举报", call("/api/report?jcnuserid=" + me + "&postId=" + postId + "&reasonId=1")
                .get("errMessage").getAsString());
        assertEquals("已经赞过了", call("/api/thumbsUp?jcnuserid=" + me + "&postId=" + a.items.get(1).id)
                .get("errMessage").getAsString());
    }

    private static boolean votedOnServer(String postId, String me) {
        try {
            return call("/api/postDetail?page=1&pageSize=10&sortMode=0&id=" + postId + "&jcnuserid=" + me)
                    .getAsJsonObject("root").get("voted").getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    private static View firstText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.isClickable()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = firstText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
