/*
 * Drives the blacklist screen, reached from settings and then privacy, against users that the test
 * blocks through the server's endpoints. open walks the settings lists to the screen, and rows
 * counts the data rows of its pull-to-refresh list without the header and footer views. The paging
 * test blocks 21 users, so the first page of 20 leaves one for a load-more, and it checks each
 * removal both on screen and on the server. Another test points baseUrl at a closed port so that a
 * pull-down refresh fails, then restores it before load-more. A third opens the screen with
 * nothing blocked.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.ServerSocket;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.BlackUserEntity;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.setting.BlackUserActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import testutil.MyPage;

/** D11: the blacklist in pages of 20, unblocking a user; an empty blacklist shows the no-data view. */
public class BlackUserTest extends AccountTestBase {

    /** "My" tab, settings, privacy, the "不让她看我的动态" row. */
    private static BlackUserActivity open() throws Exception {
        // Settings row 1 opens the privacy page, which is another MySettingActivity, and its row 2
        // opens the blacklist; each step takes the activity its parent started.
        MySettingActivity settings = SettingsTest.open();
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 1);
        MySettingActivity privacy = MyPage.started(settings);
        clickRow((ListView) privacy.findViewById(R.id.lv_setting), 2);
        return MyPage.started(privacy);
    }

    private static int rows(BlackUserActivity screen) {
        ListView list = ((ListView) ((cn.j.guang.library.pulltorefresh.PullToRefreshListView)
                screen.findViewById(R.id.lv_setting)).getRefreshableView());
        // The adapter's count includes the list's header and footer views, so both are subtracted
        // to leave the data rows; with 20 users loaded and one footer, for example, a count of 21
        // gives 20.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void pagesAndUnblocks() throws Exception {
        String me = register(unique("sam"), "pw");
        logIn(me, "Sam");
        // Keeps the first user blocked, who is the oldest entry and so, newest first, lands on the
        // very last row once every page is loaded.
        String first = null;
        for (int i = 0; i < 21; i++) {
            String other = register(unique("spam"), "pw");
            setNick(other, unique("Spam"));
            // An errcode of 0 confirms the server accepted the call that puts other on my list,
            // which blackUsers then returns.
            assertEquals(0, call("/api/attentionOn", "jcnuserid", me, "objectId", other, "type", "4").get("errcode").getAsInt());
            if (i == 0) {
                first = other;
            }
        }
        // Straight from the server, the first page holds 20 of the 21 blocked users, so one is
        // left for a second page.
        JsonObject firstPage = call("/api/blackUsers", "jcnuserid", me).getAsJsonObject("data");
        assertEquals(20, firstPage.getAsJsonArray("list").size());
        BlackUserActivity screen = open();
        waitFor(() -> rows(screen) >= 20);
        ListView list = ((ListView) ((cn.j.guang.library.pulltorefresh.PullToRefreshListView)
                screen.findViewById(R.id.lv_setting)).getRefreshableView());
        // The first page's last row unblocked, the list scrolled to its end loads the rest, each once.
        list.getAdapter().getView(19 + list.getHeaderViewsCount(), null, list).findViewById(R.id.black_user_remove).performClick();
        // Removing row 19 leaves 19 rows without loading anything more.
        waitFor(() -> rows(screen) == 19);
        list.setSelection(list.getCount() - 1);
        // Scrolling to the last position asks for the next page; the 20 rows now are the 19 that
        // remain plus the one user who was not on the first page, with no row appended twice.
        waitFor(() -> rows(screen) == 20);
        // 21 blocked, one removed and 20 left, so the user blocked first is now position 19 after
        // the headers.
        assertEquals(first, String.valueOf(((BlackUserEntity) list.getItemAtPosition(19 + list.getHeaderViewsCount())).id));

        // Newest first: the user blocked first is the last row.
        list.getAdapter().getView(19 + list.getHeaderViewsCount(), null, list).findViewById(R.id.black_user_remove).performClick();
        waitFor(() -> rows(screen) == 19);
        // The latest toast must be the one from this removal.
        assertEquals("操作成功", toast());

        // With an empty nextPageRecord the server returns a first page; after two removals, 19 of
        // the 21 are left.
        JsonObject page = call("/api/blackUsers", "jcnuserid", me, "nextPageRecord", "").getAsJsonObject("data");
        assertEquals(19, page.getAsJsonArray("list").size());
        // The trailing comma in the pattern keeps a longer id that starts with the same digits
        // from matching.
        assertTrue(!page.toString().contains("\"id\":" + first + ","));
        // Cancelling again yields errcode 1 rather than 0, which shows the screen's removal
        // already reached the server.
        assertEquals(1, call("/api/attentionCancel", "jcnuserid", me, "objectId", first, "type", "4").get("errcode").getAsInt());
    }

    /** A refresh that fails, then the footer's load-more: the first page comes back once, not appended again. */
    @Test
    public void loadMoreAfterFailedRefreshAddsNoDuplicates() throws Exception {
        String me = register(unique("ida"), "pw");
        logIn(me, "Ida");
        for (int i = 0; i < 2; i++) {
            String other = register(unique("spam"), "pw");
            call("/api/attentionOn", "jcnuserid", me, "objectId", other, "type", "4");
        }
        BlackUserActivity screen = open();
        waitFor(() -> rows(screen) == 2);
        PullToRefreshListView refresh = screen.findViewById(R.id.lv_setting);
        // The socket is bound to a free port and closed when the try ends, so requests to that
        // port fail to connect and the refresh fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        pullDown(refresh);
        ListView list = refresh.getRefreshableView();
        // The adapter's last position is the footer; its own view is taken so that the buttons
        // inside it can be watched.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        View more = footer.findViewById(R.id.layout_refresh_click_to_add_more);
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        // The next request must reach the test server again, or the load-more would fail like the
        // refresh.
        AppConfig.baseUrl = server.url();
        more.performClick();
        // Once the no-more view shows, the load-more is done; there must still be 2 rows, not the
        // first page appended twice.
        waitFor(() -> footer.findViewById(R.id.layout_refresh_no_more).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(screen));
    }

    @Test
    public void emptyBlacklistShowsNoData() throws Exception {
        logIn(register(unique("tom"), "pw"), "Tom");
        BlackUserActivity screen = open();
        waitFor(() -> screen.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_nodata).getVisibility());
    }
}
