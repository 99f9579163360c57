package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.config.PullEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.setting.patternlock.AppConfirmPatternAcitivity;
import cn.j.guang.ui.activity.setting.patternlock.PatternLockHelper;
import cn.j.guang.ui.dialog.AppInnerNotifyDialog;
import testutil.ApiTestBase;

/** A4: the services every screen gets from BaseActivity, seen on the main screen. */
public class BaseActivityTest extends ApiTestBase {

    static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsMyGateNoticeAndPatternLock() {
        UserAccountDao.deleteAll();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.findViewById(R.id.rdo_tab_shiyi).performClick();
        assertEquals(DressingMenuActivity.class.getName(), next(main));
        main.findViewById(R.id.rdo_tab_my).performClick();
        assertEquals(MyLoginActivity.class.getName(), next(main));
        UserAccountDao.save("42", "nick", "", "");
        main.findViewById(R.id.rdo_tab_my).performClick();
        assertEquals(MyInfoCenterActivity.class.getName(), next(main));

        PullEntity.PullShowContent notice = new PullEntity.PullShowContent();
        notice.title = "Hello";
        notice.content = "A notice";
        main.sendBroadcast(new Intent("action_pull_service_hers").putExtra("pull_show_content", notice));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppInnerNotifyDialog && dialog.isShowing());

        PatternLockHelper.saveLock(main, "1235");
        DailyNew.setFromBackground(true);
        controller.pause().stop().restart().start().resume();
        assertEquals(AppConfirmPatternAcitivity.class.getName(), next(main));
    }

    @Test
    public void channelCheckExitsOnAChannelNotOfficial() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseActivity.resetAppRunningState(main);
        assertFalse(main.isFinishing());

        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "somestore");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.metaData = metaData;
        PrefUtil.put("app_running", true);
        BaseActivity.resetAppRunningState(main);
        assertTrue(main.isFinishing());
        assertFalse(PrefUtil.get("app_running", true));
    }
}
