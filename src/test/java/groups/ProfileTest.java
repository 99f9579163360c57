/*
 * Tests the user profile page, MyInfoCenterActivity, both as a reader reaches someone else's
 * profile and as the logged-in user's own page from the "My" tab. postPage and authorPage chain a
 * reader's route: from the group page to its first post, then from the post author's portrait to
 * the profile. Each test creates its accounts, groups and posts through the server, stores a
 * login, acts on the page, then checks the page's adapter and views. Several tests also query the
 * server directly, to confirm that a follow, hide or stick was stored and not only shown.
 */
package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.j.guang.R;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.CommonUserActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import editor.EditorTestBase;
import post.PostTestBase;
import testutil.MyPage;

public class ProfileTest extends GroupsTestBase {

    /** A post's page as a reader opens it: the group's page, its first post. */
    static GroupDetailActivity postPage(String groupId) throws Exception {
        CircleListActivity group = EditorTestBase.openGroup(groupId);
        // Clicks list position 1, which this helper treats as the first post below the list
        // header; the click starts the post page.
        PlazasTest.listOf(group.findViewById(R.id.circle_list_view_my)).performItemClick(null, 1, 0);
        // Robolectric only records the started intent, so the post page is built from it.
        GroupDetailActivity post = Robolectric.buildActivity(GroupDetailActivity.class, next(group)).setup().get();
        // Waits until the post page has loaded items, because authorPage needs the first item's
        // row to exist.
        waitFor(() -> !post.items.isEmpty());
        return post;
    }

    /** The author's page as a reader opens it: the author's portrait on the post's page. */
    static MyInfoCenterActivity authorPage(String groupId) throws Exception {
        GroupDetailActivity post = postPage(groupId);
        // The first item is the post itself, and its portrait opens the author's profile.
        PostTestBase.row(post, post.items.get(0)).findViewById(R.id.post_detail_user_portrait).performClick();
        return MyPage.started(post);
    }

    /** C5: another user's page: header, posts, follow; the own following list then holds the author. */
    @Test
    public void otherUsersPageAndFollow() throws Exception {
        String groupId = group(plaza("Profile plaza"), "Profile group");
        String author = user("author");
        String me = user("visitor");
        post(author, groupId, "author post one");
        post(author, groupId, "author post two");
        login(me);
        MyInfoCenterActivity page = authorPage(groupId);
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        assertEquals(2, page.getPostAdapter().getCount());
        // user() set the nickname to "author" plus the uid, so the header shows that exact text.
        assertEquals("author" + author, ((TextView) page.findViewById(R.id.my_infocenter_txt_nickname)).getText().toString());

        // The follow request is asynchronous, so the label change is polled and then confirmed on
        // the server.
        page.findViewById(R.id.my_infocenter_layout_follow).performClick();
        waitFor(() -> "取消关注".contentEquals(((TextView) page.findViewById(R.id.my_infocenter_layout_follow)
                .findViewById(R.id.news_follow_txtview)).getText()));
        assertTrue(request("/api/personalNews?jcnuserid=" + me + "&personId=" + author, null).getBoolean("alreadyAttention"));

        MyInfoCenterActivity own = MyPage.open();
        ((View) own.getHeaderView().findViewById(R.id.my_infocenter_txt_followcount).getParent()).performClick();
        CommonUserActivity following = MyPage.started(own);
        ListView list = PlazasTest.listOf(following.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) == 1);
        // Adapter position 1 skips the list's header, so it is the single followed user.
        assertEquals("author" + author, ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.item_user_nick)).getText().toString());
    }

    /** C5: the author's page shows the flowers the author's posts received, by sender as the post page counts. */
    @Test
    public void authorsPageShowsReceivedFlowers() throws Exception {
        String groupId = group(plaza("Flower plaza"), "Flower group");
        String author = user("author");
        String me = user("visitor");
        String other = user("other");
        long postId = post(author, groupId, "flowered post");
        // Two senders give three flowers in all (2 + 1), and the header shows "2", so the count is
        // per sender and not the sum of flowers.
        request("/api/sendFlower?jcnuserid=" + me + "&postId=" + postId + "&count=2", null);
        request("/api/sendFlower?jcnuserid=" + other + "&postId=" + postId + "&count=1", null);
        login(me);
        MyInfoCenterActivity page = authorPage(groupId);
        waitFor(() -> page.getPostAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, page.getHeaderView().findViewById(R.id.myinfocenter_layout_flower).getVisibility());
        assertEquals("2", ((TextView) page.getHeaderView().findViewById(R.id.my_infocenter_txt_flowercount)).getText().toString());
    }

    /** C5: on the own page from the "My" tab a post can be hidden; others then no longer see it. */
    @Test
    public void ownPageHidesPost() throws Exception {
        String groupId = group("", "Own group");
        String me = user("owner");
        post(me, groupId, "keep this one");
        long hidden = post(me, groupId, "hide this one");
        login(me);
        MyInfoCenterActivity page = MyPage.open();
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        // The row view is built straight from the adapter, so the hide button can be clicked
        // without laying out the list.
        View row = page.getPostAdapter().getView(0, null, null);
        row.findViewById(R.id.item_post_hide).performClick();
        // Posts are listed newest first, so row 0 is the post created last, the one being hidden.
        waitFor(() -> page.getPostAdapter().getItem(0).isHidden == 1);
        assertEquals(hidden, page.getPostAdapter().getItem(0).id);
        // Asked without jcnuserid, as another viewer: of the two posts only the one not hidden
        // comes back.
        JSONObject seenByOthers = request("/api/personalNews?personId=" + me, null);
        assertEquals(1, seenByOthers.getJSONArray("posts").length());
    }

    /** C5: one own post stays stuck: sticking another, confirmed, unsticks the first on the page too. */
    @Test
    public void ownPageSticksOnePost() throws Exception {
        String groupId = group("", "Stick group");
        String me = user("sticker");
        long older = post(me, groupId, "older post");
        long newer = post(me, groupId, "newer post");
        login(me);
        MyInfoCenterActivity page = MyPage.open();
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        // Sticking the newer post in row 0 needs no confirmation, because nothing is stuck yet.
        page.getPostAdapter().getView(0, null, null).findViewById(R.id.item_post_stick).performClick();
        waitFor(() -> page.getPostAdapter().getItem(0).isStick);
        // Sticking a second post while one is already stuck asks for confirmation; the positive
        // button accepts.
        page.getPostAdapter().getView(1, null, null).findViewById(R.id.item_post_stick).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Afterwards the older post leads the list stuck, and the newer one drops to row 1 with
        // the stick label back on its button.
        waitFor(() -> page.getPostAdapter().getItem(0).id == older && page.getPostAdapter().getItem(0).isStick);
        assertEquals(newer, page.getPostAdapter().getItem(1).id);
        assertEquals(page.getString(R.string.personal_news_stick), ((TextView) page.getPostAdapter()
                .getView(1, null, null).findViewById(R.id.item_post_stick)).getText().toString());
        // The server's own order agrees: its second post is no longer stuck.
        assertFalse(request("/api/personalNews?personId=" + me + "&jcnuserid=" + me, null)
                .getJSONArray("posts").getJSONObject(1).getBoolean("isStick"));
    }

    /** A user who blacklisted the viewer shows the viewer no posts, only the notice. */
    @Test
    public void blacklistedViewerSeesNoPosts() throws Exception {
        String groupId = group(plaza("Block plaza"), "Block group");
        String author = user("blocker");
        String me = user("blocked");
        post(author, groupId, "private thoughts");
        // The author makes a type 4 follow of the viewer, which this test's heading calls
        // blacklisting the viewer.
        follow(author, 4, me);
        login(me);
        MyInfoCenterActivity page = authorPage(groupId);
        waitFor(() -> page.findViewById(R.id.my_infocenter_viewStub_emp).getVisibility() == View.VISIBLE);
        assertEquals(0, page.getPostAdapter().getCount());
        assertEquals("对方已设置你不能查看", ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
    }

    /** A pull on a page whose posts are all gone now empties the list and says so. */
    @Test
    public void pullOnAPageWhosePostsAreGoneSaysSo() throws Exception {
        String groupId = group(plaza("Gone plaza"), "Gone group");
        String author = user("hider");
        String me = user("reader");
        long postId = post(author, groupId, "soon hidden");
        login(me);
        MyInfoCenterActivity page = authorPage(groupId);
        waitFor(() -> page.getPostAdapter().getCount() == 1);
        // The post is hidden on the server after the page has loaded it, so only the pull can
        // reveal the change.
        request("/api/personalNewsHide?jcnuserid=" + author + "&postId=" + postId, null);
        pullDown(page.findViewById(R.id.activity_myinfocenter_listview));
        waitFor(() -> page.getPostAdapter().getCount() == 0);
        // Runs pending main-thread work so the empty view and its text are set before they are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page.findViewById(R.id.my_infocenter_viewStub_emp).getVisibility());
        assertEquals("TA还没有发过帖子", ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
    }

    /** C5: reloading the main tab (here by unsticking a post) leaves the "all" tab's loaded posts in place. */
    @Test
    public void reloadingOneTabKeepsTheOther() throws Exception {
        String groupId = group("", "Two tabs group");
        String me = user("tabber");
        post(me, groupId, "first post");
        post(me, groupId, "second post");
        login(me);
        MyInfoCenterActivity page = MyPage.open();
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        // Opens the second tab so it loads its own list, held apart as getList(1).
        page.getHeaderView().findViewById(R.id.my_infocenter_tab_item_txt2).performClick();
        waitFor(() -> page.getPostAdapter().getList(1).size() == 2);
        page.getHeaderView().findViewById(R.id.my_infocenter_tab_item_txt1).performClick();
        assertEquals(2, page.getPostAdapter().getCount());
        // Sticking and then unsticking row 0 reloads the main tab, and the loop waits until that
        // reload settles at two unstuck posts.
        page.getPostAdapter().getView(0, null, null).findViewById(R.id.item_post_stick).performClick();
        waitFor(() -> page.getPostAdapter().getItem(0).isStick);
        page.getPostAdapter().getView(0, null, null).findViewById(R.id.item_post_stick).performClick();
        waitFor(() -> page.getPostAdapter().getCount() == 2 && !page.getPostAdapter().getItem(0).isStick);
        // Back on the second tab, its two loaded posts remain and the empty view stays hidden.
        page.getHeaderView().findViewById(R.id.my_infocenter_tab_item_txt2).performClick();
        waitFor(() -> page.getPostAdapter().getCount() == 2);
        assertEquals(2, page.getPostAdapter().getCount());
        assertEquals(View.GONE, page.findViewById(R.id.my_infocenter_viewStub_emp).getVisibility());
    }

    /** C5: a tab first shown with no posts says so, as it does when shown again. */
    @Test
    public void emptyAllTabSaysSoOnFirstVisit() throws Exception {
        // A fresh account with no posts, so both tabs load empty.
        String me = user("nothing");
        login(me);
        MyInfoCenterActivity page = MyPage.open();
        View empty = page.findViewById(R.id.my_infocenter_viewStub_emp);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.myinfocenter_empty_menopublish),
                ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
        // The second tab, on its first visit, must show the same empty text as the main tab.
        page.getHeaderView().findViewById(R.id.my_infocenter_tab_item_txt2).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getString(R.string.myinfocenter_empty_menopublish),
                ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
    }
}
