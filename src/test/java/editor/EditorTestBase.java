package editor;

import android.widget.Toast;

import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import testutil.ApiTestBase;

/** A logged-in account and a group on the API replacement, and plain calls to it. */
public abstract class EditorTestBase extends ApiTestBase {

    /** Registers name on the server and logs the app in as it (id, nickname). */
    protected String login(String name) throws Exception {
        JsonObject answer = call("/api/register", "userName", name + System.nanoTime(), "password", "pw", "jcnappid", "dev1");
        String uid = answer.getAsJsonObject("data").get("uid").getAsString();
        server.store.users.get(uid).put("nickName", name);
        UserAccountDao.save(uid, name, "", "");
        PrefUtil.put("Member-jcnuserid", uid);
        return uid;
    }

    /** A group as the group area keeps it. */
    protected String addGroup(String title) {
        String id = String.valueOf(server.store.nextId());
        Map<String, Object> group = new java.util.LinkedHashMap<>();
        group.put("id", id);
        group.put("title", title);
        group.put("kind", 0);
        server.store.groups.put(id, group);
        return id;
    }

    /** A form POST to the server; the answer as JSON. */

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }

    protected static ArrayList<String> list(String... items) {
        ArrayList<String> list = new ArrayList<>();
        java.util.Collections.addAll(list, items);
        return list;
    }
}
