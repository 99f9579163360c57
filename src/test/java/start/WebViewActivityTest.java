package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.web.BuyActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.ApiTestBase;

/** A6: a web page opens its URL with its title, from an entity, a menu plugin or a buy link. */
public class WebViewActivityTest extends ApiTestBase {

    static void assertPage(WebViewActivity page, String url, String title) {
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl());
        assertEquals(title, ((TextView) page.findViewById(R.id.common_title_txt)).getText().toString());
    }

    @Test
    public void opensUrlWithTitle() {
        HomeListItemEntity item = new HomeListItemEntity("Guide", server.url() + "/guide.html", 0);
        Intent intent = new Intent().putExtra("webview-intent", item);
        assertPage(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get(), server.url() + "/guide.html", "Guide");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuPluginPluginEntity plugin = new MenuPluginPluginEntity();
        plugin.title = "Coins";
        plugin.url = server.url() + "/coins";
        main.openMenuPlugin(plugin);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertPage(Robolectric.buildActivity(WebViewActivity.class, started).setup().get(), plugin.url, "Coins");

        Intent buy = new Intent().putExtra("buy-url", server.url() + "/item/7");
        assertPage(Robolectric.buildActivity(BuyActivity.class, buy).setup().get(), server.url() + "/item/7", "购买");
    }
}
