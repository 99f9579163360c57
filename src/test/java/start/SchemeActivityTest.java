package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.CircleListActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.cosplay.DressingThemeActivity;
import cn.j.guang.ui.activity.cosplay.MagicHomeActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumGuideActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumHomeActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.main.ProxyMainActivity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.j.guang.ui.activity.mixin.TimelineListActivity;
import cn.j.guang.ui.activity.setting.PluginSettingActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.ApiTestBase;
import testutil.MyPage;

/** A3: each deep-link host lands on its screen. */
public class SchemeActivityTest extends ApiTestBase {

    static SchemeActivity scheme(String link) {
        // The link is the intent's data; setup runs through create, start and resume before the
        // started screen is read.
        return Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    static Intent open(String link) {
        // Gives null when the link started no screen.
        return shadowOf(scheme(link)).getNextStartedActivity();
    }

    @Test
    public void hostsRouteToTheirScreens() {
        // dressing_list picks its screen from the query. dreType 3 gives MagicHomeActivity and
        // dreType 4 with imageCount gives MakeAlbumHomeActivity. The same plus preUrl gives
        // MakeAlbumGuideActivity, and no dreType with lockType and column gives
        // DressingThemeActivity. forum and stream share ProxyMainActivity, and somethingelse with
        // a keyWord lands on TimelineListActivity.
        Object[][] cases = {
                {"guang://detail_product?itemId=7", DetailActivity.class},
                {"guang://detail_mix?url=http%3A%2F%2F127.0.0.1%2Fmix", WebViewActivity.class},
                {"guang://coin_shop?url=http%3A%2F%2F127.0.0.1%2Fshop", WebViewActivity.class},
                {"guang://dressing_list?dreType=3&menuId=5", MagicHomeActivity.class},
                {"guang://dressing_list?dreType=4&menuId=5&imageCount=3", MakeAlbumHomeActivity.class},
                {"guang://dressing_list?dreType=4&menuId=5&imageCount=3&preUrl=http%3A%2F%2F127.0.0.1%2Fp.jpg", MakeAlbumGuideActivity.class},
                {"guang://dressing_list?menuId=5&lockType=0&column=2", DressingThemeActivity.class},
                {"guang://dressing_menu", DressingMenuActivity.class},
                {"guang://list_post?groupId=1", CircleListActivity.class},
                {"guang://detail_post?postId=5", GroupDetailActivity.class},
                {"guang://forum", ProxyMainActivity.class},
                {"guang://stream", ProxyMainActivity.class},
                {"guang://user_activity?userId=1", MyInfoCenterActivity.class},
                {"guang://needLogin", MyLoginActivity.class},
                {"guang://gotaobao?itemId=9", GoTaobaoActivity.class},
                {"guang://somethingelse?keyWord=bag", TimelineListActivity.class},
        };
        for (Object[] c : cases) {
            // The link is the assertion message, so a failure names its case.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(), open((String) c[0]).getComponent().getClassName());
        }
        Intent message = open("guang://message");
        assertEquals(ProxyMainActivity.class.getName(), message.getComponent().getClassName());
        // The default is true, so this passes only when the link sets istab to false.
        assertFalse(message.getBooleanExtra("istab", true));
        // A download link opens no screen: the download starts and the caller hears of it.
        SchemeActivity download = scheme("guang://app_download?android=" + Uri.encode(server.url() + "/apk/x.apk"));
        assertNull(shadowOf(download).getNextStartedActivity());
        // The download flag comes back in the result intent.
        assertTrue(shadowOf(download).getResultIntent().getBooleanExtra("download", false));
    }

    @Test
    public void streamLinkShowsTheFeedUnderItsOwnTitleBar() {
        ProxyMainActivity feed = Robolectric.buildActivity(ProxyMainActivity.class, open("guang://stream")).setup().get();
        // The proxy's own title bar is hidden while the fragment in main_fragment_container shows
        // its own bar, whose left button finishes the whole activity.
        assertFalse(feed.findViewById(R.id.common_title_layout).isShown());
        View own = feed.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
        assertTrue(own.findViewById(R.id.common_title_layout).isShown());
        own.findViewById(R.id.common_title_left_layout).performClick();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void myEntranceOpensTheCachedMenuEntryElseTheMyTab() throws Exception {
        // Logging out and setting up MainActivity prepares the screen the link falls back to.
        UserAccountDao.deleteAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        // No cached menu: the main screen is asked for the "My" tab, which asks for a login.
        assertEquals(MyLoginActivity.class.getName(), open("guang://my_entrance?id=period").getComponent().getClassName());

        // The own page caches the server's menu; the link then opens the entry with that code.
        String uid = call("/api/register", "userName", "ann" + System.nanoTime(), "password", "pw")
                .getAsJsonObject("data").get("uid").getAsString();
        // A stored account lets MyPage.open load the own page, which caches the menu. Deleting the
        // account afterwards logs out again but leaves the cache.
        UserAccountDao.save(uid, "Ann", "", "HERS");
        MyPage.open();
        UserAccountDao.deleteAll();
        // An id not in the cached menu starts nothing, and the routing screen finishes.
        assertTrue(scheme("guang://my_entrance?id=nosuchentry").isFinishing());
        // period matches a cached entry: a web page whose title bar shows that entry's name.
        WebViewActivity page = MyPage.started(scheme("guang://my_entrance?id=period"));
        assertEquals("经期助手", ((TextView) page.findViewById(R.id.common_title_txt)).getText().toString());
        // Its plugin settings ask a logged-out user to log in before removing it.
        page.findViewById(R.id.common_title_right_layout_text).performClick();
        PluginSettingActivity settings = MyPage.started(page);
        // Removal asks for a login, because the account was deleted after the menu was cached.
        settings.findViewById(R.id.plugin_setting_remvefromme).performClick();
        assertEquals(MyLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
