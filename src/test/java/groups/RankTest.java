/*
 * Robolectric tests of the group contributor ranking. Posts seeded through the test server set
 * each user's score. The group page's title button starts the ranking screen, and the first test
 * then checks the order, the user's own rank, following a user, the profile link and the rules
 * page. The second test checks that a group page opened from a link without a group id starts
 * nothing from that button.
 */
package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.GroupContributor;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.GroupCtribtrRankActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import editor.EditorTestBase;

public class RankTest extends GroupsTestBase {

    /** C3: from the group page's ranking button: contributors by score, own score when logged in, follow one, open a profile, the rules page. */
    @Test
    public void rankingWithOwnScoreAndFollow() throws Exception {
        String groupId = group(plaza("Ranked plaza"), "Ranked group");
        String top = user("top");
        String me = user("me");
        // top posts twice and me once, so top should lead and me, once logged in, should show as
        // second.
        post(top, groupId, "top post one");
        post(top, groupId, "top post two");
        post(me, groupId, "my only post");
        login(me);
        CircleListActivity group = EditorTestBase.openGroup(groupId);
        group.findViewById(R.id.common_title_right_layout_text).performClick();
        // The button starts the ranking for a result, so the intent is taken from the result queue
        // and used to build the ranking activity directly.
        Intent started = shadowOf(group).getNextStartedActivityForResult().intent;
        GroupCtribtrRankActivity rank = Robolectric.buildActivity(GroupCtribtrRankActivity.class, started).setup().get();
        ListView list = PlazasTest.listOf(rank.findViewById(R.id.group_ctribtr_rank_lv_main));
        // The ranking loads asynchronously, so the test waits until both contributors are in the
        // adapter before asserting.
        waitFor(() -> rank.getRankAdapter().getCount() == 2);
        assertEquals(2, rank.getRankAdapter().getCount());
        GroupContributor first = rank.getRankAdapter().getItem(0);
        assertEquals(Long.parseLong(top), first.userId);
        // top's two posts add up to a score of 20 as the server counts it.
        assertEquals(20, first.score);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.group_ctribtr_rank_header_content).getVisibility());
        // The header is visible only for a logged-in user, and it shows that user's own place,
        // here second.
        assertEquals("第2名", ((TextView) rank.findViewById(R.id.group_ctribtr_rank_tv)).getText().toString());

        // A row is built straight from the adapter so its follow and avatar buttons can be clicked
        // without relying on the list's layout.
        View row = rank.getRankAdapter().getView(0, null, list);
        row.findViewById(R.id.item_user_action).performClick();
        // The click sets the item's attention flag once the follow call returns, and the server's
        // personal news for the pair must agree.
        waitFor(() -> first.attention);
        assertTrue(first.attention);
        assertTrue(request("/api/personalNews?jcnuserid=" + me + "&personId=" + top, null).getBoolean("alreadyAttention"));

        row.findViewById(R.id.item_user_avatar).performClick();
        // The avatar opens the profile screen and passes the user id inside the bundle stored
        // under "tb".
        Intent opened = next(rank);
        assertEquals(MyInfoCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(top, opened.getBundleExtra("tb").getString("userId"));

        // The rules button opens the rules page that the server serves.
        rank.findViewById(R.id.common_title_right_layout_text).performClick();
        String rules = next(rank).getStringExtra("url");
        assertEquals(200, ((HttpURLConnection) new URL(rules).openConnection()).getResponseCode());
    }

    /** C3: a group link without a group id opens the group page; its ranking button opens nothing there. */
    @Test
    public void rankingButtonWithoutGroupId() {
        SchemeActivity link = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("guang://list_post"))).setup().get();
        CircleListActivity group = Robolectric.buildActivity(CircleListActivity.class, next(link)).setup().get();
        group.findViewById(R.id.common_title_right_layout_text).performClick();
        // With no group id, the ranking button must start no activity at all.
        assertNull(shadowOf(group).getNextStartedActivity());
    }
}
