package account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import testutil.ApiTestBase;

/** Accounts made through the server's own endpoints, and small screen helpers. */
public abstract class AccountTestBase extends ApiTestBase {

    /** The local database outlives a test (DbHelper keeps it open): each test starts logged out. */
    @Before
    public void loggedOut() {
        UserAccountDao.deleteAll();
    }

    /** A user name no other test uses. */
    protected static String unique(String name) {
        return name + System.nanoTime();
    }

    /** Registers name/password from device dev1; returns the new id. */
    protected static String register(String name, String password) throws Exception {
        return register(name, password, "dev1");
    }

    protected static String register(String name, String password, String device) throws Exception {
        return call("/api/register", "userName", name, "password", password, "jcnappid", device)
                .getAsJsonObject("data").get("uid").getAsString();
    }

    protected static void setNick(String uid, String nick) throws Exception {
        call("/api/modifyNickName", "jcnuserid", uid, "nickName", nick);
    }

    /** The app's local state after a login, as LoginPresenter leaves it. */
    protected static void logIn(String uid, String nick) {
        UserAccountDao.save(uid, nick, "", "HERS");
        PrefUtil.put("Member-jcnuserid", uid);
    }

    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps row position of a list, through the row view its adapter makes. */
    protected static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        adapter.getView(position, null, list).performClick();
    }

    /** A view inside row position of a list, as its adapter makes it. */
    protected static View rowView(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
