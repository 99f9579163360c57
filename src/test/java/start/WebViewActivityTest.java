/*
 * Posts a notice through the API replacement, addressed to "app:" plus the value the app stored
 * under Member-miei. It then builds the main screen, waits for the in-app notice dialog, taps its
 * positive button and checks the web page that opens. Next it registers and saves an account so
 * the "My" tab opens the own page, taps a menu plugin there and checks that page as well.
 * assertPage checks both pages against the WebView's last requested URL and the title bar's text.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.dialog.AppInnerNotifyDialog;
import testutil.ApiTestBase;
import testutil.MyPage;

/** A6: a web page opens its URL with its title, from a notice's link or a "My" menu plugin. */
public class WebViewActivityTest extends ApiTestBase {

    public static void assertPage(WebViewActivity page, String url, String title) {
        // Robolectric's WebView shadow records the last URL handed to the WebView, so this
        // compares requested addresses, not rendered content.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl());
        assertEquals(title, ((TextView) page.findViewById(R.id.common_title_txt)).getText().toString());
    }

    @Test
    public void noticeLinkAndMenuPluginOpenTheirPages() throws Exception {
        // The page sits on the API replacement, so the notice's schemaUri is an address the test
        // knows in advance.
        String url = server.url() + "/index.html";
        call("/api/admin/addNotice", "to", "app:" + PrefUtil.get("Member-miei", ""), "title", "Guide",
                "content", "Read it", "schemaUri", url);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppInnerNotifyDialog);
        // button1 is the dialog's positive button; clicking it is what starts the web page that
        // MyPage.started builds.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertPage(MyPage.started(main), url, "Guide");

        String uid = call("/api/register", "userName", "web" + System.nanoTime(), "password", "pw")
                .getAsJsonObject("data").get("uid").getAsString();
        // With the account saved locally, MyPage.open reaches the own page, whose menu comes from
        // the server.
        UserAccountDao.save(uid, "Web", "", "HERS");
        MyInfoCenterActivity my = MyPage.open();
        MyPage.menuEntry(my, "经期助手");
        assertPage(MyPage.started(my), server.url() + "/my/page.html?code=period", "经期助手");
    }
}
