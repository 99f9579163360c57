/*
 * Sets up test data through the HTTP endpoints of the server that ApiTestBase provides, and reads
 * lists and started activities back from Robolectric. Every helper goes through request, which
 * sends a form POST or a plain GET and parses the reply as JSON. The creation helpers return the
 * ids the server assigns, and tests pass those ids on to post, follow and login. login writes only
 * local state, so an account must exist on the server before its id is used.
 */
package groups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import testutil.ApiTestBase;

/** Data set up through the API replacement's own endpoints, and the login the app keeps. */
abstract class GroupsTestBase extends ApiTestBase {

    /**
     * A null form leaves the connection as a GET, and setDoOutput turns it into a POST; an error
     * status makes getInputStream throw, failing the test.
     */
    static JSONObject request(String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + pathAndQuery).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A registered account with a nickname; returns its id. */
    static String user(String nick) throws Exception {
        // The nanoTime suffix keeps registration names unique when a test asks for the same
        // nickname twice.
        String name = nick + System.nanoTime();
        String uid = request("/api/register", "userName=" + enc(name) + "&password=pw").getJSONObject("data").getString("uid");
        // The nickname becomes nick plus uid, which is why tests expect for example "author"
        // followed by the author's id.
        request("/api/modifyNickName?jcnuserid=" + uid, "nickName=" + enc(nick + uid));
        return uid;
    }

    static String plaza(String title) throws Exception {
        return request("/api/admin/addPlaza?title=" + enc(title), null).getString("id");
    }

    static String group(String plazaId, String title) throws Exception {
        return request("/api/admin/addGroup?plazaId=" + plazaId + "&title=" + enc(title), null).getString("id");
    }

    /** A post sent as the editor sends it. */
    static long post(String uid, String groupId, String text) throws Exception {
        return request("/api/addPost?jcnuserid=" + uid + "&groupId=" + groupId,
                "postType=0&content=" + enc(text) + "&text=" + enc(text)).getJSONObject("data").getLong("id");
    }

    static void follow(String uid, int type, Object objectId) throws Exception {
        // objectId is an Object, so group and user ids (Strings) and post ids (longs) go into the
        // query through concatenation alike.
        request("/api/attentionOn?jcnuserid=" + uid + "&type=" + type + "&objectId=" + objectId, null);
    }

    /** What the login screen keeps for a logged-in account. */
    static void login(String uid) {
        UserAccountDao.save(uid, "nick" + uid, "", "guang");
        PrefUtil.put("Member-jcnuserid", uid);
    }

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Counts only data rows: for example, an adapter count of 12 with one header and one
        // footer gives 10.
        return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
