/*
 * Registers from the screen that the login screen's register button opens, after the login screen
 * itself comes from the "My" tab. Mismatched, empty and taken entries are refused; a good one
 * finishes the screen, stores the account locally and lets the server log it in. The test then
 * hands the register screen's result back to the login screen, which goes on to the profile editor
 * and finishes.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.setting.MyProfileEditActivity;
import cn.j.guang.ui.activity.setting.MyRegisterActivity;

/** D2: register from the login screen that the "My" tab opens; a mismatched confirmation and a taken name are refused. */
public class RegisterTest extends AccountTestBase {

    /**
     * Fills all three fields before each tap, so every attempt replaces the last.
     */
    private static void fill(Activity register, String name, String pwd, String confirm) {
        type(register, R.id.edt_my_login_username, name);
        type(register, R.id.edt_my_login_pwd, pwd);
        type(register, R.id.edt_my_login_pwd2, confirm);
        click(register, R.id.btn_my_login_register);
    }

    @Test
    public void registersAndGoesOnToProfileEdit() throws Exception {
        String taken = unique("erin");
        // This name is taken beforehand, so the screen must refuse it.
        register(taken, "pw");
        MyLoginActivity login = LoginTest.openFromMyTab();
        assertTrue(login.findViewById(R.id.btn_my_login_register).isShown());
        click(login, R.id.btn_my_login_register);
        // The register screen is built from the intent the login screen started for result, so the
        // same intent can carry the result back.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        MyRegisterActivity register = Robolectric.buildActivity(MyRegisterActivity.class, intent).setup().get();

        String name = unique("fay");
        // The confirmation differs: refused before any request.
        fill(register, name, "pw1", "pw2");
        assertEquals("两次输入的密码不一致", toast());
        // Both fields empty still match, so the empty-password check answers.
        fill(register, name, "", "");
        assertEquals("请输入密码", toast());
        // The fields agree, so this one goes to the server, which refuses the name.
        fill(register, taken, "pw1", "pw1");
        waitFor(() -> "用户名已被注册".equals(toast()));
        assertEquals("用户名已被注册", toast());
        // A refused registration stores nothing locally.
        assertFalse(UserAccountDao.isCanWhere());

        fill(register, name, "pw1", "pw1");
        waitFor(register::isFinishing);
        assertTrue(register.isFinishing());
        assertTrue(UserAccountDao.isCanWhere());
        // The server accepts a login with the new password, so the account was made there.
        assertEquals(0, call("/api/login", "userName", name, "password", "pw1").get("errcode").getAsInt());

        // The login screen takes the result and goes on to the profile editor.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        Intent next = nextStarted(login);
        assertEquals(MyProfileEditActivity.class.getName(), next.getComponent().getClassName());
        // After starting the editor, the login screen finishes too.
        assertTrue(login.isFinishing());
    }
}
