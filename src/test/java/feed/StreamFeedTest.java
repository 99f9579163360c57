/*
 * These tests drive the app's main screen under Robolectric against a local HTTP server, seeding
 * an author, a group and posts through the server's own form endpoints before the screen starts.
 * Each test adds data with call or addPost, builds MainActivity with startApp, waits through
 * waitFor until the fragment's rows change, then acts on views (pull, footer button, row clicks,
 * dialog buttons) and checks rows, view visibility or the intents started. The author method runs
 * before every test, and startApp must run before rows(), refreshView() or tagBar(), since those
 * read the fragment it sets. One test changes server.store directly, locking on it as it does.
 */
package feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.stream.HomeListSnsItemEntity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.activity.main.fragment.StreamFragment;
import cn.j.guang.ui.activity.setting.TagOptionsActivity;
import start.StartTest;
import testutil.ApiTestBase;

/** A2: the home feed shows the server's posts; pull to refresh, load more, open a post, empty state, banner, dislike, follow from the recommended row and its 换一换, the tag bar. */
public class StreamFeedTest extends ApiTestBase {

    /**
     * Null until startApp runs; each test starts its own screen, and the helpers below read both
     * through these fields.
     */
    private MainActivity activity;
    private StreamFragment fragment;

    /**
     * Set again before each test, so every test posts as a newly registered author into a new
     * group.
     */
    private String userId;
    private String groupId;

    /**
     * The user name carries System.nanoTime(), so registering once per test never repeats a name
     * already on the server.
     */
    @Before
    public void author() throws Exception {
        // An author and a group to post in, made through the server's own endpoints.
        userId = call("/api/register", "userName=feedauthor" + System.nanoTime() + "&password=pw")
                .getAsJsonObject("data").get("uid").getAsString();
        groupId = call("/api/admin/addGroup", "title=feedgroup").get("id").getAsString();
    }

    /**
     * POSTs the form string as the UTF-8 request body; the caller must URL-encode any values, as
     * addPost does. The response body is parsed as a JSON object, so a non-object answer fails in
     * getAsJsonObject, and an error status fails in getInputStream.
     */
    private static JsonObject call(String path, String form) throws Exception {
        // server.url() supplies the base, and path may carry its own query string, which addPost
        // uses.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The whole body is read before parsing, and the connection is not reused.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Sends a post the way the editor does (PostSettings: /api/addPost with its form). */
    private long addPost(String text) throws Exception {
        // The text is encoded once and sent as both content and text. The ids go in the query
        // string and the rest of the form in the body.
        String t = URLEncoder.encode(text, "UTF-8");
        JsonObject answer = call("/api/addPost?jcnuserid=" + userId + "&groupId=" + groupId,
                "postType=0&content=" + t + "&text=" + t + "&picUrl=&voteOptions=&links=");
        // The id comes back as a number, so tests compare it with String.valueOf against the rows'
        // string itemId.
        return answer.getAsJsonObject("data").get("id").getAsLong();
    }

    /** The main screen, on a touch screen (so the feed's list keeps its pull header in view). */
    private void startApp() {
        // Touch mode is set before the activity is built, so the list starts in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast relies on the main container holding the feed fragment right after setup.
        fragment = (StreamFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private List<HomeListSnsItemEntity> rows() {
        // The fragment's own list is returned and not a copy, so each waitFor lambda that calls
        // rows() sees the latest load.
        return fragment.getItems();
    }

    /** The post rows' ids (a recommended-groups row has none). */
    private List<String> postIds() {
        // A row without an itemId is skipped, so counts and duplicate checks here cover posts
        // only.
        return rows().stream().filter(r -> r.itemId != null).map(r -> r.itemId).collect(Collectors.toList());
    }

    private PullToRefreshListView refreshView() {
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.activity_home_timeline_listview);
    }

    /** Pulls the feed down past its header and lets go, as a finger does. */
    private void pull() {
        pullDown(refreshView());
    }

    @Test
    public void postsOnServerShowAsRows_refresh_loadMore() throws Exception {
        // Eleven posts are more than one page of ten, and the last one sent is expected first.
        for (int i = 1; i <= 11; i++) {
            addPost("feed post number " + i);
        }
        startApp();
        // The check is at least ten, not exactly ten, because rows() also counts non-post rows
        // such as a recommended row.
        waitFor(() -> rows().size() >= 10);
        assertTrue(rows().size() >= 10);
        assertEquals("feed post number 11", rows().get(0).content);
        ListView list = refreshView().getRefreshableView();
        // The adapter puts header views first, so position getHeaderViewsCount() is the first data
        // row, built here to read its text.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("feed post number 11", ((TextView) first.findViewById(R.id.stream_item_content)).getText().toString());

        // Pull to refresh brings a post sent meanwhile to the top.
        long newId = addPost("feed post sent later");
        pull();
        // This waits until the refreshed top row is the new post, compared by its string id.
        waitFor(() -> !rows().isEmpty() && String.valueOf(newId).equals(rows().get(0).itemId));
        assertEquals("feed post sent later", rows().get(0).content);

        // Load more: the footer's button fetches the next page after the ten shown, in the pulled
        // page's window: a post sent since shifts no row into it twice.
        Thread.sleep(1100); // the load windows are in whole seconds
        // Sent after the pulled page and before load more, it would shift every older post by one
        // if the next page were counted from now.
        addPost("feed post sent meanwhile");
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the adapter's last position, and its button starts the next page.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.layout_refresh_click_to_add_more).performClick();
        waitFor(() -> postIds().size() > 10);
        assertTrue(postIds().size() > 10);
        // The size of the distinct id stream equals the full size only when no id repeats. On
        // failure the message prints the ids.
        assertEquals(postIds().toString(), postIds().size(), postIds().stream().distinct().count());
        // The tag bar (no tags chosen yet) stays.
        assertEquals(View.VISIBLE, tagBar().getVisibility());
    }

    @Test
    public void tappedRowOpensItsPostThroughItsLink() throws Exception {
        addPost("feed post to open");
        startApp();
        waitFor(() -> !rows().isEmpty());
        ListView list = refreshView().getRefreshableView();
        // Clicking the first data row starts a link for a result, which SchemeActivity then turns
        // into the post screen.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent link = shadowOf(activity).getNextStartedActivityForResult().intent;
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        GroupDetailActivity post = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(scheme).getNextStartedActivity()).setup().get();
        waitFor(() -> !post.items.isEmpty());
        assertEquals("feed post to open", post.items.get(0).contentWithoutPics);
    }

    @Test
    public void failedLoadShowsEmptyState_andTapRetries() throws Exception {
        addPost("post behind a failed load");
        // The working base URL is kept so the retry can restore it.
        String good = AppConfig.baseUrl;
        // Port 0 gets a free port, and the socket closes when the block ends, so the URL points to
        // a port that refuses connections and every load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        startApp();
        View empty = fragment.getView().findViewById(R.id.activity_home_timeline_nohave);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(rows().isEmpty());

        // The base URL is restored before the tap, so the retry reaches the server.
        AppConfig.baseUrl = good;
        empty.performClick();
        waitFor(() -> !rows().isEmpty());
        assertEquals("post behind a failed load", rows().get(0).content);
        assertEquals(View.VISIBLE, refreshView().getVisibility());
    }

    @Test
    public void emptyFirstPageShowsTheNoDataTip() throws Exception {
        // The posts are copied and cleared while holding the server.store lock, so code that also
        // locks on it sees either all or none of them.
        List<Map<String, Object>> kept;
        synchronized (server.store) {
            kept = new ArrayList<>(server.store.posts);
            server.store.posts.clear();
        }
        try {
            startApp();
            View empty = fragment.getView().findViewById(R.id.activity_home_timeline_nohave);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.activity_home_timeline_nohave_text).getVisibility());
        } finally {
            synchronized (server.store) {
                // The kept posts go back at index 0, ahead of anything added during the test, in
                // their former order.
                server.store.posts.addAll(0, kept);
            }
        }
    }

    @Test
    public void bannerCountsPostsNewerThanLastLoad() throws Exception {
        addPost("an older post");
        startApp();
        waitFor(() -> !rows().isEmpty());
        TextView banner = (TextView) fragment.getView().findViewById(R.id.home_title_show_update_num);

        // The two new posts fall in a later second than the first load, so the banner counts
        // exactly these two.
        Thread.sleep(1100); // the load windows are in whole seconds
        addPost("new one");
        addPost("new two");
        pull();
        waitFor(() -> !rows().isEmpty() && "new two".equals(rows().get(0).content));
        // The banner holds the count 2 followed by fixed text.
        assertEquals("2 \u4e2a\u65b0\u8bdd\u9898", banner.getText().toString());
    }

    @Test
    public void dislikeWithReasonRemovesTheRow() throws Exception {
        // Ten posts come after it, so this oldest post is only reached through load more.
        long kept = addPost("a post to keep");
        for (int i = 1; i <= 9; i++) {
            addPost("a later post " + i);
        }
        // Sent last, it heads the first page, which the next wait checks.
        long id = addPost("a post to dislike");
        startApp();
        waitFor(() -> !rows().isEmpty() && String.valueOf(id).equals(rows().get(0).itemId));
        ListView list = refreshView().getRefreshableView();
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.stream_item_close).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first reason in the list is picked before the positive button confirms the dislike.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the disliked post no longer heads the rows, or no rows are left at
        // all.
        waitFor(() -> rows().isEmpty() || !String.valueOf(id).equals(rows().get(0).itemId));
        assertFalse(rows().stream().anyMatch(r -> String.valueOf(id).equals(r.itemId)));
        // Load more still reaches the oldest post: the removed row keeps its place in the window.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Load more is clicked from the footer at the adapter's last position, as in the first
        // test.
        adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.layout_refresh_click_to_add_more).performClick();
        waitFor(() -> postIds().contains(String.valueOf(kept)));
        assertTrue(postIds().toString(), postIds().contains(String.valueOf(kept)));

        // The server keeps it out of this viewer's feed.
        pull();
        waitFor(() -> !rows().isEmpty());
        assertFalse(rows().stream().anyMatch(r -> String.valueOf(id).equals(r.itemId)));
    }

    /** The follow button of the index-th entry of a recommended row. */
    private static View followButton(View recommendRow, int index) {
        // A row's first child holds its entries. Only RelativeLayout children count as entries, so
        // n starts at -1 and the pre-increment makes the first entry index 0.
        ViewGroup lines = (ViewGroup) ((ViewGroup) recommendRow).getChildAt(0);
        for (int i = 0, n = -1; i < lines.getChildCount(); i++) {
            if (lines.getChildAt(i) instanceof RelativeLayout && ++n == index) {
                return lines.getChildAt(i).findViewById(R.id.recommend_group_attention_button);
            }
        }
        // This is reached when the row has no more than index entries, and the caller would then
        // fail on the null.
        return null;
    }

    private HomeListSnsItemEntity recommended() {
        // The first row with displayItemStyle above zero is taken as the recommended row, and null
        // while none has loaded.
        return rows().stream().filter(r -> r.displayItemStyle > 0).findFirst().orElse(null);
    }

    @Test
    public void recommendedRowFollowsAGroupAndAUser_afterLogin() throws Exception {
        addPost("a post beside the recommendations");
        // Stored accounts are removed first, so the follow tap below leads to the login screen.
        UserAccountDao.deleteAll();
        startApp();
        waitFor(() -> recommended() != null);
        ListView list = refreshView().getRefreshableView();
        HomeListSnsItemEntity loggedOut = recommended();
        // The row's adapter position is the header count plus its index among the rows.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + rows().indexOf(loggedOut), null, list);
        followButton(view, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyLoginActivity.class.getName(), intent.getComponent().getClassName());

        // Log in there and come back: the feed loads again, for the viewer.
        String name = "feedviewer" + System.nanoTime();
        String viewer = call("/api/register", "userName=" + name + "&password=pw").getAsJsonObject("data").get("uid").getAsString();
        // The nickname is set to the same name that the login form then enters.
        call("/api/modifyNickName", "jcnuserid=" + viewer + "&nickName=" + name);
        MyLoginActivity login = Robolectric.buildActivity(MyLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edt_my_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.edt_my_login_pwd)).setText("pw");
        login.findViewById(R.id.btn_my_login_login).performClick();
        waitFor(login::isFinishing);
        // The login screen's result is handed back to the main screen as the answer to the intent
        // it started.
        shadowOf(activity).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The comparison is by identity, so the wait ends only when a new recommended row object
        // replaces the logged-out one.
        waitFor(() -> recommended() != null && recommended() != loggedOut);

        HomeListSnsItemEntity row = recommended();
        List<StreamFavoriteItem> offered = row.getFavitemList();
        // The first entry with subTypeId 1 and the first with subTypeId 2 are located, and get()
        // throws if the row offers either kind none of the time.
        int group = offered.indexOf(offered.stream().filter(i -> i.subTypeId == 1).findFirst().get());
        int user = offered.indexOf(offered.stream().filter(i -> i.subTypeId == 2).findFirst().get());
        view = list.getAdapter().getView(list.getHeaderViewsCount() + rows().indexOf(row), null, list);
        followButton(view, group).performClick();
        // The wait reads the entry inside the list captured before the tap, so it relies on the
        // follow marking that same object.
        waitFor(() -> offered.get(group).attentioned);
        followButton(view, user).performClick();
        waitFor(() -> offered.get(user).attentioned);
        assertTrue(offered.get(group).attentioned && offered.get(user).attentioned);
        // 换一换 brings the row another set.
        view.findViewById(R.id.recommend_group_change_txtview).performClick();
        // Again by identity: the change must put a new list on the row, not refill the old one.
        waitFor(() -> row.getFavitemList() != offered);
        assertTrue(row.getFavitemList() != offered && !row.getFavitemList().isEmpty());

        // The followed group and user head the feed from then on.
        pull();
        // The followed strip is looked up inside the list's views and should hold the one group
        // and one user followed above.
        RecyclerView followed = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(() -> followed.getAdapter().getItemCount() == 2);
        assertEquals(2, followed.getAdapter().getItemCount());
    }

    private View tagBar() {
        return fragment.getView().findViewById(R.id.common_timeline_tag_bar);
    }

    @Test
    public void tagBarOpensTheTagChoice_andGoesOnceTagsAreChosen() throws Exception {
        addPost("a post under the tag bar");
        startApp();
        waitFor(() -> tagBar().getVisibility() == View.VISIBLE);
        tagBar().performClick();
        // The tag screen is started for a result, and its intent is reused below to deliver that
        // result.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen is recreated (the device turned) before the tags are chosen.
        TagOptionsActivity tags = Robolectric.buildActivity(TagOptionsActivity.class, intent).setup().recreate().get();
        StartTest.chooseTags(tags);
        // Changed from the feed, the screen hands the feed a result to reload by.
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
        // Only the result code is passed back, with no data intent.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> tagBar().getVisibility() == View.GONE);
        assertEquals(View.GONE, tagBar().getVisibility());
    }

    @Test
    public void tagBarsCloseButton_keepsItAway() throws Exception {
        addPost("a post under the tag bar");
        startApp();
        waitFor(() -> tagBar().getVisibility() == View.VISIBLE);
        // The bar's own close control hides it without opening the tag choice.
        tagBar().findViewById(R.id.common_timeline_nochange).performClick();
        waitFor(() -> tagBar().getVisibility() == View.GONE);
        pull();
        // Checking that a refresh is under way before waiting for its end makes the last check
        // follow a completed reload, not the state before it.
        assertTrue(refreshView().isRefreshing());
        waitFor(() -> !refreshView().isRefreshing());
        assertEquals(View.GONE, tagBar().getVisibility());
    }
}
