/*
 * Saves push toggles and function switches on the screen that settings row 0 opens, then opens a
 * new screen to check that the server sends the same values back. open waits for the function list
 * to load, since the toggles are set from the same reply. Without a logged-in account the screen
 * loads nothing and hides the function heading.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import cn.j.guang.ui.activity.setting.NotiSettingActivity;
import testutil.MyPage;

/** D8: push and function toggles are saved on the server and shown again on reopening; without login nothing loads. */
public class NotiSettingTest extends AccountTestBase {

    /** "My" tab, settings, the notification row. */
    private static NotiSettingActivity open() throws Exception {
        MySettingActivity settings = SettingsTest.open();
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 0);
        NotiSettingActivity screen = MyPage.started(settings);
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        // The list fills from the server's reply, so waiting for a first row means the toggles
        // above it are set too.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    private static ToggleButton toggle(NotiSettingActivity screen, int id) {
        return (ToggleButton) screen.findViewById(id);
    }

    private static NotiSetting.FuncSetting func(NotiSettingActivity screen, int position) {
        // Reads an item's status from the adapter instead of from its row view.
        return (NotiSetting.FuncSetting) ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getItem(position);
    }

    @Test
    public void togglesAreKeptAfterReopening() throws Exception {
        logIn(register(unique("quinn"), "pw"), "Quinn");
        NotiSettingActivity screen = open();
        // The server returns 3 function switches for a new account.
        assertEquals(3, ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getCount());
        assertTrue(toggle(screen, R.id.noti_setting_reply_btn).isToggleOn());
        // For a new account, reply starts on and free starts off.
        assertFalse(toggle(screen, R.id.noti_setting_free_btn).isToggleOn());

        toggle(screen, R.id.noti_setting_free_btn).performClick();
        toggle(screen, R.id.noti_setting_voice_btn).performClick();
        // Both clicks save asynchronously; the wait holds until both buttons show their new
        // states.
        waitFor(() -> toggle(screen, R.id.noti_setting_free_btn).isToggleOn()
                && !toggle(screen, R.id.noti_setting_voice_btn).isToggleOn());
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        // Flips the switch on row 2 through the toggle inside the row view its adapter makes.
        list.getAdapter().getView(2, null, list).findViewById(R.id.noti_setting_item_toggle).performClick();
        // Row 2 starts at 0 and the click makes it 1.
        waitFor(() -> func(screen, 2).status == 1);
        assertEquals(1, func(screen, 2).status);

        // A second screen loads from the server again, so whatever it shows was stored there, not
        // kept in memory.
        NotiSettingActivity again = open();
        assertTrue(toggle(again, R.id.noti_setting_free_btn).isToggleOn());
        assertFalse(toggle(again, R.id.noti_setting_voice_btn).isToggleOn());
        assertTrue(toggle(again, R.id.noti_setting_reply_btn).isToggleOn());
        assertEquals(1, func(again, 2).status);
        // Row 0 was never touched and is still 1, so only the changed switch moved.
        assertEquals(1, func(again, 0).status);
    }

    @Test
    public void nothingLoadsWithoutLogin() throws Exception {
        // Nothing was logged in, since the base class clears the local account before each test.
        NotiSettingActivity screen = Robolectric.buildActivity(NotiSettingActivity.class).setup().get();
        waitFor(() -> "请先登录".equals(toast()));
        assertEquals("请先登录", toast());
        // With no login the function heading stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.noti_setting_func_txt).getVisibility());
    }
}
