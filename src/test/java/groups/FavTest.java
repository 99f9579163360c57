package groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.net.ServerSocket;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyFavListActivity;
import testutil.MyPage;

public class FavTest extends GroupsTestBase {

    /** C6: the favourite posts from the "My" tab, latest favourite first; one opens its post page. */
    @Test
    public void favouritesListedAndOpen() throws Exception {
        String groupId = group("", "Fav group");
        String me = user("collector");
        long first = post(me, groupId, "favourite number one");
        long second = post(me, groupId, "favourite number two");
        follow(me, 3, first);
        follow(me, 3, second);
        login(me);
        MyFavListActivity fav = MyPage.entry(R.id.my_infocenter_entry_favposts);
        // Titled by the tab it was opened from.
        assertEquals("我的", ((TextView) fav.findViewById(R.id.common_title_txt)).getText().toString());
        ListView list = PlazasTest.listOf(fav.findViewById(R.id.activity_home_timeline_listview));
        waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        list.performItemClick(null, 1, 1);
        Intent opened = next(fav);
        assertEquals(GroupDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, opened.getLongExtra("id", 0));
    }

    /** C6: pulled down, the list loads again: first with no favourites, then with one, and the no-data note goes. */
    @Test
    public void pullReloadsFavourites() throws Exception {
        String groupId = group("", "Fav pull group");
        String me = user("puller");
        login(me);
        MyFavListActivity fav = MyPage.entry(R.id.my_infocenter_entry_favposts);
        ListView list = PlazasTest.listOf(fav.findViewById(R.id.activity_home_timeline_listview));
        View noData = fav.findViewById(R.id.layout_footer_myfav_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        follow(me, 3, post(me, groupId, "pulled favourite"));
        pull(fav);
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, noData.getVisibility());
    }

    /** A finger pulls the list down from the top and lets go, once the page is not loading. */
    private static void pull(MyFavListActivity fav) throws InterruptedException {
        PullToRefreshListView refresh = fav.findViewById(R.id.activity_home_timeline_listview);
        View loading = fav.findViewById(R.id.activity_home_timeline_loading);
        waitFor(() -> loading.getVisibility() == View.GONE && !refresh.isRefreshing());
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
    }

    /** C6: a next page that fails to load is asked for again on the next scroll, not skipped. */
    @Test
    public void failedPageLoadsOnNextScroll() throws Exception {
        String groupId = group("", "Fav paging group");
        String me = user("pager");
        for (int i = 0; i < 15; i++) {
            follow(me, 3, post(me, groupId, "fav paging " + i));
        }
        login(me);
        MyFavListActivity fav = MyPage.entry(R.id.my_infocenter_entry_favposts);
        ListView list = PlazasTest.listOf(fav.findViewById(R.id.activity_home_timeline_listview));
        waitFor(() -> rows(list) == 10);
        String good = AppConfig.baseUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        View loadingMore = fav.findViewById(R.id.layout_refresh_date);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> loadingMore.getVisibility() == View.VISIBLE);
        waitFor(() -> loadingMore.getVisibility() == View.GONE);
        AppConfig.baseUrl = good;
        list.setSelection(0);
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(list) == 15);
        assertEquals(15, rows(list));
    }
}
