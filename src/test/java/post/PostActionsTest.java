/*
 * Exercises the post page's actions as logged-in users, checking each one against the server's
 * store or a repeated call to its endpoints. The first test, as a reader, favourites the post and
 * casts a vote after dropping a floor reply. It then likes a reply and reports the post, and
 * repeated calls show that the report and the like were recorded. The second test, as the owner of
 * the group, pins a reply, sends flowers and shares to a chat friend. It also uses the owner's
 * menu to mark essence and to move the post into and out of its own group under a plaza. One
 * helper polls the vote through the post detail endpoint, and another finds the first clickable
 * reason in the report dialog.
 */
package post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.dialog.SendFlowerDialog;
import editor.EditorTestBase;

/**
 * B3: favourite, vote, like, report with a reason, flowers, share and the group owner's menu
 * (essence, move into and out of my group), each stored on the server.
 */
public class PostActionsTest extends PostTestBase {

    @Test
    public void favouriteVoteLikeAndReport() throws Exception {
        String owner = account("owner");
        String me = account("reader");
        String g = group();
        // postType 2 with two voteOptions gives the post the vote options tapped below; the
        // options go in as a JSON array string.
        String postId = post(owner, g, "which one do you like", "postType", "2", "voteOptions", "[\"red\",\"blue\"]");
        reply(owner, g, postId, "first reply");
        logIn(me, "reader");

        final GroupDetailActivity a = open(postId).get();
        // Two items: the post and its single reply.
        waitFor(() -> a.items.size() == 2);

        a.findViewById(R.id.post_detail_favorite_ic).performClick();
        waitFor(() -> a.rootEntity.collectCount == 1);
        // The reader's followPosts list on the server holds the favourited post.
        List<String> favourites = (List<String>) server.store.users.get(me).get("followPosts");
        assertTrue(favourites.contains(postId));

        // A reply to a floor begun and dropped (a tap outside the input) leaves the vote to the post.
        row(a, a.items.get(1)).findViewById(R.id.reply_button_reply).performClick();
        // hide_view shows while the reply input is open; tapping it drops the reply, so the option
        // tap that follows goes to the post's own vote.
        assertEquals(View.VISIBLE, a.findViewById(R.id.hide_view).getVisibility());
        a.findViewById(R.id.hide_view).performClick();
        ViewGroup options = (ViewGroup) row(a, a.items.get(0)).findViewById(R.id.groupsdetail_listitem_multioption);
        // Child 1 is the second option, blue; its count is expected to be 1 below.
        options.getChildAt(1).performClick();
        // Polled through the post detail endpoint as the reader.
        waitFor(() -> votedOnServer(postId, me));
        assertTrue(votedOnServer(postId, me));
        assertEquals(1, a.rootEntity.getVoteOptionList().get(1).count);

        row(a, a.items.get(1)).findViewById(R.id.post_detail_user_like_btn).performClick();
        menuEntry(a, "举报").performClick();
        ViewGroup reasons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The first clickable text found in the dialog's content is taken as the report reason.
        firstText(reasons).performClick();
        waitFor(() -> a.rootEntity.status == 2);
        assertEquals(2, a.rootEntity.status);
        // Repeating the report and the like directly must be refused with these messages, which
        // shows the taps above reached the server.
        assertEquals("不能重复举报", call("/api/report?jcnuserid=" + me + "&postId=" + postId + "&reasonId=1")
                .get("errMessage").getAsString());
        assertEquals("已经赞过了", call("/api/thumbsUp?jcnuserid=" + me + "&postId=" + a.items.get(1).id)
                .get("errMessage").getAsString());
    }

    @Test
    public void flowersShareAndGroupOwnerMenu() throws Exception {
        String owner = account("owner");
        String me = account("groupowner");
        // The group is made with the logged-in account as its ownerId; a second group, owned by
        // the same account and placed in a plaza, is the target of the move below.
        String g = call("/api/admin/addGroup", "title", "g" + System.nanoTime(), "ownerId", me).get("id").getAsString();
        String plaza = call("/api/admin/addPlaza", "title", "p" + System.nanoTime()).get("id").getAsString();
        String mine = call("/api/admin/addGroup", "title", "mine" + System.nanoTime(), "ownerId", me, "plazaId", plaza)
                .get("id").getAsString();
        String postId = post(owner, g, "a post in my group");
        reply(owner, g, postId, "a reply worth pinning");
        logIn(me, "groupowner");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 2);
        row(a, a.items.get(1)).findViewById(R.id.groupdetail_txt_addtop).performClick();
        waitFor(() -> a.items.size() == 2 && a.items.get(1).isAddToFirst());
        assertTrue(a.items.get(1).isAddToFirst());
        // The pinned reply shows in the front row under the post.
        ListView front = (ListView) row(a, a.items.get(0)).findViewById(R.id.grupdetail_item_refeedback_list);
        // The pinned reply also appears in the post row's own reply list, with one entry.
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(1, front.getAdapter().getCount());
        a.findViewById(R.id.post_detail_flower_ic).performClick();
        // Waiting on the dialog's class keeps an older dialog from being read.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendFlowerDialog);
        // The dialog shows the server's flower rule.
        assertEquals("每天可送10朵花",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.text2)).getText().toString());
        // Two flowers ("+"), then send.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        // After the plus and send buttons, the post shows one reward flower and the server holds
        // one flowers entry.
        waitFor(() -> a.rootEntity.rewardFlowerCount == 1);
        assertEquals(1, ((List<?>) server.store.post(postId).get("flowers")).size());

        a.findViewById(R.id.more_button_activity_group_detail).performClick();
        a.findViewById(R.id.post_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_wxfriend).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does; its text
        // must hold the post's guang link.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("guang://detail_post?postId=" + postId));

        menuEntry(a, "精华").performClick();
        waitFor(() -> "已设为精华".equals(lastToast()));
        assertEquals("已设为精华", lastToast());
        menuEntry(a, "转入我的圈子").performClick();
        ListView myGroups = (ListView) a.findViewById(R.id.list);
        // The group list is laid out first so that the ListView has a child row to tap.
        layOut(a.findViewById(R.id.myGroupList_layout));
        myGroups.getChildAt(0).performClick();
        // String.valueOf lets the wait run while the myGroups field is still absent, since a null
        // value just reads as text.
        waitFor(() -> String.valueOf(server.store.post(postId).get("myGroups")).contains(mine));
        List<String> movedInto = (List<String>) server.store.post(postId).get("myGroups");
        assertEquals(List.of(mine), movedInto);
        // My group's page lists the post moved into it.
        ListView minePosts = ((PullToRefreshListView) EditorTestBase.openGroup(mine).findViewById(R.id.circle_list_view_my))
                .getRefreshableView();
        // The first data row of the target group's list is a CommListEntity whose id is the
        // post's.
        assertTrue(minePosts.getItemAtPosition(minePosts.getHeaderViewsCount()) instanceof CommListEntity);
        assertEquals(Long.parseLong(postId), ((CommListEntity) minePosts.getItemAtPosition(minePosts.getHeaderViewsCount())).id);

        // A second page for the same post, opened while the first page is still alive.
        final GroupDetailActivity again = open(postId).get();
        waitFor(() -> again.items.size() == 2);
        // Reopened, the page counts the flowers as it did after sending them.
        assertEquals(((TextView) a.findViewById(R.id.post_detail_flower_text)).getText().toString(),
                ((TextView) again.findViewById(R.id.post_detail_flower_text)).getText().toString());
        menuEntry(again, "移出我的圈子").performClick();
        // Waits on the same list object read earlier, so it passes only if the server empties that
        // list rather than replacing it.
        waitFor(movedInto::isEmpty);
        assertTrue(movedInto.isEmpty());
    }

    /**
     * Any failure of the call or of reading root.voted counts as not voted, so waitFor keeps
     * polling instead of failing.
     */
    private static boolean votedOnServer(String postId, String me) {
        try {
            return call("/api/postDetail?page=1&pageSize=10&sortMode=0&id=" + postId + "&jcnuserid=" + me)
                    .getAsJsonObject("root").get("voted").getAsBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Depth-first search through the children in order for the first clickable TextView; returns
     * null when there is none.
     */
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
