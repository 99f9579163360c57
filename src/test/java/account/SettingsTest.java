/*
 * Drives the settings screen under Robolectric against the test server behind AccountTestBase's
 * register, logIn, call and server. open reaches the screen through MyPage.entry, and privacy
 * clicks row 1 and follows the MySettingActivity that click starts. row reads the adapter item at
 * a list position, so assertions check the entity's fields rather than drawn views. Each test
 * first logs in a freshly registered user, and a second screen is opened where a value must be
 * read back after a change.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import testutil.MyPage;

/** D7, from the "My" tab: the settings list with the server's rows, privacy toggles kept on the server (the pattern lock: start.PatternLockTest), clearing the cache, logout. */
public class SettingsTest extends AccountTestBase {

    /** The settings as the own page's entry opens them, with the server's two extra rows. */
    static MySettingActivity open() throws Exception {
        return MyPage.entry(R.id.my_infocenter_entry_setting);
    }

    /**
     * Opens the settings, clicks row 1 and returns the activity that click starts, which is the
     * privacy list; each call builds new activities, so a second call shows the state as loaded
     * again rather than the first screen's.
     */
    private static MySettingActivity privacy() throws Exception {
        MySettingActivity settings = open();
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 1);
        return MyPage.started(settings);
    }

    /**
     * Reads the entity rather than the view, so fields such as isToggonOn, cacheCaled and
     * cacheSize can be polled while the list redraws.
     */
    private static MenuDetialEntity row(MySettingActivity screen, int position) {
        return (MenuDetialEntity) ((ListView) screen.findViewById(R.id.lv_setting)).getAdapter().getItem(position);
    }

    @Test
    public void listsRowsAndClearsCache() throws Exception {
        logIn(register(unique("nina"), "pw"), "Nina");
        // Writes 4096 bytes into the app cache directory before the screen opens, so the cache row
        // has a nonzero size to show and clearing has this file to delete.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        MySettingActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_setting);
        // Seven rows: positions 3 and 5 carry fixed titles, 4 opens a help page and 6 is the cache
        // row.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("修改密码", row(screen, 3).title);
        assertEquals("关于我们", row(screen, 5).title);
        // The size is filled in after the screen opens; cacheCaled turning true marks it ready, so
        // cacheSize is read only after this wait.
        waitFor(() -> row(screen, 6).cacheCaled);
        assertFalse(row(screen, 6).cacheSize.startsWith("0"));

        clickRow(list, 6);
        // Waits for both the toast and a recomputed size, so the row checked below holds the value
        // computed after clearing.
        waitFor(() -> "缓存已清除".equals(toast()) && row(screen, 6).cacheCaled);
        assertFalse(junk.exists());
        // Checks the drawn row as well as the entity, so the adapter must have been refreshed
        // after clearing.
        assertTrue(((TextView) rowView(list, 6, R.id.setting_item_value)).getText().toString().startsWith("0"));
        // The server's rows open their pages.
        clickRow(list, 4);
        // The help row passes its page as the tsweburl extra, built from the test server's URL
        // with code=help.
        assertEquals(server.url() + "/my/page.html?code=help", nextStarted(screen).getStringExtra("tsweburl"));
    }

    @Test
    public void privacyToggleIsKeptAfterReopening() throws Exception {
        String omar = register(unique("omar"), "pw");
        logIn(omar, "Omar");
        MySettingActivity screen = privacy();
        // Row 1 reaching 1 marks the loaded states; row 0 must then be on as well.
        waitFor(() -> row(screen, 1).isToggonOn == 1);
        assertEquals(1, row(screen, 0).isToggonOn);
        ListView list = (ListView) screen.findViewById(R.id.lv_setting);
        // Clicks the toggle inside row 1's view; the entity changes to 0 once the change is
        // applied.
        rowView(list, 1, R.id.setting_item_toggle).performClick();
        waitFor(() -> row(screen, 1).isToggonOn == 0);
        assertEquals(0, row(screen, 1).isToggonOn);

        // On a second privacy screen, waiting for row 0, which stays 1, marks the load finished;
        // only then is row 1 checked to be 0 as set.
        MySettingActivity again = privacy();
        waitFor(() -> row(again, 0).isToggonOn == 1);
        assertEquals(0, row(again, 1).isToggonOn);
        // The ToggleButton drawn for row 1 must agree with the loaded value.
        ToggleButton toggle = (ToggleButton) rowView((ListView) again.findViewById(R.id.lv_setting), 1, R.id.setting_item_toggle);
        assertFalse(toggle.isToggleOn());

        // Off, it keeps Omar's posts from others: a visitor opening his page sees none.
        logIn(register(unique("vic"), "pw"), "Vic");
        SchemeActivity link = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("guang://user_activity?userId=" + omar))).setup().get();
        MyInfoCenterActivity page = MyPage.started(link);
        // The empty-state stub turns visible once the page has no posts to show, and its text must
        // be the message asserted below.
        waitFor(() -> page.findViewById(R.id.my_infocenter_viewStub_emp).getVisibility() == View.VISIBLE);
        assertEquals("对方未公开动态", ((TextView) page.findViewById(R.id.common_empty_text)).getText().toString());
    }

    @Test
    public void logsOutAndRefusesASecondLogout() throws Exception {
        String uid = register(unique("pia"), "pw");
        logIn(uid, "Pia");
        // The settings are opened by clicking the header entry and building the started intent, so
        // the page remains to receive the settings' result.
        MyInfoCenterActivity page = MyPage.open();
        page.getHeaderView().findViewById(R.id.my_infocenter_entry_setting).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        MySettingActivity screen = Robolectric.buildActivity(MySettingActivity.class, opened).setup().get();
        click(screen, R.id.btn_profile_loginout);
        // Logout finishes the settings activity; waiting on isFinishing also covers the server
        // call made before it.
        waitFor(screen::isFinishing);
        assertEquals("退出登录成功", toast());
        // After logout UserAccountDao.isCanWhere is false, and the server answers 401 to a second
        // logout for the same uid.
        assertFalse(UserAccountDao.isCanWhere());
        assertEquals(401, call("/api/logout", "jcnuserid", uid).get("errcode").getAsInt());
        // The own page it was opened from closes as well.
        shadowOf(page).receiveResult(opened, shadowOf(screen).getResultCode(), null);
        assertTrue(page.isFinishing());
    }
}
