/*
 * Builds test data through the server's own endpoints and opens the post page the way the app
 * does. Accounts, groups, posts and signed replies all come from calls to the test server. logIn
 * only writes the local account, so that later screens act as that user. open routes a detail_post
 * link through SchemeActivity, and the view helpers lay views out at phone size so that lists and
 * menus create rows to find and tap.
 */
package post;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.image.guang.utils.ChecksumUtils;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.view.FloatPullToRefreshListView;
import testutil.ApiTestBase;

/** Accounts, a group and a post made through the server's own endpoints; the post page opened. */
public abstract class PostTestBase extends ApiTestBase {

    /** Registers an account with a nickname on the server; returns its id. */
    protected static String account(String name) throws Exception {
        // System.nanoTime makes each user name unique across tests, while the nickname set next is
        // the plain name.
        String uid = call("/api/register", "userName", name + System.nanoTime(), "password", "pw", "jcnappid", "dev1")
                .getAsJsonObject("data").get("uid").getAsString();
        call("/api/modifyNickName", "jcnappid", "dev1", "jcnuserid", uid, "nickName", name);
        return uid;
    }

    /** Logs the app in as uid, as the login presenter does after a successful login. */
    protected static void logIn(String uid, String name) {
        // Only local state is written, the saved account and the member id preference; nothing is
        // sent to the server.
        UserAccountDao.save(uid, name, "", "");
        PrefUtil.put("Member-jcnuserid", uid);
    }

    protected static String group() throws Exception {
        // A fresh title on each call, so each test gets its own group.
        return call("/api/admin/addGroup", "title", "group" + System.nanoTime()).get("id").getAsString();
    }

    protected static String post(String uid, String groupId, String text, String... extra) throws Exception {
        // The form is a run of key, value pairs. The eight base entries come first, and extra must
        // add whole pairs; for example, "postType", "2" makes a form of ten.
        String[] form = new String[8 + extra.length];
        String[] base = {"jcnappid", "dev1", "jcnuserid", uid, "groupId", groupId, "text", text};
        System.arraycopy(base, 0, form, 0, 8);
        System.arraycopy(extra, 0, form, 8, extra.length);
        return call("/api/addPost", form).getAsJsonObject("data").get("id").getAsString();
    }

    /** A reply sent as the app signs it. */
    protected static JsonObject reply(String uid, String groupId, String postId, String text) throws Exception {
        // The vkey is a checksum over app id, user, group, root post, parent 0, sign-in flag 0 and
        // content, in that order, the same values the request sends.
        int vkey = ChecksumUtils.checksum("dev1" + uid + groupId + postId + "0" + "0" + text);
        return call("/api/replyPost?jcnappid=dev1&jcnuserid=" + uid + "&rootId=" + postId + "&groupId=" + groupId
                + "&parentId=0&isSignin=0&vkey=" + vkey, "content", text, "picUrl", "");
    }

    /** The post page as the feed opens an item: its detail_post link, routed by SchemeActivity. */
    public static ActivityController<GroupDetailActivity> open(String postId) {
        // request_from marks the link as one opened from the stream.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("guang://detail_post?postId=" + postId))
                .putExtra("request_from", "stream");
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        // setup creates, starts and resumes the page; the controller is returned so tests can
        // pause, stop and destroy it.
        return Robolectric.buildActivity(GroupDetailActivity.class, shadowOf(scheme).getNextStartedActivity()).setup();
    }

    /** The "more" menu's entry with the given title, the menu opened and laid out. */
    protected static View menuEntry(GroupDetailActivity activity, String title) {
        // Each call taps the more button to open the menu, then lays the menu out so that the
        // RecyclerView has entry views.
        activity.findViewById(R.id.more_button_activity_group_detail).performClick();
        layOut(activity.findViewById(R.id.more_view));
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            ViewGroup entry = (ViewGroup) menu.getChildAt(i);
            // Child 1 of each entry is its title; contentEquals compares it with the CharSequence
            // as text.
            if (title.contentEquals(((TextView) entry.getChildAt(1)).getText())) {
                return entry;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * Measures exactly 1080 by 1920 and lays out at that size, which gives lists and recycler
     * views their child rows.
     */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A reply's row as the post page's list binds it. */
    public static View row(GroupDetailActivity activity, Object item) {
        ListView list = ((FloatPullToRefreshListView) activity.findViewById(R.id.list_view_activity_group_detail))
                .getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by identity, not by equals; getView with a null convert view
            // returns a newly bound row, not the one on screen.
            if (list.getItemAtPosition(i) == item) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + item);
    }

    protected static String lastToast() {
        // Returns null when no toast has been shown yet, so waits that compare it with a string
        // keep polling.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
