package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.setting.PluginSettingActivity;

/** D9: a plugin's options are saved; removing it asks for login and a nickname first, then a confirmation. */
public class PluginSettingTest extends AccountTestBase {

    private static PluginSettingActivity open() throws Exception {
        MenuPluginPluginEntity plugin = new MenuPluginPluginEntity();
        plugin.code = "diary";
        plugin.title = "日记";
        plugin.addedToMine = true;
        Bundle tb = new Bundle();
        tb.putSerializable("bean", plugin);
        Intent intent = new Intent().putExtra("tb", tb);
        PluginSettingActivity screen = Robolectric.buildActivity(PluginSettingActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    private static NotiSetting.FuncSetting option(PluginSettingActivity screen, int position) {
        return (NotiSetting.FuncSetting) ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getItem(position);
    }

    private static String removeStarts(PluginSettingActivity screen) throws Exception {
        click(screen, R.id.plugin_setting_remvefromme);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        return next.getComponent().getClassName();
    }

    @Test
    public void optionsAreSavedAndRemovalNeedsAccountAndConfirmation() throws Exception {
        assertEquals(MyLoginActivity.class.getName(), removeStarts(open()));
        String uid = register(unique("rosa"), "pw");
        logIn(uid, "");
        assertEquals(MyProfileEditActivity.class.getName(), removeStarts(open()));

        logIn(uid, "Rosa");
        PluginSettingActivity screen = open();
        assertEquals(2, ((ListView) screen.findViewById(R.id.noti_setting_listview)).getAdapter().getCount());
        ListView list = (ListView) screen.findViewById(R.id.noti_setting_listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.noti_setting_item_toggle).performClick();
        waitFor(() -> option(screen, 0).status == 0);
        assertEquals(0, option(open(), 0).status);
        assertEquals(1, option(open(), 1).status);

        click(screen, R.id.plugin_setting_remvefromme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
