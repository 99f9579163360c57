package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.R;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.j.guang.ui.activity.mixin.TagActivity;
import cn.j.guang.ui.activity.web.BuyActivity;
import testutil.MyPage;

/** E2: the go-to-shop screen, from a deep link or a shop list's row, resolves the item, opens its buy page and closes. */
public class GoTaobaoTest extends ShopTestBase {

    private static GoTaobaoActivity resolved(GoTaobaoActivity jump) throws InterruptedException {
        // Finishing is the sign that resolution is over, whichever way it went; waitFor keeps
        // pumping until then.
        waitFor(jump::isFinishing);
        return jump;
    }

    @Test
    public void deepLink_opensTheItemsBuyPage_andCloses() throws Exception {
        // Both ids go through the same steps, so the buy URL is shown to follow the link's itemId.
        for (String id : new String[] {"105", "102"}) {
            GoTaobaoActivity jump = resolved(open("guang://item.gotaobao?itemId=" + id + "&sessionData=s" + id));
            assertTrue(jump.isFinishing());
            Intent buy = shadowOf(jump).getNextStartedActivity();
            assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(server.url() + "/m/product?itemId=" + id, buy.getStringExtra("buy-url"));
        }
    }

    @Test
    public void shopListItem_isResolvedToo() throws Exception {
        TagActivity shop = ShopListTest.fromProductPage("101", null);
        ((ListView) shop.findViewById(R.id.timeline_list_no_update)).performItemClick(null, 1, 0);
        GoTaobaoActivity jump = resolved(MyPage.started(shop));
        assertEquals(server.url() + "/m/product?itemId=101", shadowOf(jump).getNextStartedActivity().getStringExtra("buy-url"));
    }

    @Test
    public void delistedItem_saysSoldOut_andOpensNothing() throws Exception {
        // Product 106 is the delisted one, so resolution must end in the sold-out toast instead of
        // a buy page.
        GoTaobaoActivity jump = resolved(open("guang://item.gotaobao?itemId=106"));
        assertTrue(ShadowToast.showedToast(jump.getString(R.string.gotaobao_alert_soldout)));
        assertNull(shadowOf(jump).getNextStartedActivity());
    }
}
