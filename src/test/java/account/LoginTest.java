/*
 * Logs in on the screen that the main screen's "My" tab starts, typing a name and password against
 * accounts the test registered. openFromMyTab and login are shared with the register and profile
 * tests. One test runs through an empty, a wrong and an unavailable QQ login before the right
 * password; the other logs in an account that has no nickname and follows it to the profile
 * editor.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;

/** D1: log in from the "My" tab; empty and wrong passwords are refused; a new account goes on to profile edit. */
public class LoginTest extends AccountTestBase {

    /** The login screen as the "My" tab of the main screen opens it. */
    static MyLoginActivity openFromMyTab() {
        // setup takes the activity through create, start and resume, so the tab row exists before
        // it is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rdo_tab_my);
        // Tapping the tab may start other activities for result first; they are skipped until the
        // login screen's intent comes up, and that intent is reused so the screen gets the extras
        // the tab gave it.
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!MyLoginActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(MyLoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields before each tap, so every attempt replaces the last one.
     */
    static void login(MyLoginActivity login, String name, String password) {
        type(login, R.id.edt_my_login_username, name);
        type(login, R.id.edt_my_login_pwd, password);
        click(login, R.id.btn_my_login_login);
    }

    @Test
    public void logsInWithNameAndPasswordOnly() throws Exception {
        String name = unique("bob");
        String uid = register(name, "secret");
        setNick(uid, unique("Bob"));
        register(unique("carol"), "other");
        MyLoginActivity login = openFromMyTab();

        // An empty password is refused on the screen with no request sent.
        login(login, name, "");
        assertEquals("请输入密码", toast());
        login(login, name, "wrong");
        waitFor(() -> "密码错误".equals(toast()));
        assertEquals("密码错误", toast());
        // A failed login stores no account locally.
        assertFalse(UserAccountDao.isCanWhere());

        // The QQ button gives a toast beginning "not signed in" and logs nothing in.
        click(login, R.id.btn_my_login_loginfromqq);
        assertTrue(toast().startsWith("not signed in"));

        login(login, name, "secret");
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());
        // The tab started the screen for result, and RESULT_OK is how it learns of the login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(uid, UserAccountDao.getUserId());
        // The nickname set earlier is copied into the local account on login.
        assertTrue(UserAccountDao.getUserNickname().startsWith("Bob"));
    }

    @Test
    public void newAccountGoesOnToProfileEdit() throws Exception {
        String name = unique("dora");
        // Registered with no nickname, so the login goes on to the editor.
        register(name, "pw");
        MyLoginActivity login = openFromMyTab();
        login(login, name, "pw");
        waitFor(login::isFinishing);
        // The editor is the next activity the login screen starts, and it is started after the
        // login is saved locally.
        Intent next = nextStarted(login);
        assertNotNull(next);
        assertEquals(MyProfileEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserAccountDao.isCanWhere());
        // The account is saved but without a nickname, which is what sends it to the editor.
        assertFalse(UserAccountDao.isHaveNick());
    }
}
