/*
 * Exercises TagActivity, the list of a shop's or a tag's products, entered the way a user does. A
 * product page is opened from its deep link, the shop name or a tag is clicked, and the intent
 * that starts is used to build the list. The list's adapter is a HeaderViewListAdapter, so items
 * and titles unwrap it to count products only. clickAction and favText reach a row's action bar by
 * child index. The package-level statics are reused by ProductPageTest and GoTaobaoTest. The grid
 * test sends real touch events through tap, which needs the activity visible and laid out.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.j.guang.R;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.TagActivity;
import images.DressingTest;

/** E3: a shop's or a tag's items, reached from the product page's deep link: list or grid, sort, favourite, share, open. */
public class ShopListTest extends ShopTestBase {

    static ListAdapter items(ListView list) {
        // The wrapped adapter's positions count products only; the wrapper's positions also count
        // header rows such as the shop banner.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) {
            // Each row's item is a HomeListItemEntity, and the titles list keeps the adapter's
            // order.
            titles.add(((HomeListItemEntity) items(list).getItem(i)).title);
        }
        return titles;
    }

    /** The product page of the deep link, then the list its view (found by text, or by id) opens. */
    static TagActivity fromProductPage(String itemId, String tagText) throws Exception {
        DetailActivity page = open("guang://detail_product?itemId=" + itemId);
        // The shop name and tags come with the product's data, so clicking before the title is set
        // could find no opener.
        waitFor(() -> ((TextView) page.findViewById(R.id.activity_detail_title)).length() > 0);
        View opener = page.findViewById(R.id.layout_activity_detail_shopname);
        if (tagText != null) {
            ArrayList<View> found = new ArrayList<>();
            // The search is limited to the tag area, so text elsewhere on the page can't match;
            // the first match is used.
            page.findViewById(R.id.activity_detail_xks_message).findViewsWithText(found, tagText, View.FIND_VIEWS_WITH_TEXT);
            opener = found.get(0);
        }
        opener.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        TagActivity list = Robolectric.buildActivity(TagActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.timeline_list_no_update);
        // Returns only once rows are loaded, so callers can read titles and rows right away.
        waitFor(() -> items(rows).getCount() > 0);
        return list;
    }

    @Test
    public void shopList_sort_favourite_open() throws Exception {
        TagActivity shop = fromProductPage("101", null);
        ListView list = shop.findViewById(R.id.timeline_list_no_update);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("针织开衫", "高腰阔腿裤", "碎花连衣裙"), titles(list)); // newest first
        // For a header position, HeaderViewListAdapter returns the header view itself, so clicks
        // on banner reach the banner on screen.
        View banner = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertEquals("衣橱小铺", ((TextView) banner.findViewById(R.id.shop_banner_shopname)).getText().toString());

        // sort: the second tab asks for the server's default order (best sellers first)
        RadioGroup tabs = banner.findViewById(R.id.rap_banner_tab_radiogroup);
        tabs.getChildAt(1).performClick();
        // Both conditions are needed: the list is refilled after the tap, and three titles alone
        // could still be the old order.
        waitFor(() -> titles(list).size() == 3 && titles(list).get(0).equals("碎花连衣裙"));
        assertEquals(List.of("碎花连衣裙", "针织开衫", "高腰阔腿裤"), titles(list));

        // favourite the shop: so it shows when the shop is opened again
        banner.findViewById(R.id.shop_banner_collection_layout).performClick();
        assertEquals(shop.getString(R.string.remove_from_fav),
                ((TextView) banner.findViewById(R.id.shop_banner_collection_txt)).getText().toString());
        // The shop favourite is recorded with typeId "-4". The test waits for it before reopening,
        // so the new banner reads it.
        waitFor(() -> CollectionMixDao.getDao().queryCollections(0).stream().anyMatch(kept -> "-4".equals(kept.typeId)));
        // A fresh product page and list, so the banner's state must come from storage and not from
        // the old views.
        ListView again = fromProductPage("101", null).findViewById(R.id.timeline_list_no_update);
        View keptBanner = ((HeaderViewListAdapter) again.getAdapter()).getView(0, null, again);
        assertEquals(shop.getString(R.string.remove_from_fav),
                ((TextView) keptBanner.findViewById(R.id.shop_banner_collection_txt)).getText().toString());

        // a row's favourite: the first tap adds it on the server, the second takes it back
        int before = favourites("103");
        // After the sort, product index 0 is 103, which the title order above puts first.
        clickAction(items(list), 0, list, 0);
        waitForKept("103", true);
        assertEquals(before + 1, favourites("103"));
        clickAction(items(list), 0, list, 0);
        waitForKept("103", false);
        assertEquals(before, favourites("103"));

        // open: a plain item goes to its page (a shop-app item goes through GoTaobaoActivity: GoTaobaoTest)
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("detail-intent"));
    }

    /** A row's favourite (0) or share (2) button, under its picture, title and recommendation text. */
    static void clickAction(ListAdapter adapter, int index, ViewGroup parent, int button) {
        // The row is made fresh, with no convertView to reuse. The test relies on its buttons
        // still acting on the item at that index.
        ViewGroup row = (ViewGroup) adapter.getView(index, null, parent);
        ((ViewGroup) row.getChildAt(3)).getChildAt(button).performClick();
    }

    /** The text of a row's favourite button: "收藏", or "取消收藏" for a kept product. */
    static String favText(ListAdapter adapter, int index, ViewGroup parent) {
        ViewGroup row = (ViewGroup) adapter.getView(index, null, parent);
        // Child 3 of the row is its action bar, and child 1 of that bar is the favourite text
        // checked here.
        return ((TextView) ((ViewGroup) row.getChildAt(3)).getChildAt(1)).getText().toString();
    }

    @Test
    public void tagGrid_withDelistedItem_shareRefusedForIt() throws Exception {
        TagActivity tag = fromProductPage("103", "度假");
        // A tag list shows the two-column grid and hides the single-column list. The product data
        // is still read through the hidden list's adapter.
        ListView grid = tag.findViewById(R.id.activity_home_timeline_two_columns);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, tag.findViewById(R.id.timeline_list_no_update).getVisibility());
        assertEquals("度假", ((TextView) tag.findViewById(R.id.common_title_txt)).getText().toString());
        ListView list = tag.findViewById(R.id.timeline_list_no_update);
        assertEquals(List.of("碎花连衣裙", "编织草帽", "绝版帆布鞋"), titles(list));

        // Index 2 is the delisted shoe, so its share is refused with a toast instead of a dialog.
        clickAction(items(list), 2, grid, 2);
        assertTrue(ShadowToast.showedToast("该宝贝当前是下架状态，请稍后再分享！"));
        clickAction(items(list), 0, grid, 2);
        // Tag 2 selects the share entry in the dialog, which then starts a chooser.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(2).performClick();
        // The cast picks shadowOf's Activity overload for TagActivity.
        Intent shared = shadowOf((Activity) tag).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("碎花连衣裙"));
    }

    /** A finger taps the list at (x, y), its own coordinates. */
    static void tap(View list, float x, float y) {
        // Down and up share one down time and are 50 ms apart, well under the long-press timeout,
        // so the list sees a tap.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The looper runs on afterwards so that click handling posted by the list can start an
        // activity before the test checks.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void grid_blankHalfAndNoMoreFooter_openNothing() throws Exception {
        DetailActivity page = open("guang://detail_product?itemId=103");
        waitFor(() -> ((TextView) page.findViewById(R.id.activity_detail_title)).length() > 0);
        ArrayList<View> found = new ArrayList<>();
        page.findViewById(R.id.activity_detail_xks_message).findViewsWithText(found, "度假", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // visible() attaches the window so the grid is measured and laid out; the tap coordinates
        // below depend on that.
        TagActivity tag = Robolectric.buildActivity(TagActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible().get();
        ListView list = tag.findViewById(R.id.timeline_list_no_update);
        ListView grid = tag.findViewById(R.id.activity_home_timeline_two_columns);
        waitFor(() -> items(list).getCount() == 3 && grid.getVisibility() == View.VISIBLE);
        // Extra looper time lets the grid finish laying out its rows after it becomes visible.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // the second row holds the third item on its left; its right half is blank
        View secondRow = grid.getChildAt(2 - grid.getFirstVisiblePosition());
        // Three quarters of the width falls in the right column, which is empty in this row; the y
        // value is the row's middle.
        tap(grid, grid.getWidth() * 3 / 4f, (secondRow.getTop() + secondRow.getBottom()) / 2f);
        Intent opened = shadowOf(tag).getNextStartedActivity();
        assertEquals("a tap on the blank half opened " + (opened == null ? null : opened.getStringExtra("detail-intent")),
                null, opened);

        // pulled up to its end, the grid says there is no more; a tap on that opens nothing
        DressingTest.dragUp(grid);
        TextView noMore = (TextView) grid.findViewById(R.id.layout_refresh_no_more);
        waitFor(() -> noMore.isShown());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View footer = (View) noMore.getParent();
        // Selecting the last position scrolls the footer into view, so it can be tapped inside the
        // grid's bounds.
        grid.setSelection(grid.getCount() - 1);
        // The footer must be attached to the grid, laid out and fully visible, or the tap could
        // land outside it.
        waitFor(() -> footer.getParent() == grid && noMore.getHeight() > 0 && footer.getBottom() <= grid.getHeight());
        // The text's top is relative to the footer, so adding the footer's top gives grid
        // coordinates for the text's middle.
        tap(grid, grid.getWidth() / 2f, footer.getTop() + noMore.getTop() + noMore.getHeight() / 2f);
        opened = shadowOf(tag).getNextStartedActivity();
        assertEquals("a tap on no-more opened " + (opened == null ? null : opened.getStringExtra("detail-intent")),
                null, opened);
    }
}
