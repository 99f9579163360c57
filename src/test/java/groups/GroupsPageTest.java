/*
 * Drives the groups page of the 私房 tab through one test, first logged out and then logged in. Data
 * is set up through the server's endpoints, and the page is then reopened so its header loads from
 * that data. Each click on a header cell is checked by the next activity the page starts, taken
 * from the Robolectric shadow queue. Following a recommended group is checked twice: once where it
 * sends the user to log in, and once where it raises the followed count and sends a broadcast.
 */
package groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.CircleDetailActivity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.CommonUserActivity;
import cn.j.guang.ui.activity.FollowGroupsActivity;
import cn.j.guang.ui.activity.GroupsActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import editor.EditorTestBase;
import testutil.SnsTab;

public class GroupsPageTest extends GroupsTestBase {

    /**
     * G1: the 私房 tab's groups page: following a recommended group asks to log in first; logged in,
     * the counts of what the user follows (each opening its list), the groups they opened, latest
     * first, 发现圈子, and a recommended group followed.
     */
    @Test
    public void groupsPageFromSnsTab() throws Exception {
        // The two groups sit in separate plazas, and both are opened later so the page has a visit
        // history to show.
        String first = group(plaza("First plaza"), "Visited first");
        String second = group(plaza("Second plaza"), "Visited second");
        String me = user("grouper");
        UserAccountDao.deleteAll(); // the local database outlives a test (DbHelper keeps it open)
        GroupsActivity page = SnsTab.open();
        // Empties the shadow's queue of started activities, so the next check sees only the start
        // that the follow click causes.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // the starts that led here
        }
        // No account is stored after deleteAll, so following asks for a login screen, started for
        // a result.
        page.findViewById(R.id.recommend_group_attention_button).performClick();
        assertEquals(MyLoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login(me);
        follow(me, 1, first);
        // Each call to user() registers a distinct account, because the name carries a nanoTime
        // suffix, so these two follows make a count of 2 and not 1.
        follow(me, 2, user("friend"));
        follow(me, 2, user("friend"));
        // Opening the groups records visits in that order, so the second one opened is the latest.
        EditorTestBase.openGroup(first);
        EditorTestBase.openGroup(second);
        // Reopened so the header reloads the counts and visits after the login and follows.
        page = SnsTab.open();
        TextView groupCount = page.findViewById(R.id.groups_header_followed_num);
        assertEquals("1", groupCount.getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.groups_header_followed_user_num)).getText().toString());
        ViewGroup visited = page.findViewById(R.id.groups_header_visited);
        // Both visited groups share one row: the latest is on the left button and the earlier one
        // on the right.
        assertEquals(1, visited.getChildCount());
        TextView latest = visited.getChildAt(0).findViewById(R.id.headview_btn_left);
        assertEquals("Visited second", latest.getText().toString());
        assertEquals("Visited first", ((TextView) visited.getChildAt(0).findViewById(R.id.headview_btn_right)).getText().toString());

        page.findViewById(R.id.groups_header_followed).performClick();
        Intent groups = next(page);
        assertEquals(FollowGroupsActivity.class.getName(), groups.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the intent to check
        // that its list holds the one followed group.
        FollowGroupsActivity groupList = Robolectric.buildActivity(FollowGroupsActivity.class, groups).setup().get();
        ListView list = PlazasTest.listOf(groupList.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) == 1);
        assertEquals(1, rows(list));
        page.findViewById(R.id.groups_header_followed_user).performClick();
        Intent users = next(page);
        assertEquals(CommonUserActivity.class.getName(), users.getComponent().getClassName());
        assertEquals(me, users.getBundleExtra("tb").getString("userId"));
        assertEquals(0, users.getBundleExtra("tb").getInt("tiinfot"));
        page.findViewById(R.id.groups_header_found_group).performClick();
        assertEquals(PlazasActivity.class.getName(), next(page).getComponent().getClassName());
        latest.performClick();
        Intent group = next(page);
        assertEquals(CircleDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(second, group.getStringExtra(CircleListActivity.CIRCLE_ID_EXTRA_KEY));

        // Now logged in, the same button follows the group, and the count goes from 1 to 2 once
        // the request completes.
        page.findViewById(R.id.recommend_group_attention_button).performClick();
        waitFor(() -> "2".contentEquals(groupCount.getText()));
        assertEquals("2", groupCount.getText().toString());
        // The feed hears of it, to show the group as followed in its recommended row.
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "cn.j.hers.attention.changed".equals(i.getAction())).findFirst().get();
        // The broadcast carries attentionStatus 1 for the follow, and the default 0 would fail
        // this check.
        assertEquals(1, told.getIntExtra("attentionStatus", 0));
    }
}
