/*
 * Opens the profile editor that a first login from the "My" tab goes on to, on a device where
 * another account with a nickname is already registered. One test sets the nickname, which needs
 * the terms accepted and a name not in use; one links the account listed for the device; one logs
 * out. open registers both accounts with the device id saved under "Member-miei", so the editor
 * can list the other one.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;

/** D4: the profile editor after a first login from the "My" tab: nickname with the terms, linking a listed account, logout. */
public class ProfileEditTest extends AccountTestBase {

    /** A new account logs in from the "My" tab on a device where another named account exists; the editor it goes on to. */
    private static MyProfileEditActivity open(String otherNick) throws Exception {
        // The device id the app saved; registering with it puts both accounts on this device.
        String device = PrefUtil.get("Member-miei", "");
        // This account has a nickname, so it is the one the editor lists and whose name it can
        // take.
        String other = register(unique("ivy"), "pw", device);
        setNick(other, otherNick);
        String name = unique("jack");
        // The account that logs in has no nickname, so the login goes on to the editor.
        register(name, "pw", device);
        MyLoginActivity login = LoginTest.openFromMyTab();
        LoginTest.login(login, name, "pw");
        waitFor(login::isFinishing);
        // The editor is built from the intent the login screen started, as the app would start it.
        return Robolectric.buildActivity(MyProfileEditActivity.class, nextStarted(login)).setup().get();
    }

    @Test
    public void setsNicknameOnlyWithTheTermsAccepted() throws Exception {
        String takenNick = unique("Ivy");
        MyProfileEditActivity edit = open(takenNick);
        // The nickname is checked first, before the terms box.
        click(edit, R.id.my_profile_btn_done);
        assertEquals("昵称不能为空", toast());
        // This click leaves the box unticked, as the toast after the next save shows.
        click(edit, R.id.cb_terms_and_conditions);
        type(edit, R.id.edt_my_profileedit_nickname, "Jack");
        click(edit, R.id.my_profile_btn_done);
        assertEquals("请先阅读并同意用户协议", toast());
        // Reading the agreement, which the server serves, ticks the box.
        click(edit, R.id.tv_terms_and_conditions);
        assertTrue(((CheckBox) edit.findViewById(R.id.cb_terms_and_conditions)).isChecked());
        // The agreement's address is passed in an extra, and a 200 reply shows the server serves
        // it.
        String terms = nextStarted(edit).getStringExtra("tsweburl");
        assertEquals(200, ((HttpURLConnection) new URL(terms).openConnection()).getResponseCode());
        // The other account's nickname is refused once the terms are accepted.
        type(edit, R.id.edt_my_profileedit_nickname, takenNick);
        click(edit, R.id.my_profile_btn_done);
        waitFor(() -> "昵称已被使用".equals(toast()));
        assertEquals("昵称已被使用", toast());
        // A refused nickname is not stored.
        assertFalse(UserAccountDao.isHaveNick());

        String nick = unique("Jack");
        type(edit, R.id.edt_my_profileedit_nickname, nick);
        click(edit, R.id.my_profile_btn_done);
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals(nick, UserAccountDao.getUserNickname());
    }

    @Test
    public void linksTheListedAccount() throws Exception {
        String otherNick = unique("Ivy");
        MyProfileEditActivity edit = open(otherNick);
        // The section for accounts on this device is shown, with exactly the one other account.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.my_profile_layout_mx_acc).getVisibility());
        assertEquals(1, ((GridView) edit.findViewById(R.id.my_profile_view_meixin_account)).getAdapter().getCount());
        // Linking the listed account adopts its nickname locally and closes the editor.
        click(edit, R.id.btn_profile_confirm);
        waitFor(edit::isFinishing);
        assertEquals("关联成功！", toast());
        assertEquals(otherNick, UserAccountDao.getUserNickname());
    }

    @Test
    public void logsOut() throws Exception {
        MyProfileEditActivity edit = open(unique("Ivy"));
        // Logging out removes the local account.
        click(edit, R.id.btn_profile_loginout);
        waitFor(edit::isFinishing);
        assertEquals("退出登录成功", toast());
        assertFalse(UserAccountDao.isCanWhere());
    }
}
