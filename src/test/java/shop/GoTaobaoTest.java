package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.R;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.j.guang.ui.activity.web.BuyActivity;

/** E2: the go-to-shop screen resolves the item, opens its buy page and closes. */
public class GoTaobaoTest extends ShopTestBase {

    private static GoTaobaoActivity resolved(GoTaobaoActivity jump) throws InterruptedException {
        waitFor(jump::isFinishing);
        return jump;
    }

    @Test
    public void deepLink_opensTheItemsBuyPage_andCloses() throws Exception {
        for (String id : new String[] {"105", "102"}) {
            GoTaobaoActivity jump = resolved(open("guang://item.gotaobao?itemId=" + id + "&sessionData=s" + id));
            assertTrue(jump.isFinishing());
            Intent buy = shadowOf(jump).getNextStartedActivity();
            assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(server.url() + "/m/product?itemId=" + id, buy.getStringExtra("buy-url"));
        }
    }

    @Test
    public void listItemExtras_fromGoToDetail_areResolvedToo() throws Exception {
        Intent extras = new Intent().putExtra("detail-intent", "101").putExtra("detail-intent-session", "s101")
                .putExtra("detail-action-from", "List");
        GoTaobaoActivity jump = resolved(Robolectric.buildActivity(GoTaobaoActivity.class, extras).setup().get());
        assertEquals(server.url() + "/m/product?itemId=101", shadowOf(jump).getNextStartedActivity().getStringExtra("buy-url"));
    }

    @Test
    public void delistedItem_saysSoldOut_andOpensNothing() throws Exception {
        GoTaobaoActivity jump = resolved(open("guang://item.gotaobao?itemId=106"));
        assertTrue(ShadowToast.showedToast(jump.getString(R.string.gotaobao_alert_soldout)));
        assertNull(shadowOf(jump).getNextStartedActivity());
    }
}
