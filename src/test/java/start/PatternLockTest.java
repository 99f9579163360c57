/*
 * Walks the privacy settings' lock row, from a fresh login through setting a pattern to being
 * asked for it after the app returns from the background. A return from the background is
 * simulated by TRIM_MEMORY_UI_HIDDEN followed by a full stop-and-resume of the main screen's
 * controller. The set-pattern screen's result is handed back by hand with receiveResult. The
 * privacy screen's pause, stop, restart and resume are therefore called in the order a real return
 * would take.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import account.AccountTestBase;
import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import cn.j.guang.ui.activity.setting.patternlock.AppConfirmPatternAcitivity;
import cn.j.guang.ui.activity.setting.patternlock.AppSetPatternActivity;
import cn.j.guang.ui.activity.setting.patternlock.PatternLockHelper;
import testutil.MyPage;

/**
 * A4/D7: the privacy settings' lock row sets a pattern (a short or unconfirmed one is refused);
 * back from the background the app asks for it, and a wrong one doesn't unlock.
 */
public class PatternLockTest extends AccountTestBase {

    /** Taps the cells of pattern, then OK. */
    static void enter(Activity activity, String pattern) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.pattern_lock_grid);
        for (char c : pattern.toCharArray()) {
            // Digits 1 to 9 map to n 0 to 8, at row n / 3 and column n % 3; for example '8' gives
            // n 7, the middle cell of the bottom row.
            int n = c - '1';
            ((ViewGroup) grid.getChildAt(n / 3)).getChildAt(n % 3).performClick();
        }
        activity.findViewById(R.id.pattern_lock_ok).performClick();
    }

    @Test
    public void setInPrivacySettings_askedBackFromBackground() throws Exception {
        logIn(register(unique("lena"), "pw"), "Lena");
        // With no lock, a trip to the background asks for nothing; the system tells the app its
        // screens have all left the display, later the user comes back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both the trim signal and the restart are needed to count as a return from the
        // background; with no lock set, nothing is started.
        main.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.pause().stop().restart().start().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        MySettingActivity settings = MyPage.entry(R.id.my_infocenter_entry_setting);
        // Row 1 of the settings starts the privacy settings, another MySettingActivity, which is
        // built from that started intent.
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 1);
        ActivityController<MySettingActivity> privacyScreen = Robolectric.buildActivity(MySettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        MySettingActivity privacy = privacyScreen.get();
        ListView rows = (ListView) privacy.findViewById(R.id.lv_setting);
        // Row 3's toggle starts the set-pattern screen for a result.
        rowView(rows, 3, R.id.setting_item_toggle).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(privacy).getNextStartedActivityForResult();
        // The same start also sits in the plain started queue; taking it here leaves the later
        // null check to see only newer starts.
        shadowOf(privacy).getNextStartedActivity();
        // The privacy screen goes behind the set-pattern screen.
        privacyScreen.pause().stop();
        AppSetPatternActivity set = Robolectric.buildActivity(AppSetPatternActivity.class, forResult.intent).setup().get();
        // Three cells are refused as too short; then 1235 is not confirmed by 1236, so no lock is
        // stored.
        enter(set, "123");
        enter(set, "1235");
        enter(set, "1236");
        assertFalse(PatternLockHelper.isLockEnabled(set));
        // After the mismatch, the screen takes a new first entry, and the matching second entry
        // finishes it.
        enter(set, "1478");
        enter(set, "1478");
        assertTrue(set.isFinishing());
        // The set screen's result code is given to the privacy screen before it resumes, after
        // which the toggle row's entity must read 1.
        shadowOf(privacy).receiveResult(forResult.intent, shadowOf(set).getResultCode(), null);
        privacyScreen.restart().start().resume();
        assertEquals(1, ((MenuDetialEntity) rows.getAdapter().getItem(3)).isToggonOn);
        // Back on the settings just after setting it, the app never left: no lock screen.
        assertNull(shadowOf(privacy).getNextStartedActivity());

        main.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        main.pause().stop().restart().start().resume();
        // With a lock stored, the same return now starts the confirm screen.
        Intent asked = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AppConfirmPatternAcitivity.class.getName(), asked.getComponent().getClassName());
        ActivityController<AppConfirmPatternAcitivity> controller = Robolectric.buildActivity(AppConfirmPatternAcitivity.class, asked).setup();
        AppConfirmPatternAcitivity lock = controller.get();
        // A wrong pattern doesn't unlock it, and back doesn't dismiss it; only 1478 finishes the
        // lock screen.
        enter(lock, "1479");
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        enter(lock, "1478");
        assertTrue(lock.isFinishing());
        controller.destroy();
    }
}
