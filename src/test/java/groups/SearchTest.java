/*
 * Robolectric tests of three search screens, reached from the groups tab, from the plazas page and
 * from a post's reply box. Each test seeds groups, users and posts through the test server, types
 * a word into the shared search field, presses the button beside it and then waits for the
 * asynchronously filled list. Results are checked through the section titles, which the adapter
 * returns as plain string items, and through the intents that clicked rows start.
 */
package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.R;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.GroupsActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import cn.j.guang.ui.activity.SearchActivity;
import cn.j.guang.ui.activity.SearchGroupsActivity;
import cn.j.guang.ui.activity.SearchUserActivity;
import testutil.MyPage;
import testutil.SnsTab;

import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends GroupsTestBase {

    /**
     * C4: the groups page's search (posts, groups and users): an empty word is refused; one word
     * finds posts, a group and a user, each under its title; the post opens its page. The posts'
     * section, at its cap of 3, ends with "更多", which searches posts only and lists all 4.
     */
    @Test
    public void searchFindsPostsGroupsAndUsers() throws Exception {
        // The group is made with an empty plaza id; the search does not need a plaza.
        String groupId = group("", "Zebra lovers");
        String uid = user("zebrafan");
        // These three posts and the one below make four matching posts, one more than the posts
        // section's cap of 3.
        for (int i = 0; i < 3; i++) {
            post(uid, groupId, "zebra number " + i);
        }
        long postId = post(uid, groupId, "a zebra in the rain");
        GroupsActivity page = SnsTab.open();
        page.findViewById(R.id.common_search).performClick();
        SearchActivity search = MyPage.started(page);
        EditText word = search.findViewById(R.id.search_groups_search_eidt);
        // The search button is found by position, as the third child of the edit field's parent,
        // so a change to that layout's child order breaks this lookup.
        View button = ((ViewGroup) word.getParent()).getChildAt(2);
        ListView list = search.findViewById(R.id.search_groups_listview);
        // Text of only spaces counts as empty: a toast refuses the search and the list stays
        // empty.
        word.setText("   ");
        button.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        word.setText("zebra");
        button.performClick();
        waitFor(() -> list.getAdapter().getCount() >= 9);
        // 9 rows: the posts title, 3 posts, the more row, the groups title, one group, the users
        // title and one user, at positions 0 to 8.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("帖子", list.getAdapter().getItem(0));
        assertEquals("更多", ((TextView) list.getAdapter().getView(4, null, list)).getText().toString());
        assertEquals("圈子", list.getAdapter().getItem(5));
        assertEquals("用户", list.getAdapter().getItem(7));
        // Position 1 is the first post. It opens the last post created, so posts come newest
        // first; a null view still reaches the list's item listener.
        list.performItemClick(null, 1, 1);
        Intent opened = next(search);
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(postId), String.valueOf(opened.getExtras().get("id")));

        // Position 4 is the more row, which starts a new search screen limited to posts.
        list.performItemClick(null, 4, 4);
        SearchActivity posts = MyPage.started(search);
        ListView all = posts.findViewById(R.id.search_groups_listview);
        waitFor(() -> all.getAdapter().getCount() >= 5);
        // 5 rows: the posts title and all 4 posts, with no cap and no other sections.
        assertEquals(5, all.getAdapter().getCount());
        assertEquals("帖子", all.getAdapter().getItem(0));
    }

    /** C4: the plazas' search line opens the group search; a word finds groups, one opens its page. */
    @Test
    public void groupSearchFromPlazas() throws Exception {
        String groupId = group("", "Okapi club");
        PlazasActivity plazas = SnsTab.plazas();
        ((ViewGroup) plazas.findViewById(R.id.layout_headview_all).getParent()).getChildAt(0).performClick();
        // The click above goes to the first child of the header's parent, which is the search
        // line.
        SearchGroupsActivity search = MyPage.started(plazas);
        EditText word = search.findViewById(R.id.search_groups_search_eidt);
        View button = ((ViewGroup) word.getParent()).getChildAt(2);
        ListView list = search.findViewById(R.id.search_groups_listview);
        word.setText("okapi");
        button.performClick();
        // Two rows, the groups title and one group; the lower-case word still finds "Okapi club".
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("圈子", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);
        Intent opened = next(search);
        assertEquals(CircleListActivity.class.getName(), opened.getComponent().getClassName());
        // The chosen group's id reaches the group page under its extra key.
        assertEquals(groupId, opened.getStringExtra(CircleListActivity.CIRCLE_ID_EXTRA_KEY));
    }


    /** C4: an '@' typed in a post's reply box picks a user by search and puts the name there. */
    @Test
    public void pickUserForReply() throws Exception {
        String groupId = group(plaza("Mention plaza"), "Mention group");
        String me = user("replier");
        // A second user, whose name the search below should find.
        user("wombatfriend");
        post(me, groupId, "who likes wombats");
        login(me);
        GroupDetailActivity post = ProfileTest.postPage(groupId);
        EditText reply = post.findViewById(R.id.input_editText_activity_group_detail);
        // Typing '@' alone starts the user search for a result, with no click needed.
        reply.append("@");
        Intent started = shadowOf(post).getNextStartedActivityForResult().intent;
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, started).setup().get();
        EditText word = search.findViewById(R.id.search_groups_search_eidt);
        word.setText("wombatfriend");
        ((ViewGroup) word.getParent()).getChildAt(2).performClick();
        ListView list = search.findViewById(R.id.search_groups_listview);
        // The users title and the one matching user.
        waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // Picking a user finishes the search with a result.
        assertTrue(search.isFinishing());
        // Robolectric does not pass results between activities by itself, so the search's result
        // code and intent are handed to the post page by hand.
        shadowOf(post).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(reply.getText().toString().startsWith("@wombatfriend"));
    }

}
