/*
 * Changes the nickname on the editor that settings row 2 opens after asking the server how many
 * changes remain. Blank and unchanged nicknames are refused on the screen; a new one is confirmed
 * through a dialog, saved locally, and lowers the server's count. When no changes remain, the
 * settings row only shows a toast and opens nothing.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.ModifyNickActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;

/** D5: change the nickname from the settings list ("My" tab, settings), with the remaining-changes hint; empty, same and spent changes are refused. */
public class ModifyNickTest extends AccountTestBase {

    /** The settings row "修改昵称" asks the server for the count and opens the editor with it. */
    private static ModifyNickActivity openFromSettings() throws Exception {
        // Row 2 first asks the server for the remaining count, so the editor starts only after
        // that reply, which is why the wait comes before taking the intent.
        MySettingActivity settings = SettingsTest.open();
        ListView list = (ListView) settings.findViewById(R.id.lv_setting);
        clickRow(list, 2);
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent intent = nextStarted(settings);
        return Robolectric.buildActivity(ModifyNickActivity.class, intent).setup().get();
    }

    /**
     * The save control is the text on the right of the title bar.
     */
    private static void save(ModifyNickActivity screen, String nick) {
        type(screen, R.id.nick_et, nick);
        click(screen, R.id.common_title_right_layout_text);
    }

    @Test
    public void changesNicknameWhileChangesRemain() throws Exception {
        String uid = register(unique("kim"), "pw");
        String nick = unique("Kim");
        setNick(uid, nick);
        logIn(uid, nick);
        // Another user exists, so the later count and the name check are tied to Kim's account.
        register(unique("lee"), "pw");

        ModifyNickActivity screen = openFromSettings();
        // One nickname set so far leaves 3 changes, and the hint reads 3.
        assertEquals("还可以修改3次昵称", ((TextView) screen.findViewById(R.id.mod_count_tv)).getText().toString());
        // Spaces only count as empty.
        save(screen, "  ");
        assertEquals("昵称不能为空", toast());
        // The current nickname is refused as already in use.
        save(screen, nick);
        assertEquals("该昵称已被使用", toast());

        String newNick = unique("Kimi");
        save(screen, newNick);
        // Saving a new nickname asks first; this test continues with the dialog's negative button,
        // after which the screen finishes and the name is stored.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(newNick, UserAccountDao.getUserNickname());
        // 3 changes before this save, one spent, 2 left.
        assertEquals(2, call("/api/nickModifyCount", "jcnuserid", uid).getAsJsonObject("data").get("lastCount").getAsInt());
    }

    @Test
    public void spentChangesAreRefused() throws Exception {
        // One set plus three more makes four; after the three that the count allows beyond the
        // first, none remain, so a fifth call answers errcode 4.
        String uid = register(unique("max"), "pw");
        setNick(uid, unique("Max"));
        for (int i = 0; i < 3; i++) {
            setNick(uid, unique("Max"));
        }
        assertEquals(4, call("/api/modifyNickName", "jcnuserid", uid, "nickName", unique("Max")).get("errcode").getAsInt());
        logIn(uid, "Max");
        MySettingActivity settings = SettingsTest.open();
        // With no changes left, row 2 only shows a toast and the editor never starts.
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 2);
        waitFor(() -> "昵称修改次数已用完".equals(toast()));
        assertEquals("昵称修改次数已用完", toast());
    }
}
