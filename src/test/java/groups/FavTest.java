package groups;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.net.ServerSocket;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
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
