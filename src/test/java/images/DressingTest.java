package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.j.guang.R;
import cn.j.guang.entity.dressing.ShiyiListEntity;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.entity.dressing.ShiyiListItemEntity;
import cn.j.guang.ui.presenter.dressing.DressingPresenter;
import cn.j.guang.ui.presenter.dressing.callback.DressingListCallback;
import cn.j.guang.ui.activity.SchemeActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.cosplay.DressingTakePhotoActivity;
import cn.j.guang.ui.activity.cosplay.DressingThemeActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.ApiTestBase;

/** F5–F7: the dress-up menu, a theme list, the virtual try-on. */
public class DressingTest extends ApiTestBase {

    /**
     * Calls the test server and parses the UTF-8 body as a JSON object; a reply that is not an
     * object throws. try-with-resources closes the stream even when parsing fails.
     */
    static JsonObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(server.url() + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static Intent viaScheme(String link) {
        SchemeActivity scheme = Robolectric
                .buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return shadowOf(scheme).getNextStartedActivity();
    }

    /** Runs the main looper with the clock moving (animations, delayed messages) until cond holds. */
    static void runUntil(BooleanSupplier cond) throws Exception {
        // Up to 1500 rounds, each of 50 ms looper time and 10 ms real sleep that gives background
        // threads time to work. That allows 75 s of simulated time and at least 15 s of wall time
        // before giving up.
        for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The condition is checked once more so that a timeout fails with a message instead of
        // passing silently.
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /** F5 offline: the first load that can't be made shows the retry screen, not the spinner. */
    @Test
    public void f5OfflineFirstLoadShowsTheRetry() throws Exception {
        // One menu item exists for p9, so an empty screen here can only come from the failed load,
        // not from missing data.
        call("/api/dressingAddMenu?parentId=p9&title=m&url=x");
        Intent intent = viaScheme("guang://dressing_menu?parent_id=p9&title=Dress");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so the finally block can put it back.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        try {
            DressingMenuActivity menu = Robolectric.buildActivity(DressingMenuActivity.class, intent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, menu.findViewById(R.id.layout_common_loaing).getVisibility());
            assertTrue(menu.findViewById(R.id.layout_common_nodata).isShown());
            // A positive height shows the retry view was actually laid out, which visible()
            // allows, rather than only marked visible.
            assertTrue(menu.findViewById(R.id.layout_common_nodata).getHeight() > 0);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /**
     * F5: twelve menu items span a first page of 10 and a second page of 2. Dragging past the
     * grid's end loads the rest, and the title's refresh reloads only the first page. A menu item
     * opens its url as a VIEW intent.
     */
    @Test
    public void f5MenuPagesRefreshesAndOpensATheme() throws Exception {
        for (int i = 0; i < 12; i++) {
            // The item's url is itself a dressing_list link, encoded so that its own & and = stay
            // inside the url parameter.
            call("/api/dressingAddMenu?parentId=p5&title=menu" + i
                    + "&url=" + Uri.encode("guang://dressing_list?menuId=m5&title=t&lockType=1&column=2"));
        }
        Intent intent = viaScheme("guang://dressing_menu?parent_id=p5&title=Dress");
        DressingMenuActivity menu = Robolectric.buildActivity(DressingMenuActivity.class, intent).setup().visible().get();
        GridView grid = (GridView) menu.findViewById(R.id.lv_grid);
        // itemCount counts only menu entries, so any other rows in the grid's adapter don't change
        // the count.
        runUntil(() -> itemCount(grid) == 10);
        // Pulled up to its end, the grid asks for the next page.
        for (int i = 0; i < 3; i++) {
            dragUp(grid);
        }
        runUntil(() -> itemCount(grid) == 12);
        // The title's refresh starts again from the first page.
        menu.findViewById(R.id.common_title_right_layout).performClick();
        // 10 again, not 12: the refresh replaces the list with page one instead of adding to it.
        runUntil(() -> itemCount(grid) == 10);

        // The view is built at the first menu entry's position, skipping any leading rows that are
        // not menu entries.
        View first = grid.getAdapter().getView(firstItem(grid), null, grid);
        first.performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The host is the dressing_list link seeded as each item's url.
        assertEquals("dressing_list", opened.getData().getHost());
    }

    /** A finger slowly pulls the list up and lets go. */
    public static void dragUp(View view) {
        // Every event shares the down time as its gesture start; each event time is read after the
        // looper clock moves on.
        long down = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // Starting low in the view leaves room for the upward drag.
        int y = view.getHeight() * 3 / 4;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px, 50 ms of looper time apart, lift the finger 200 px over about half a
        // second; the up event lands at the same y minus 200.
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    /**
     * Returns the position of the first menu entry, or 0 when the adapter has none.
     */
    static int firstItem(GridView grid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof MenuDetialEntity) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts the adapter's menu entries, ignoring every other kind of row.
     */
    static int itemCount(GridView grid) {
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) instanceof MenuDetialEntity) {
                count++;
            }
        }
        return count;
    }

    /**
     * F6: twelve themes in a one-column list give 10 on the first page and the last 2 once the
     * list reaches its end, followed by an empty third page.
     */
    @Test
    public void f6OneColumnListLoadsTheNextPageAtItsEnd() throws Exception {
        for (int i = 0; i < 12; i++) {
            call("/api/dressingAddTheme?menuId=m6p&title=item" + i);
        }
        DressingThemeActivity theme = Robolectric.buildActivity(DressingThemeActivity.class,
                viaScheme("guang://dressing_list?menuId=m6p&title=Paged&lockType=1&column=1")).setup().get();
        ListView list = (ListView) theme.findViewById(R.id.timeline_list_no_update);
        // The list's adapter includes header and footer rows, so their count is read once, before
        // any load, and added to each expected count.
        int frame = list.getHeaderViewsCount() + list.getFooterViewsCount();
        runUntil(() -> list.getAdapter().getCount() == 10 + frame);
        // Selecting the last row scrolls to the end, which asks for the next page.
        list.setSelection(list.getCount() - 1);
        runUntil(() -> list.getAdapter().getCount() == 12 + frame);
        assertEquals(12 + frame, list.getAdapter().getCount());
        // The empty third page puts the ad view in the footer's place; a reload from the title
        // gives the footer back.
        list.setSelection(list.getCount() - 1);
        runUntil(() -> !hasLoadMoreFooter(list));
        theme.findViewById(R.id.common_title_right_layout).performClick();
        // The reload from the title brings back only the first page of 10.
        runUntil(() -> list.getAdapter().getCount() == 10 + frame);
        assertTrue(hasLoadMoreFooter(list));
    }

    /** A link without lockType and column opens the theme list; an empty menu says so. */
    @Test
    public void f6LinkWithoutLockTypeOrColumnShowsTheEmptyTip() throws Exception {
        // Menu m6e has no themes seeded, and the link gives no lockType or column.
        DressingThemeActivity theme = Robolectric.buildActivity(DressingThemeActivity.class,
                viaScheme("guang://dressing_list?menuId=m6e&title=Empty")).setup().get();
        runUntil(() -> theme.findViewById(R.id.activity_home_timeline_nohave_text).isShown());
    }

    /**
     * Builds only the footer rows, the last getFooterViewsCount positions, and looks in each for
     * the load-more view.
     */
    private static boolean hasLoadMoreFooter(ListView list) {
        for (int i = list.getAdapter().getCount() - list.getFooterViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.layout_refresh_click_to_add_more) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * F6: an open theme starts the try-on with its id. A locked theme starts nothing and offers
     * sharing, and coming back after the share unlocks it.
     */
    @Test
    public void f6ThemeListOpensItemsAndUnlocksByShare() throws Exception {
        long open = call("/api/dressingAddTheme?menuId=m6&title=open").get("id").getAsLong();
        // lock=1 seeds a locked theme; both ids from the server are kept to match the rows later.
        long locked = call("/api/dressingAddTheme?menuId=m6&title=locked&lock=1").get("id").getAsLong();
        Intent intent = viaScheme("guang://dressing_list?menuId=m6&title=Six&lockType=2&column=1");
        // The scheme link resolves straight to the theme list activity.
        assertEquals(DressingThemeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DressingThemeActivity> controller = Robolectric.buildActivity(DressingThemeActivity.class,
                intent).setup();
        DressingThemeActivity theme = controller.get();
        ListView list = (ListView) theme.findViewById(R.id.timeline_list_no_update);
        // Two themes plus the list's header and footer rows.
        runUntil(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position 1 is the open theme; its id must reach the try-on under dressing_id.
        list.performItemClick(null, 1, 0);
        Intent tryOn = shadowOf(theme).getNextStartedActivity();
        assertEquals(DressingTakePhotoActivity.class.getName(), tryOn.getComponent().getClassName());
        assertEquals(open, tryOn.getLongExtra("dressing_id", 0));

        // The locked theme, at position 2, opens no screen and shows the share dialog instead.
        list.performItemClick(null, 2, 0);
        assertEquals(null, shadowOf(theme).getNextStartedActivity());
        View share = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_shiyi_share);
        share.performClick();
        // The share sheet covers the list; coming back unlocks the item.
        controller.pause().resume();
        // The unlock shows once the row's lock field turns 0 after the resume.
        runUntil(() -> ((ShiyiListItemEntity) list.getItemAtPosition(2)).lock == 0);
        assertEquals(locked, ((ShiyiListItemEntity) list.getItemAtPosition(2)).id);
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void f6UnlockOfAnUnknownItemFails() throws Exception {
        // A one-slot array lets the anonymous callback hand the error back to the test.
        final VolleyError[] failed = new VolleyError[1];
        // Unlocking an id the server doesn't know must end in onRequestError, never in
        // onUnlockResult; the two load callbacks are left empty.
        new DressingPresenter().unlock(RuntimeEnvironment.getApplication(), new DressingListCallback() {
            public void onDataLoaded(ShiyiListEntity entity, int offSet) {
            }

            public void onLoadError(VolleyError error, int offSet) {
            }

            public void onUnlockResult(ShiyiListEntity entity) {
                throw new AssertionError("unlocked an unknown item");
            }

            public void onRequestError(VolleyError error) {
                failed[0] = error;
            }
        }, 987654L);
        // The test passes once the error arrives.
        runUntil(() -> failed[0] != null);
    }

    /** A try-on opened from its item in the menu's one-column theme list; returns once the scene's choice shows. */
    private static DressingTakePhotoActivity openTryOn(String menuId) throws Exception {
        // Column 1 gives the one-column list, whose first theme row sits at position 1.
        DressingThemeActivity theme = Robolectric.buildActivity(DressingThemeActivity.class,
                viaScheme("guang://dressing_list?menuId=" + menuId + "&title=Seven&lockType=1&column=1")).setup().get();
        ListView list = (ListView) theme.findViewById(R.id.timeline_list_no_update);
        // More rows than headers and footers means at least one theme has loaded.
        runUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        list.performItemClick(null, 1, 0);
        DressingTakePhotoActivity activity = Robolectric.buildActivity(DressingTakePhotoActivity.class,
                shadowOf(theme).getNextStartedActivity()).setup().visible().get();
        View choose = activity.findViewById(R.id.layout_choose_all);
        // The scene's choice layout turning visible marks the try-on as ready for a picture.
        runUntil(() -> choose.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void f7TryOnComposesSavesAndSubmits() throws Exception {
        Pictures.cameras();
        // scenes=2 and campaign=1 seed a theme with two scenes and a campaign, which the loop and
        // the submit click below rely on.
        call("/api/dressingAddTheme?menuId=m7&title=two&scenes=2&campaign=1");
        DressingTakePhotoActivity activity = openTryOn("m7");
        View choose = activity.findViewById(R.id.layout_choose_all);

        for (int scene = 0; scene < 2; scene++) {
            activity.findViewById(R.id.btn_choose_ablumb).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            if (scene == 0) {
                // A cancelled pick leaves the scene's choice open.
                shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
                assertEquals(View.VISIBLE, choose.getVisibility());
            }
            ArrayList<String> picked = new ArrayList<String>();
            // Each scene gets a different 400 by 600 picture; its green channel is 60 for scene 0
            // and 110 for scene 1.
            picked.add(Pictures.make("me" + scene, Color.rgb(90, 60 + 50 * scene, 40), 400, 600));
            // 200 is the result code sent for a picked picture, with its paths listed under
            // loadimagepath.
            shadowOf(activity).receiveResult(pick, 200, new Intent().putStringArrayListExtra("loadimagepath", picked));
            View adjust = activity.findViewById(R.id.layout_all_adjust);
            runUntil(() -> adjust.getVisibility() == View.VISIBLE);
            // Two seconds of looper time let the adjust screen's delayed work settle before the
            // button is pressed.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The first scene is merged with the half button, which returns to the choice for the
            // next scene; the last scene uses the finish button.
            int button = scene == 0 ? R.id.camera_adjust_hecheng_half : R.id.camera_adjust_hecheng_finish;
            activity.findViewById(button).performClick();
            if (scene == 0) {
                runUntil(() -> choose.getVisibility() == View.VISIBLE);
            }
        }
        // The save and share buttons show once the composed picture is in the filter panel.
        View shareBar = activity.findViewById(R.id.layout_bottom_share);
        runUntil(() -> shareBar.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.camera_share_save).performClick();
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到 "));
        // The saved path follows the toast's prefix and its space, and reading it back proves a
        // picture was written.
        String saved = ShadowToast.getTextOfLatestToast().toString().substring("已保存到 ".length());
        assertNotNull(Pictures.read(saved));

        activity.findViewById(R.id.layout_addhuodong).performClick();
        // peek leaves the intent queued, so the condition can be checked again on each round.
        runUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The upload endpoint held until released, so a cancel can come while the work is on its way. */
    @SuppressWarnings("unchecked")
    static java.util.Map<String, apiserver.ApiServer.Handler> paths() throws Exception {
        // Reaches the server's private map of paths to handlers by reflection; the cancel test
        // relies on a put here taking effect for the next request.
        java.lang.reflect.Field f = apiserver.ApiServer.class.getDeclaredField("paths");
        f.setAccessible(true);
        return (java.util.Map<String, apiserver.ApiServer.Handler>) f.get(server);
    }

    @Test
    public void f7CancelledSubmitOpensNoCampaignPage() throws Exception {
        Pictures.cameras();
        call("/api/dressingAddTheme?menuId=m7c&title=one&scenes=1&campaign=1");
        DressingTakePhotoActivity activity = openTryOn("m7c");
        activity.findViewById(R.id.btn_choose_ablumb).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(Pictures.make("mec", Color.rgb(90, 60, 40), 400, 600));
        shadowOf(activity).receiveResult(pick, 200, new Intent().putStringArrayListExtra("loadimagepath", picked));
        View adjust = activity.findViewById(R.id.layout_all_adjust);
        runUntil(() -> adjust.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.camera_adjust_hecheng_finish).performClick();
        View shareBar = activity.findViewById(R.id.layout_bottom_share);
        runUntil(() -> shareBar.getVisibility() == View.VISIBLE);

        java.util.Map<String, apiserver.ApiServer.Handler> paths = paths();
        // The real handler is kept, both to delegate to and to restore in finally.
        apiserver.ApiServer.Handler upload = paths.get("/api/dressingUpload");
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // The wrapping handler signals that the request arrived, then blocks for up to 10 s until
        // released, after which the real upload still answers.
        paths.put("/api/dressingUpload", req -> {
            arrived.countDown();
            release.await(10, TimeUnit.SECONDS);
            return upload.handle(req);
        });
        try {
            activity.findViewById(R.id.layout_addhuodong).performClick();
            // Waiting until the upload reaches the server makes the cancel below land while the
            // request is under way.
            runUntil(() -> arrived.getCount() == 0);
            // The user cancels the submission while it is on its way.
            activity.findViewById(R.id.btn_shiyihuodong_quxiaoupload).performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.layout_upload_all).getVisibility());
            // Releasing the latch lets the held request finish, so any late reply does reach the
            // activity.
            release.countDown();
            // 60 rounds give 6 s of looper time and at least 1.2 s of real time for a late reply
            // to act.
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("a cancelled submission opened the campaign page", null, shadowOf(activity).peekNextStartedActivity());
        } finally {
            // Released again in case an assertion failed before; countDown on a latch already at
            // zero does nothing.
            release.countDown();
            paths.put("/api/dressingUpload", upload);
        }
    }
}
