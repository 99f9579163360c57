package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.j.guang.R;
import cn.j.guang.ui.activity.setting.MyChangePWDActivity;

/** D3: change the password; a mismatched confirmation and a wrong old password are refused. */
public class ChangePwdTest extends AccountTestBase {

    private static void fill(MyChangePWDActivity screen, String old, String pwd, String confirm) {
        type(screen, R.id.edt_my_profile_pwdold, old);
        type(screen, R.id.edt_my_profile_pwdnew, pwd);
        type(screen, R.id.edt_my_profile_pwdnew2, confirm);
        click(screen, R.id.btn_profile_pwd_conform);
    }

    private static int login(String name, String password) throws Exception {
        return call("/api/login", "userName", name, "password", password).get("errcode").getAsInt();
    }

    @Test
    public void changesPassword() throws Exception {
        String name = unique("gina");
        logIn(register(name, "old"), "Gina");
        register(unique("hank"), "old");
        MyChangePWDActivity screen = Robolectric.buildActivity(MyChangePWDActivity.class).setup().get();

        fill(screen, "old", "new1", "new2");
        assertEquals("两次输入的密码不一致", toast());
        fill(screen, "bad", "new1", "new1");
        waitFor(() -> "原密码错误".equals(toast()));
        assertEquals("原密码错误", toast());
        assertEquals(0, login(name, "old"));

        fill(screen, "old", "new1", "new1");
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals("密码修改成功", toast());
        assertEquals(0, login(name, "new1"));
        assertEquals(2, login(name, "old"));
    }
}
