package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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

    private static ListView rows(TimelineListActivity screen) {
        return screen.findViewById(R.id.timeline_list_no_update);
    }

    private static TimelineListActivity loaded(String link, String bannerUrl) throws Exception {
        TimelineListActivity screen = open(link, bannerUrl);
        waitFor(() -> ShopListTest.items(rows(screen)).getCount() > 0);
        return screen;
    }

    @Test
    public void shopTimeline_withBanner_pagesAndOpensProducts() throws Exception {
        String banner = server.url() + "/shop/image?key=banner&w=320&h=100";
        TimelineListActivity screen = loaded("guang://list_shop?shopId=12&shopName=%E9%9E%8B%E5%8C%85%E9%A6%86", banner);
        assertEquals("鞋包馆", ((TextView) screen.findViewById(R.id.common_title_txt)).getText().toString());
        assertEquals(List.of("绝版帆布鞋", "小方包", "编织草帽"), ShopListTest.titles(rows(screen)));
        // the banner's picture arrives and its spinner goes away
        View header = rows(screen).getAdapter().getView(0, null, rows(screen));
        waitFor(() -> header.findViewById(R.id.pro_banner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, header.findViewById(R.id.img_timeline_banner).getVisibility());

        // the next page is empty: "no more"
        View footer = rows(screen).getAdapter().getView(4, null, rows(screen));
        footer.findViewById(R.id.layout_refresh_click_to_add_more).performClick();
        waitFor(() -> footer.findViewById(R.id.layout_refresh_no_more).getVisibility() == View.VISIBLE);
        assertEquals(3, ShopListTest.items(rows(screen)).getCount());

        // the delisted item can't be shared; plain items open their page, shop-app items GoTaobaoActivity
        ShopListTest.clickAction(ShopListTest.items(rows(screen)), 0, rows(screen), 2);
        assertTrue(ShadowToast.showedToast("该宝贝当前是下架状态，请稍后再分享！"));
        rows(screen).performItemClick(null, 3, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("detail-intent"));
        rows(screen).performItemClick(null, 2, 0);
        Intent jump = shadowOf(screen).getNextStartedActivity();
        assertEquals(GoTaobaoActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("105", jump.getStringExtra("detail-intent"));
    }

    @Test
    public void tagTimeline_andSearch_showTheirItems() throws Exception {
        TimelineListActivity tag = loaded("guang://list_designerTag?tid=21&tagName=%E9%80%9A%E5%8B%A4", null);
        assertEquals(List.of("针织开衫", "小方包", "高腰阔腿裤"), ShopListTest.titles(rows(tag)));
        assertEquals(View.GONE, rows(tag).getAdapter().getView(0, null, rows(tag)).findViewById(R.id.layout_banner).getVisibility());

        TimelineListActivity search = loaded("guang://list_search?keyWord=%E8%A3%99", null);
        assertEquals(List.of("碎花连衣裙"), ShopListTest.titles(rows(search)));
        assertEquals("裙", ((TextView) search.findViewById(R.id.common_title_txt)).getText().toString());
    }

    /** Logged in, the "My" tab's product favourites entry. */
    static TimelineListActivity favouritesList() throws Exception {
        String uid = call("/api/register", "userName", "shopper" + System.nanoTime(), "password", "pw")
                .getAsJsonObject("data").get("uid").getAsString();
        UserAccountDao.save(uid, "Shopper", "", "HERS");
        TimelineListActivity favs = MyPage.entry(R.id.my_infocenter_entry_favproducts);
        assertEquals(favs.getString(R.string.my_entry_favproducts), ((TextView) favs.findViewById(R.id.common_title_txt)).getText().toString());
        return favs;
    }

    @Test
    public void favouritesList_showsTheFavouritedProducts_andOpensOne() throws Exception {
        TimelineListActivity shop = loaded("guang://list_shop?shopId=11&shopName=a", null);
        ShopListTest.clickAction(ShopListTest.items(rows(shop)), 0, rows(shop), 0);
        ShopListTest.clickAction(ShopListTest.items(rows(shop)), 1, rows(shop), 0);
        waitForKept("103", true);
        waitForKept("101", true);

        TimelineListActivity favs = favouritesList();
        waitFor(() -> ShopListTest.items(rows(favs)).getCount() == 2);
        List<String> titles = ShopListTest.titles(rows(favs));
        assertEquals(Set.of("碎花连衣裙", "针织开衫"), Set.copyOf(titles));
        // each row says its product is kept; a tap there takes it back
        assertEquals(favs.getString(R.string.remove_from_fav), ShopListTest.favText(ShopListTest.items(rows(favs)), 0, rows(favs)));
        assertEquals(favs.getString(R.string.remove_from_fav), ShopListTest.favText(ShopListTest.items(rows(favs)), 1, rows(favs)));
        ShopListTest.clickAction(ShopListTest.items(rows(favs)), titles.indexOf("针织开衫"), rows(favs), 1);
        waitForKept("101", false);
        rows(favs).performItemClick(null, 1 + titles.indexOf("碎花连衣裙"), 0);
        assertEquals("103", shadowOf(favs).getNextStartedActivity().getStringExtra("detail-intent"));
    }

    @Test
    public void favouritesList_withNothingStored_showsItsTip() throws Exception {
        TimelineListActivity favs = favouritesList();
        TextView tip = favs.findViewById(R.id.activity_home_timeline_nohave_text);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(favs.getString(R.string.tip_blank_fav), tip.getText().toString());
    }
}
