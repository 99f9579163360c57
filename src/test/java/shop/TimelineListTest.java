/*
 * Drives the timeline list screen through its deep links and through the "My" tab's favourites
 * entry, against the test server's shop data. Each test opens a screen and waits for the
 * asynchronous load. It then reads rows from the one-column list or, for a two-column answer, from
 * the grid after forcing a layout tall enough that every row becomes a child view. The favourites
 * tests log in a freshly registered user through favouritesList. One test seeds stored favourites
 * through keep, so their dates fix both the order and where the first page ends. Paging is started
 * by a synthetic drag that leaves the list resting at its end.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.j.guang.ui.activity.mixin.TimelineListActivity;
import testutil.MyPage;

/** E4: the timeline and search lists from their deep links, the favourites from the "My" tab: banner, paging, open a product. */
public class TimelineListTest extends ShopTestBase {

    /**
     * The one-column list, which grid() expects to be hidden when the answer is two-column.
     */
    private static ListView rows(TimelineListActivity screen) {
        return screen.findViewById(R.id.timeline_list_no_update);
    }

    /**
     * A null bannerUrl means no banner. The method returns once ShopListTest.items over the
     * one-column list reports at least one entry. The shop test uses that as its sign that the
     * first page is in, even though it then reads the grid.
     */
    private static TimelineListActivity loaded(String link, String bannerUrl) throws Exception {
        TimelineListActivity screen = open(link, bannerUrl);
        waitFor(() -> ShopListTest.items(rows(screen)).getCount() > 0);
        return screen;
    }

    /** The grid a two-column answer shows, laid out as on a tall screen. */
    private static ListView grid(TimelineListActivity screen) {
        // ListView only creates views for rows that fit. Measuring 480 wide and 100000 tall with
        // EXACTLY specs, then laying out at that size, gives a child for every header, row and
        // footer, which cells and noMore depend on.
        ListView grid = screen.findViewById(R.id.activity_home_timeline_two_columns);
        // A two-column answer shows this grid and hides the one-column list; these checks fail if
        // the screen chose the other layout.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, rows(screen).getVisibility());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 100000);
        return grid;
    }

    /** The product cells the grid shows, row by row, left to right. */
    private static List<ViewGroup> cells(ListView grid) {
        List<ViewGroup> cells = new ArrayList<>();
        // Laid out from the top, child index equals adapter position, so the loop starts after the
        // headers and stops before the footers.
        for (int i = grid.getHeaderViewsCount(); i < grid.getChildCount() - grid.getFooterViewsCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            // Each row holds one slot per column. A slot without a product is not VISIBLE and is
            // skipped, and the cell is the slot's first child. With three products in two columns,
            // this gives two cells from the first row and one from the second.
            for (int k = 0; k < row.getChildCount(); k++) {
                if (row.getChildAt(k).getVisibility() == View.VISIBLE) {
                    cells.add((ViewGroup) ((ViewGroup) row.getChildAt(k)).getChildAt(0));
                }
            }
        }
        return cells;
    }

    @Test
    public void shopTimeline_withBanner_pagesAndOpensProducts() throws Exception {
        // The banner image is served by the test server; the query gives its key and size.
        String banner = server.url() + "/shop/image?key=banner&w=320&h=100";
        TimelineListActivity screen = loaded("guang://list_shop?shopId=12&shopName=%E9%9E%8B%E5%8C%85%E9%A6%86", banner);
        // The title must equal the shopName parameter after percent-decoding.
        assertEquals("鞋包馆", ((TextView) screen.findViewById(R.id.common_title_txt)).getText().toString());
        ListView grid = grid(screen);
        List<String> titles = new ArrayList<>();
        for (ViewGroup cell : cells(grid)) {
            // Child 1 of each cell is its title text.
            titles.add(((TextView) cell.getChildAt(1)).getText().toString());
        }
        assertEquals(List.of("绝版帆布鞋", "小方包", "编织草帽"), titles);
        // the banner's picture arrives and its spinner goes away
        View header = grid.getChildAt(0);
        // Child 0 is the header, since the grid is laid out from its top. The wait ends when the
        // progress view is GONE, after which the image view must be shown.
        waitFor(() -> header.findViewById(R.id.pro_banner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, header.findViewById(R.id.img_timeline_banner).getVisibility());

        // a drag on the grid that comes to rest at its end loads the next page, which is empty: "no more"
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t: a press at y 500, a move to y 300 50 ms later,
        // and a release at 100 ms. This 200-pixel upward drag is far past the distance ListView
        // needs to treat it as a scroll rather than a tap.
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // waitFor polls until the next page's empty answer has been applied and the footer shows
        // its no-more view.
        waitFor(() -> noMore(grid));
        assertTrue(noMore(grid));
        // grid(screen) measures and lays out again so the footer change is reflected; the empty
        // page adds no cell, so the count stays at three.
        assertEquals(3, cells(grid(screen)).size());

        // the delisted item can't be shared; plain items open their page, shop-app items GoTaobaoActivity
        ((ViewGroup) cells(grid).get(0).getChildAt(3)).getChildAt(2).performClick();
        assertTrue(ShadowToast.showedToast("该宝贝当前是下架状态，请稍后再分享！"));
        ((View) cells(grid).get(2).getParent()).performClick();
        // Each getNextStartedActivity call takes the oldest start from the queue, so each click is
        // checked before the next one is made.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("detail-intent"));
        ((View) cells(grid).get(1).getParent()).performClick();
        Intent jump = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoTaobaoActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("105", jump.getStringExtra("detail-intent"));
    }

    /** Whether the grid's footer, among the rows it shows, says there is no more. */
    private static boolean noMore(ListView grid) {
        // findViewById searches only the views the grid has laid out, so a footer not yet created
        // counts as not showing no-more.
        View text = grid.findViewById(R.id.layout_refresh_no_more);
        return text != null && text.getVisibility() == View.VISIBLE;
    }

    @Test
    public void tagTimeline_andSearch_showTheirItems() throws Exception {
        TimelineListActivity tag = loaded("guang://list_designerTag?tid=21&tagName=%E9%80%9A%E5%8B%A4", null);
        assertEquals(List.of("针织开衫", "小方包", "高腰阔腿裤"), ShopListTest.titles(rows(tag)));
        // No banner address was given, so the header at adapter position 0 keeps its banner area
        // GONE.
        assertEquals(View.GONE, rows(tag).getAdapter().getView(0, null, rows(tag)).findViewById(R.id.layout_banner).getVisibility());

        TimelineListActivity search = loaded("guang://list_search?keyWord=%E8%A3%99", null);
        assertEquals(List.of("碎花连衣裙"), ShopListTest.titles(rows(search)));
        // The search screen's title is the percent-decoded keyWord.
        assertEquals("裙", ((TextView) search.findViewById(R.id.common_title_txt)).getText().toString());
    }

    @Test
    public void emptyTimeline_andEmptySearch_showTheNoDataTip() throws Exception {
        for (String link : List.of("guang://list_designerTag?tid=29&tagName=x", "guang://list_search?keyWord=zzz")) {
            TimelineListActivity screen = open(link);
            TextView tip = screen.findViewById(R.id.activity_home_timeline_nohave_text);
            // Both links are answered with no items, so there is no row count to wait for; the tip
            // is waited for instead, and the assertion message names the link that failed.
            waitFor(tip::isShown);
            assertTrue(link, tip.isShown());
        }
    }

    /** Logged in, the "My" tab's product favourites entry. */
    static TimelineListActivity favouritesList() throws Exception {
        // A user name made unique with System.nanoTime registers a fresh account on each call; its
        // uid is read from data.uid in the reply.
        String uid = call("/api/register", "userName", "shopper" + System.nanoTime(), "password", "pw")
                .getAsJsonObject("data").get("uid").getAsString();
        // Storing the account locally is what makes the "My" tab open its own page instead of the
        // login.
        UserAccountDao.save(uid, "Shopper", "", "HERS");
        TimelineListActivity favs = MyPage.entry(R.id.my_infocenter_entry_favproducts);
        // The screen's title must be the favourites entry's own label.
        assertEquals(favs.getString(R.string.my_entry_favproducts), ((TextView) favs.findViewById(R.id.common_title_txt)).getText().toString());
        return favs;
    }

    @Test
    public void favouritesList_showsTheFavouritedProducts_andOpensOne() throws Exception {
        // The action at slot 0 of the shop list's first two rows keeps products 103 and 101, and
        // the waits poll until both are stored.
        TimelineListActivity shop = loaded("guang://list_shop?shopId=11&shopName=a", null);
        ShopListTest.clickAction(ShopListTest.items(rows(shop)), 0, rows(shop), 0);
        ShopListTest.clickAction(ShopListTest.items(rows(shop)), 1, rows(shop), 0);
        waitForKept("103", true);
        waitForKept("101", true);

        TimelineListActivity favs = favouritesList();
        waitFor(() -> ShopListTest.items(rows(favs)).getCount() == 2);
        List<String> titles = ShopListTest.titles(rows(favs));
        // Only which two products are listed is checked, not their order, so the later steps find
        // rows by title.
        assertEquals(Set.of("碎花连衣裙", "针织开衫"), Set.copyOf(titles));
        // each row says its product is kept; a tap there takes it back
        assertEquals(favs.getString(R.string.remove_from_fav), ShopListTest.favText(ShopListTest.items(rows(favs)), 0, rows(favs)));
        assertEquals(favs.getString(R.string.remove_from_fav), ShopListTest.favText(ShopListTest.items(rows(favs)), 1, rows(favs)));
        // On a favourites row, action slot 1 takes the product back.
        ShopListTest.clickAction(ShopListTest.items(rows(favs)), titles.indexOf("针织开衫"), rows(favs), 1);
        waitForKept("101", false);
        // The list's positions count a header row ahead of the items, so item i sits at position 1
        // + i. Clicking the 103 row must start its page with that id.
        rows(favs).performItemClick(null, 1 + titles.indexOf("碎花连衣裙"), 0);
        assertEquals("103", shadowOf(favs).getNextStartedActivity().getStringExtra("detail-intent"));
    }

    /** E4: taking back a favourite on the first page doesn't make the next page skip one. */
    @Test
    public void favouritesList_afterTakingOneBack_nextPageSkipsNone() throws Exception {
        // twelve kept products, newest first: 101, nine more (kept under other types), then 105 and 106
        long now = System.currentTimeMillis();
        // Three ids repeated under typeIds t0 to t8 give nine records dated now-10 down to now-18.
        // With 101 at now, and 105 and 106 at now-100 and now-101, the newest-first order is
        // fixed, and the first page of ten ends at the ninth older record.
        String[] older = { "102", "103", "104", "102", "103", "104", "102", "103", "104" };
        keep("1", "101", now);
        for (int i = 0; i < older.length; i++) {
            keep("t" + i, older[i], now - 10 - i);
        }
        keep("1", "105", now - 100);
        keep("1", "106", now - 101);
        TimelineListActivity favs = favouritesList();
        // Ten rows is one page; 105 and 106 are left for the next.
        waitFor(() -> ShopListTest.items(rows(favs)).getCount() == 10);
        assertEquals("针织开衫", ShopListTest.titles(rows(favs)).get(0));
        // the first row's favourite is taken back
        ShopListTest.clickAction(ShopListTest.items(rows(favs)), 0, rows(favs), 1);
        // waitForKept polls until 101 is no longer stored.
        waitForKept("101", false);
        // a drag that comes to rest at the list's end loads the next page
        ListView list = rows(favs);
        // The same tall layout as grid() puts the footer and the list's end on screen before the
        // drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(() -> ShopListTest.items(rows(favs)).getCount() > 10);
        List<String> titles = ShopListTest.titles(rows(favs));
        // Eleven records remain once 101 is gone. A next page that follows on from the last row
        // shown gives 105 and 106. One counted as ten from the start of what remains would give
        // only 106 and lose 105.
        assertEquals(List.of("小方包", "绝版帆布鞋"), titles.subList(10, titles.size()));
    }

    /**
     * Stores a favourite straight through the DAO, without any screen; date sets where it sorts in
     * the newest-first list.
     */
    private static void keep(String typeId, String itemId, long date) {
        cn.j.guang.entity.menu.CollectionMixEntity e = new cn.j.guang.entity.menu.CollectionMixEntity();
        e.typeId = typeId;
        e.itemId = itemId;
        e.date = date;
        cn.j.guang.db.dao.CollectionMixDao.getDao().saveCollection(e);
    }

    @Test
    public void favouritesList_withNothingStored_showsItsTip() throws Exception {
        TimelineListActivity favs = favouritesList();
        TextView tip = favs.findViewById(R.id.activity_home_timeline_nohave_text);
        // There is no wait here: the tip must already be shown when the entry returns, and its
        // text must be the blank-favourites string.
        assertTrue(tip.isShown());
        assertEquals(favs.getString(R.string.tip_blank_fav), tip.getText().toString());
    }
}
