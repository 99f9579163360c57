/*
 * Opens a plugin's settings from the control on that plugin's web page, reached by its menu entry
 * on the "My" page. Option changes are checked by opening a second settings screen on the same
 * page. Removing the plugin asks for confirmation, finishes the settings with RESULT_OK, and the
 * test passes that result back to the page and then to the "My" page until the entry leaves the
 * menu. Without a nickname, removal opens the profile editor instead.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.j.guang.R;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.setting.PluginSettingActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.MyPage;

/** D9: a plugin's options are saved; removing it asks for a nickname first, then a confirmation, and closes its page. */
public class PluginSettingTest extends AccountTestBase {

    /** The plugin's page as its "My" menu entry opens it. */
    private static WebViewActivity page(MyInfoCenterActivity my, String title) {
        // Taps the entry whose title matches, then takes the activity it started.
        MyPage.menuEntry(my, title);
        return MyPage.started(my);
    }

    /** The plugin's settings as the control of its page opens them. */
    private static PluginSettingActivity open(WebViewActivity page) throws Exception {
        // The settings control is the text on the right of the page's title bar.
        click(page, R.id.common_title_right_layout_text);
        PluginSettingActivity screen = MyPage.started(page);
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        // The option list fills from the server, so open returns only after the first row arrives.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    private static NotiSetting.FuncSetting option(PluginSettingActivity screen, int position) {
        return (NotiSetting.FuncSetting) ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getItem(position);
    }

    private static String menuTitles(MyInfoCenterActivity my) {
        // Joins every title in the menu, each followed by a space, so a contains check can test
        // for one entry; each child of the menu must be a TextView.
        ViewGroup menu = my.getHeaderView().findViewById(R.id.my_infocenter_layout_menu);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.append(((TextView) menu.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString();
    }

    @Test
    public void optionsAreSavedAndRemovingClosesThePage() throws Exception {
        logIn(register(unique("rosa"), "pw"), "Rosa");
        MyInfoCenterActivity my = MyPage.open();
        WebViewActivity page = page(my, "日记");
        PluginSettingActivity screen = open(page);
        // The "日记" plugin offers 2 options.
        assertEquals(2, ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getCount());
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.noti_setting_item_toggle).performClick();
        // Option 0 starts at 1, and the click sets it to 0.
        waitFor(() -> option(screen, 0).status == 0);
        // A new screen on the same page loads again from the server, so its values show what was
        // saved.
        PluginSettingActivity again = open(page);
        assertEquals(0, option(again, 0).status);
        // Option 1 was left alone and is still 1.
        assertEquals(1, option(again, 1).status);

        // The first screen is still running, so removal is started there.
        click(screen, R.id.plugin_setting_remvefromme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the removal.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The page hears of it and closes; the own page then shows the menu without the plugin.
        shadowOf(page).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        // The page's own result code is passed on to the "My" page, which reloads its menu.
        shadowOf(my).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        waitFor(() -> !menuTitles(my).contains("日记"));
        assertFalse(menuTitles(my).contains("日记"));
    }

    @Test
    public void removalNeedsANickname() throws Exception {
        // An empty nickname is what makes removal take the other path.
        logIn(register(unique("sara"), "pw"), "");
        PluginSettingActivity screen = open(page(MyPage.open(), "经期助手"));
        click(screen, R.id.plugin_setting_remvefromme);
        // Removal starts the profile editor for result instead of showing a dialog.
        assertEquals(MyProfileEditActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
