package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.TimelineListActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.ApiTestBase;

/** A3: each deep-link host lands on its screen. */
public class SchemeActivityTest extends ApiTestBase {

    static Intent open(String link) {
        SchemeActivity activity = Robolectric
                .buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hostsRouteToTheirScreens() {
        Object[][] cases = {
                {"guang://detail_product?itemId=7", DetailActivity.class},
                {"guang://detail_post?postId=5", GroupDetailActivity.class},
                {"guang://dressing_menu", DressingMenuActivity.class},
                {"guang://needLogin", MyLoginActivity.class},
                {"guang://coin_shop?url=http%3A%2F%2F127.0.0.1%2Fshop", WebViewActivity.class},
                {"guang://stream", ProxyMainActivity.class},
                {"guang://somethingelse?keyWord=bag", TimelineListActivity.class},
        };
        for (Object[] c : cases) {
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), open((String) c[0]).getComponent().getClassName());
        }
        Intent message = open("guang://message");
        assertEquals(ProxyMainActivity.class.getName(), message.getComponent().getClassName());
        assertFalse(message.getBooleanExtra("istab", true));
    }

    @Test
    public void myEntranceOpensTheCachedMenuEntryElseTheMyTab() {
        UserAccountDao.deleteAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        // No cached menu: the main screen is asked for the "My" tab, which asks for a login.
        assertEquals(MyLoginActivity.class.getName(), open("guang://my_entrance?id=coins").getComponent().getClassName());

        PrefUtil.put("key_my_menu_data", "{\"pluginList\":[{\"code\":\"coins\",\"title\":\"Coins\",\"url\":\"http://127.0.0.1/c\"}]}");
        Intent page = open("guang://my_entrance?id=coins");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }
}
