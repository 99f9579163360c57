/*
 * Changes the password through the screen opened from settings row 3, filling the three fields and
 * pressing confirm. Each result is checked both by toast and by logging in directly against the
 * server, so a refused attempt must leave the old password working.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import cn.j.guang.R;
import cn.j.guang.ui.activity.setting.MyChangePWDActivity;
import cn.j.guang.ui.activity.setting.MySettingActivity;
import testutil.MyPage;

/** D3: change the password ("My" tab, settings); a mismatched confirmation and a wrong old password are refused. */
public class ChangePwdTest extends AccountTestBase {

    /**
     * Types all three fields before each tap, so every attempt replaces what the one before it
     * left.
     */
    private static void fill(MyChangePWDActivity screen, String old, String pwd, String confirm) {
        type(screen, R.id.edt_my_profile_pwdold, old);
        type(screen, R.id.edt_my_profile_pwdnew, pwd);
        type(screen, R.id.edt_my_profile_pwdnew2, confirm);
        click(screen, R.id.btn_profile_pwd_conform);
    }

    /**
     * Returns the raw errcode: this test expects 0 for a good password and 2 for one that no
     * longer matches.
     */
    private static int login(String name, String password) throws Exception {
        return call("/api/login", "userName", name, "password", password).get("errcode").getAsInt();
    }

    @Test
    public void changesPassword() throws Exception {
        String name = unique("gina");
        logIn(register(name, "old"), "Gina");
        register(unique("hank"), "old");
        MySettingActivity settings = SettingsTest.open();
        clickRow((ListView) settings.findViewById(R.id.lv_setting), 3);
        MyChangePWDActivity screen = MyPage.started(settings);

        // The confirmation differs, so the screen refuses before any request and the toast can be
        // read at once.
        fill(screen, "old", "new1", "new2");
        assertEquals("两次输入的密码不一致", toast());
        fill(screen, "bad", "new1", "new1");
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("原密码错误", toast());
        // A wrong old password must not change the stored one.
        assertEquals(0, login(name, "old"));

        // Only now do all three fields agree and the old password is right, so the screen
        // finishes.
        fill(screen, "old", "new1", "new1");
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("密码修改成功", toast());
        assertEquals(0, login(name, "new1"));
        assertEquals(2, login(name, "old"));
    }
}
