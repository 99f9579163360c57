package start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.j.guang.R;
import cn.j.guang.ui.activity.setting.patternlock.AppConfirmPatternAcitivity;
import cn.j.guang.ui.activity.setting.patternlock.AppSetPatternActivity;
import cn.j.guang.ui.activity.setting.patternlock.PatternLockHelper;
import testutil.ApiTestBase;

/** The pattern lock refuses a short or unconfirmed pattern, and a wrong one doesn't unlock. */
public class PatternLockTest extends ApiTestBase {

    /** Taps the cells of pattern, then OK. */
    static void enter(Activity activity, String pattern) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.pattern_lock_grid);
        for (char c : pattern.toCharArray()) {
            int n = c - '1';
            ((ViewGroup) grid.getChildAt(n / 3)).getChildAt(n % 3).performClick();
        }
        activity.findViewById(R.id.pattern_lock_ok).performClick();
    }

    @Test
    public void setRefusesShortAndMismatchedPatterns() {
        ActivityController<AppSetPatternActivity> controller = Robolectric.buildActivity(AppSetPatternActivity.class).setup();
        AppSetPatternActivity set = controller.get();
        enter(set, "123");
        enter(set, "1235");
        enter(set, "1236");
        assertFalse(PatternLockHelper.isLockEnabled(set));
        enter(set, "1478");
        enter(set, "1478");
        assertTrue(set.isFinishing());
        assertTrue(PatternLockHelper.checkLock(set, "1478"));
        controller.destroy();
    }

    @Test
    public void confirmStaysUntilTheRightPattern() {
        ActivityController<AppConfirmPatternAcitivity> controller = Robolectric.buildActivity(AppConfirmPatternAcitivity.class).setup();
        AppConfirmPatternAcitivity lock = controller.get();
        PatternLockHelper.saveLock(lock, "2587");
        enter(lock, "2589");
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        enter(lock, "2587");
        assertTrue(lock.isFinishing());
        controller.destroy();
    }
}
