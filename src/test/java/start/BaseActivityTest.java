/*
 * Checks what MainActivity gets from its shared base. It covers where each bottom tab and the tool
 * button lead, and how the "My" tab switches between login and the info center depending on
 * whether an account is stored. It also covers a server notice shown as an in-app dialog, and the
 * exit when the build names an unofficial channel. Started screens are read back, one per click,
 * from Robolectric's queue of started intents through next.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.CommonUtils;
import cn.j.guang.ui.activity.GuideActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.GroupsActivity;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.dialog.AppInnerNotifyDialog;
import testutil.ApiTestBase;

/** A4: the services every screen gets from BaseActivity, seen on the main screen (the pattern lock: PatternLockTest). */
public class BaseActivityTest extends ApiTestBase {

    /**
     * Takes the oldest started intent, so it must be called once per click and in click order. If
     * a click started nothing, the queue gives null and getComponent throws.
     */
    static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsAndMyGate() throws Exception {
        // With no stored account, the "My" tab must lead to the login screen.
        UserAccountDao.deleteAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The new tab starts MainActivity itself.
        main.findViewById(R.id.rdo_tab_new).performClick();
        assertEquals(MainActivity.class.getName(), next(main));
        main.findViewById(R.id.rdo_tab_search).performClick();
        Intent discover = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), discover.getComponent().getClassName());
        // The discover page's address is the server root plus DailyNew.B_Query, passed in the
        // tsweburl extra.
        assertEquals(server.url() + DailyNew.B_Query, discover.getStringExtra("tsweburl"));
        main.findViewById(R.id.rdo_tab_shiyi).performClick();
        assertEquals(DressingMenuActivity.class.getName(), next(main));
        main.findViewById(R.id.rdo_tab_sns).performClick();
        assertEquals(GroupsActivity.class.getName(), next(main));
        // The tool button opens the first tool of the server's tool box.
        waitFor(() -> CommonUtils.getToolEntity() != null);
        main.findViewById(R.id.layout_common_tab_shiyiredpoint).performClick();
        Intent tool = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tool.getComponent().getClassName());
        assertPageTitle(tool, "日夜");
        main.findViewById(R.id.rdo_tab_my).performClick();
        assertEquals(MyLoginActivity.class.getName(), next(main));
        // Once an account is stored, the same tab leads to the info center instead.
        UserAccountDao.save("42", "nick", "", "");
        main.findViewById(R.id.rdo_tab_my).performClick();
        assertEquals(MyInfoCenterActivity.class.getName(), next(main));
    }

    static void assertPageTitle(Intent page, String title) {
        // Builds the web screen from the intent and reads its title bar, which is how the test
        // tells which page was opened.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.common_title_txt)).getText().toString());
    }

    /** The app pulls its notices from its start: one queued for this device shows on the main screen. */
    @Test
    public void noticeQueuedOnTheServerShowsOnTheMainScreen() throws Exception {
        // The notice is addressed to "app:" plus the device id stored under Member-miei, so that
        // id must already be set. An errcode of 0 means the admin call was accepted.
        String device = PrefUtil.get("Member-miei", "");
        assertFalse(device.isEmpty());
        assertEquals(0, call("/api/admin/addNotice", "to", "app:" + device, "title", "Sale", "content", "Today only")
                .get("errcode").getAsInt());
        Robolectric.buildActivity(MainActivity.class).setup();

        // The notice is fetched in the background after startup, hence the wait. The first child
        // of the dialog's content root holds the title.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppInnerNotifyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppInnerNotifyDialog && dialog.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sale", ((TextView) root.getChildAt(0)).getText().toString());
    }

    /** A build naming a channel that is not official: the main screen's feed runs the check, which exits the app. */
    @Test
    public void channelCheckExitsOnAChannelNotOfficial() throws Exception {
        // The channel is read from the application's meta-data, so UMENG_CHANNEL is written into
        // the package info that Robolectric serves.
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "somestore");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = metaData;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first run starts GuideActivity, which is built from that intent so there is a screen
        // to be finished later; app_running is then stored as true.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        assertTrue(PrefUtil.get("app_running", false));

        // Building the main screen runs the channel check, which finishes both screens and stores
        // app_running as false. The defaults given to PrefUtil.get are the opposite of the
        // expected values, so a missing key fails both checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        assertTrue(guide.isFinishing());
        assertFalse(PrefUtil.get("app_running", true));
    }
}
