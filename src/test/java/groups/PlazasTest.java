package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.CircleDetailActivity;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.PlazasActivity;
import cn.j.guang.ui.activity.PlazasGroupsActivity;
import editor.EditorTestBase;
import testutil.SnsTab;

public class PlazasTest extends GroupsTestBase {

    /** C1: the plazas with the recommended groups, each once after a pull; a plaza opens its groups (their search: SearchTest). */
    @Test
    public void plazasShowWithRecommendedGroups() throws Exception {
        String beauty = plaza("Beauty plaza");
        plaza("Food plaza");
        for (int i = 1; i <= 4; i++) {
            post(user("poster"), group(beauty, "Beauty group " + i), "a post in group " + i);
        }
        // on a touch screen, so the list keeps its pull header in view
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        PlazasActivity plazas = SnsTab.plazas();
        ListView list = listOf(plazas.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) >= 2);
        assertTrue(rows(list) >= 2);
        // pulled down, the plazas show each once
        pull(plazas);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            ids.add(((CircleDetailEntity) list.getItemAtPosition(list.getHeaderViewsCount() + i)).id);
        }
        assertEquals(rows(list), ids.size());
        assertEquals(View.VISIBLE, plazas.findViewById(R.id.root_guangchang_headview).getVisibility());
        assertTrue(((TextView) plazas.findViewById(R.id.tuijian04)).getText().length() > 0);

        // a recommended group opens its group page with its posts
        TextView recommended = plazas.findViewById(R.id.tuijian01);
        recommended.performClick();
        Intent group = next(plazas);
        assertEquals(CircleDetailActivity.class.getName(), group.getComponent().getClassName());
        CircleListActivity page = Robolectric.buildActivity(CircleDetailActivity.class, group).setup().get();
        ListView posts = listOf(page.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(posts) > 0);
        assertTrue(rows(posts) > 0);
        assertEquals(recommended.getText().toString(), ((TextView) page.findViewById(R.id.common_title_txt)).getText().toString());

        int row = list.getHeaderViewsCount();
        list.getAdapter().getView(row, null, list).performClick();
        Intent opened = next(plazas);
        assertEquals(PlazasGroupsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((CircleDetailEntity) list.getAdapter().getItem(row)).title,
                opened.getStringExtra(PlazasGroupsActivity.GROUP_TITLE_KEY));
    }

    /** C1: the next ten plazas load when the list is scrolled to its end. */
    @Test
    public void plazasPageOnScroll() throws Exception {
        for (int i = 0; i < 12; i++) {
            plaza("Paged plaza " + i);
        }
        PlazasActivity plazas = SnsTab.plazas();
        ListView list = listOf(plazas.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) == 10);
        int firstPage = rows(list);
        layOut(list);
        list.setSelection(list.getCount() - 1);
        layOut(list);
        waitFor(() -> rows(list) > firstPage);
        assertTrue(rows(list) > firstPage);
        // The last page keeps the list where it was scrolled.
        layOut(list);
        assertTrue(String.valueOf(list.getFirstVisiblePosition()), list.getFirstVisiblePosition() > 3);
    }

    /** C2: a plaza's groups from the plazas, ten a page, once after a pull, the next page when scrolled to the end; a group opens its posts. */
    @Test
    public void plazaGroupsPagedAndOpen() throws Exception {
        String plazaId = plaza("Big plaza");
        String first = group(plazaId, "Group 0");
        for (int i = 1; i < 20; i++) {
            group(plazaId, "Group " + i);
        }
        String uid = user("poster");
        post(uid, first, "first post in group zero");
        post(uid, first, "second post in group zero");
        PlazasGroupsActivity groups = EditorTestBase.openPlaza(plazaId);
        ListView list = listOf(groups.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(list) == 10);
        assertEquals(10, rows(list));
        // pulled down, the first page shows once and paging goes on
        pull(groups);
        assertEquals(10, rows(list));
        dragToEnd(list);
        waitFor(() -> rows(list) == 20);
        assertEquals(20, rows(list));
        layOut(list);
        assertTrue(String.valueOf(list.getFirstVisiblePosition()), list.getFirstVisiblePosition() > 3);
        // the second page was the last (no further cursor): dragging on at the end keeps both
        View loading = groups.findViewById(R.id.activity_home_timeline_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        Thread.sleep(400); // past the list's 300 ms scroll guard
        dragToEnd(list);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(20, rows(list));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent opened = next(groups);
        assertEquals(CircleDetailActivity.class.getName(), opened.getComponent().getClassName());
        CircleListActivity posts = Robolectric.buildActivity(CircleDetailActivity.class, opened).setup().get();
        ListView postList = listOf(posts.findViewById(R.id.circle_list_view_my));
        waitFor(() -> rows(postList) == 2);
        assertEquals(2, rows(postList));
        assertEquals("Group 0", ((TextView) posts.findViewById(R.id.common_title_txt)).getText().toString());
    }

    /** A drag on the list that comes to rest with its last row in view. */
    private static void dragToEnd(ListView list) {
        layOut(list);
        list.setSelection(list.getCount() - 1);
        layOut(list);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 150, 0));
    }

    /** The list laid out on a screen 400 pixels high. */
    private static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    static ListView listOf(View pullToRefresh) {
        return ((cn.j.guang.library.pulltorefresh.PullToRefreshListView) pullToRefresh).getRefreshableView();
    }

    /** Once the page is not loading, a finger pulls its list down from the top and lets go; waits for the answer. */
    private static void pull(Activity page) throws InterruptedException {
        PullToRefreshListView refresh = page.findViewById(R.id.circle_list_view_my);
        View loading = page.findViewById(R.id.activity_home_timeline_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        waitFor(() -> loading.getVisibility() == View.GONE);
    }
}
