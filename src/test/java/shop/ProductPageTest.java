package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.R;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.TagActivity;
import cn.j.guang.ui.activity.web.BuyActivity;
import start.WebViewActivityTest;

/** E1: the product page from its deep link: images, comments, tags, recommendations, favourite, share, buy. */
public class ProductPageTest extends ShopTestBase {

    private static String text(DetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static DetailActivity loaded(String link) throws Exception {
        DetailActivity page = open(link);
        // Checking isFinishing as well stops the wait from hanging on a product the page refuses
        // and closes.
        waitFor(() -> text(page, R.id.activity_detail_title).length() > 0 || page.isFinishing());
        return page;
    }

    @Test
    public void productPage_showsItsParts_favourite_share_buy() throws Exception {
        DetailActivity page = loaded("guang://detail_product?itemId=101");
        assertEquals("针织开衫", text(page, R.id.activity_detail_title));
        assertEquals("￥129.00", text(page, R.id.activity_detail_price));
        assertEquals("【衣橱小铺】", text(page, R.id.activity_detail_shopName));
        // Three product images and two comments are what the server holds for product 101.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.activity_detail_image_layout)).getChildCount());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.activity_detail_comments_layout)).getChildCount());
        // Child 0 of the tag area is the first row of tag views; its first child is the tag
        // checked here.
        LinearLayout tagRow = (LinearLayout) ((ViewGroup) page.findViewById(R.id.activity_detail_xks_message)).getChildAt(0);
        assertEquals("通勤", ((TextView) tagRow.getChildAt(0)).getText().toString());
        // recommendations: the other listed products sharing a tag (102, 103, 105), one row of three
        ViewGroup recommend = (ViewGroup) page.findViewById(R.id.activity_detail_recommendItems);
        // Child 1 of the recommendation area is the row of cards, and it holds three.
        assertEquals(3, ((ViewGroup) recommend.getChildAt(1)).getChildCount());

        // favourite: all three bars switch
        page.findViewById(R.id.activity_detail_collection_1).performClick();
        // The click was on bar 1, so bars 0 and 2 changing shows that all three follow one shared
        // state.
        assertEquals(page.getString(R.string.remove_from_fav), text(page, R.id.activity_detail_collection_txt_0));
        assertEquals(page.getString(R.string.remove_from_fav), text(page, R.id.activity_detail_collection_txt_2));
        // and the page shows it again when reopened
        waitForKept("101", true);
        assertEquals(page.getString(R.string.remove_from_fav), text(loaded("guang://detail_product?itemId=101"),
                R.id.activity_detail_collection_txt_0));

        // share: the platform dialog, then the share sheet with price and title
        page.findViewById(R.id.activity_detail_share_0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's entries are found by view tag, and tag 1 is the entry this share goes
        // through.
        dialog.getWindow().getDecorView().findViewWithTag(1).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The started activity is a chooser, and the actual share intent sits in its EXTRA_INTENT.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("￥129.00 针织开衫"));

        // buy: BuyActivity with the product's buy page on the server
        page.findViewById(R.id.activity_detail_to_buy_button_2).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // The buy page is built and checked with WebViewActivityTest's helper, so its URL and
        // title are the ones it really loads.
        WebViewActivityTest.assertPage(Robolectric.buildActivity(BuyActivity.class, buy).setup().get(),
                server.url() + "/m/product?itemId=101", "购买");

        // a tag opens that tag's list, a recommendation opens its own page
        tagRow.getChildAt(0).performClick();
        Intent tag = shadowOf(page).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tag.getComponent().getClassName());
        // The tag's list is opened with the tag id, "21", in its extras.
        assertEquals("21", tag.getStringExtra("tagact-data"));
        ((ViewGroup) recommend.getChildAt(1)).getChildAt(0).findViewById(R.id.adapter_detail_recommenditems_image).performClick();
        // The first recommendation card belongs to product 102, and its tap opens that product's
        // page.
        assertEquals("102", shadowOf(page).getNextStartedActivity().getStringExtra("detail-intent"));

        // in that tag's list the kept product's row says so, and its tap takes it back
        ListView rows = Robolectric.buildActivity(TagActivity.class, tag).setup().get().findViewById(R.id.timeline_list_no_update);
        waitFor(() -> ShopListTest.items(rows).getCount() > 0);
        // The row is found by title, because the list's order is the server's and not fixed here.
        int at = ShopListTest.titles(rows).indexOf("针织开衫");
        assertEquals(page.getString(R.string.remove_from_fav), ShopListTest.favText(ShopListTest.items(rows), at, rows));
        ShopListTest.clickAction(ShopListTest.items(rows), at, rows, 1);
        // The row tap must clear the favourite set on the product page, so the test waits until
        // the database no longer keeps 101.
        waitForKept("101", false);
    }

    @Test
    public void secondProduct_showsItsOwnPage() throws Exception {
        DetailActivity page = loaded("guang://detail_product?itemId=103");
        assertEquals("碎花连衣裙", text(page, R.id.activity_detail_title));
        // Product 103 has one comment, so the comment area is rebuilt per product rather than kept
        // from 101.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.activity_detail_comments_layout)).getChildCount());
    }

    @Test
    public void delistedProduct_saysSoAndCloses() throws Exception {
        DetailActivity page = loaded("guang://detail_product?itemId=106");
        assertTrue(page.isFinishing());
        // 106 is delisted: the page shows its toast and finishes instead of drawing.
        assertTrue(ShadowToast.showedToast("该宝贝已下架！"));
    }

    @Test
    public void pageWithoutItem_isRefused() {
        // An intent without extras has no product to show, so the page refuses it at once.
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
        assertTrue(ShadowToast.showedToast("没有商品详情！"));
    }
}
