/*
 * Reads a post page built from replies made on the test server and checks paging, ordering, the
 * owner-only filter, hot replies and the kept reading position. Pages hold ten rows, with the main
 * post heading the first page. Further loads come from a simulated drag that pulls the list past
 * its end. The position test closes and reopens the page to show that it returns to the page and
 * row last on screen, then moves that spot one page forward.
 */
package post;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.view.FloatPullToRefreshListView;

/** B1: main post, paged replies, descending order, owner only, hot replies, last position kept. */
public class ReadPostTest extends PostTestBase {

    @Test
    public void readsPagesOrdersAndFilters() throws Exception {
        String owner = account("owner");
        String other = account("other");
        String g = group();
        String postId = post(owner, g, "the main post text");
        for (int i = 1; i <= 13; i++) {
            // Replies 3, 6, 9 and 12 come from the owner, and the other nine from the second
            // account.
            reply(i % 3 == 0 ? owner : other, g, postId, "reply " + i);
        }
        // A liked reply becomes a hot reply.
        String liked = server.store.post(postId).get("replies") instanceof java.util.List
                ? String.valueOf(((java.util.List<java.util.Map<String, Object>>) server.store.post(postId).get("replies")).get(4).get("id")) : "";
        // Index 4 is the fifth reply, reply 5, which the owner likes so that it becomes the hot
        // reply asserted below.
        call("/api/thumbsUp?jcnuserid=" + owner + "&postId=" + liked);

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() >= 10);
        assertEquals("the main post text", a.items.get(0).contentWithoutPics);
        // The first page is ten items: the post, then replies 1 to 9.
        assertEquals(10, a.items.size());
        assertEquals("reply 9", a.items.get(9).contentWithoutPics);
        assertEquals("reply 5", a.getDetail().hotReplies.get(0).contentWithoutPics);

        pullUp(a);
        // The second page adds replies 10 to 13, making 14.
        waitFor(() -> a.items.size() >= 14);
        assertEquals("reply 13", a.items.get(13).contentWithoutPics);
        // At the end of the partial page 2, a pull-up adds nothing, then only a reply sent since.
        pullUp(a);
        // No change in the items is expected, so the wait is on the pull-to-refresh ending.
        waitFor(() -> !refreshing(a));
        assertEquals(14, a.items.size());
        reply(other, g, postId, "reply 14");
        pullUp(a);
        waitFor(() -> a.items.size() >= 15);
        assertEquals(15, a.items.size());
        assertEquals("reply 14", a.items.get(14).contentWithoutPics);
        // A reply sent there reloads that page: its rows show once.
        logIn(other, "other");
        ((EditText) a.findViewById(R.id.input_editText_activity_group_detail)).setText("reply 15");
        a.findViewById(R.id.send_button_activity_group_detail).performClick();
        // Waiting for any change and then asserting 16 catches a reloaded page that shows its rows
        // twice.
        waitFor(() -> a.items.size() != 15);
        assertEquals(16, a.items.size());
        assertEquals("reply 15", a.items.get(15).contentWithoutPics);

        menuEntry(a, "倒序").performClick();
        // Descending order keeps the post at index 0 and puts the newest reply, reply 15, right
        // after it.
        waitFor(() -> "reply 15".equals(a.items.get(1).contentWithoutPics));
        assertEquals("the main post text", a.items.get(0).contentWithoutPics);

        a.findViewById(R.id.land_loard_button_activity_group_detail).performClick();
        // The landlord button keeps only the owner's replies, still descending: the post, then
        // replies 12, 9, 6 and 3.
        waitFor(() -> a.items.size() == 5);
        assertEquals("reply 12", a.items.get(1).contentWithoutPics);
        assertEquals("reply 3", a.items.get(4).contentWithoutPics);
    }

    /** The reply tab's owner filter holds while the order is turned descending and back. */
    @Test
    public void ownerTabKeepsThroughOrderToggle() throws Exception {
        String owner = account("owner");
        String other = account("other");
        String g = group();
        String postId = post(owner, g, "the main post text");
        reply(owner, g, postId, "owner 1");
        reply(other, g, postId, "other 2");
        reply(owner, g, postId, "owner 3");

        final GroupDetailActivity a = open(postId).get();
        waitFor(() -> a.items.size() == 4);
        a.findViewById(R.id.post_detail_reply_tab_owner).performClick();
        // Owner tab: the post with owner 1 and owner 3.
        waitFor(() -> a.items.size() == 3);
        a.findViewById(R.id.post_detail_reply_tab_desc).performClick();
        waitFor(() -> "owner 3".equals(a.items.get(1).contentWithoutPics));
        a.findViewById(R.id.post_detail_reply_tab_desc).performClick();
        waitFor(() -> "owner 1".equals(a.items.get(1).contentWithoutPics));
        // After two taps on desc the order is ascending again, and the other account's reply is
        // still left out.
        assertEquals(3, a.items.size());
        assertEquals("owner 3", a.items.get(2).contentWithoutPics);
    }

    @Test
    public void readingPositionIsKept() throws Exception {
        String owner = account("owner");
        String g = group();
        String postId = post(owner, g, "a long thread");
        for (int i = 1; i <= 29; i++) {
            reply(owner, g, postId, "reply " + i);
        }
        ActivityController<GroupDetailActivity> first = open(postId);
        final GroupDetailActivity a = first.get();
        waitFor(() -> a.items.size() == 10);
        pullUp(a);
        // The pages so far: the post with replies 1 to 9, then replies 10 to 19.
        waitFor(() -> a.items.size() == 20);
        ListView list = rows(a);
        layOut(list);
        // Position 12 shows reply 11, at items index 11, because the position counts the list's
        // header row.
        list.setSelection(12);
        layOut(list);
        assertEquals("reply 11", topRow(list));
        // Destroying the page is what the kept position must survive.
        first.pause().stop().destroy();

        // Reopened, the post shows the page and the reply that were on screen.
        ActivityController<GroupDetailActivity> second = open(postId);
        final GroupDetailActivity b = second.get();
        waitFor(() -> b.items.size() == 10);
        ListView again = rows(b);
        layOut(again);
        // The reopened page starts at the kept page, with replies 10 onward and no main post at
        // index 0.
        assertEquals("reply 10", b.items.get(0).contentWithoutPics);
        assertEquals("reply 11", topRow(again));

        // Read on from the kept page into the next one: that spot is kept in turn.
        pullUp(b);
        waitFor(() -> b.items.size() == 20);
        layOut(again);
        // Each row is checked for reply 21, and the selection goes to its position.
        for (int i = 0; i < again.getCount(); i++) {
            if (again.getItemAtPosition(i) instanceof ItemGroupDetailEntity
                    && "reply 21".equals(((ItemGroupDetailEntity) again.getItemAtPosition(i)).contentWithoutPics)) {
                again.setSelection(i);
            }
        }
        layOut(again);
        assertEquals("reply 21", topRow(again));
        second.pause().stop().destroy();
        // A third opening shows the spot kept from the second page.
        final GroupDetailActivity c = open(postId).get();
        waitFor(() -> !c.items.isEmpty());
        layOut(rows(c));
        assertEquals("reply 21", topRow(rows(c)));
    }

    /**
     * True while the pull-to-refresh view is loading.
     */
    private static boolean refreshing(GroupDetailActivity activity) {
        return ((FloatPullToRefreshListView) activity.findViewById(R.id.list_view_activity_group_detail)).isRefreshing();
    }

    private static ListView rows(GroupDetailActivity activity) {
        return (ListView) ((FloatPullToRefreshListView) activity.findViewById(R.id.list_view_activity_group_detail))
                .getRefreshableView();
    }

    /** A finger drags the list, scrolled to its end, up past it and lets go. */
    private static void pullUp(GroupDetailActivity activity) {
        // Lays out the pull view, scrolls to the last row, then drags: down at y 1500, twenty
        // moves of 20 px each 10 ms apart up to 1100, and up at 300 ms, a 400 px pull.
        View pull = activity.findViewById(R.id.list_view_activity_group_detail);
        ListView list = rows(activity);
        layOut(pull);
        list.setSelection(list.getCount() - 1);
        layOut(pull);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        for (int i = 1; i <= 20; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 500, 1500 - 20 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 500, 1100, 0));
    }

    private static String topRow(ListView list) {
        // The first visible position must hold a reply item; a header there would fail the cast.
        return ((ItemGroupDetailEntity) list.getItemAtPosition(list.getFirstVisiblePosition())).contentWithoutPics;
    }
}
