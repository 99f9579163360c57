/*
 * Each test builds one custom view, either on the application context or on a small activity, and
 * gives it data. The helpers layout and render measure and place it, shoot draws it twice into a
 * bitmap, and the test checks pixels, child counts or visibility. Pictures are PNGs served over
 * HTTP by a RangeFileServer that picture creates on first use and stopFiles shuts down. Images
 * load on background threads, so waitFor steps the main looper in 10 ms steps until a condition
 * holds, then asserts it. loadNativeRuntime must run before any of this so the native runtime is
 * first touched on the test's thread.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumHomeActivity;
import cn.j.guang.ui.view.HProgressView;
import cn.j.guang.ui.view.LinkTextView;
import cn.j.guang.ui.view.LoopBannerView;
import cn.j.guang.ui.view.MeasuredViewpager;
import cn.j.guang.ui.view.SplashADImageView;
import cn.j.guang.ui.view.TextViewFixTouchConsume;
import cn.j.guang.ui.view.UserLabelView;
import cn.j.guang.ui.view.VoteImgLinearLayout;
import sdktest.RangeFileServer;

/** G1: one example per view that no screen names: built with data, laid out, drawn, checked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsExampleTest {

    /** Serves the test pictures on 127.0.0.1. */
    private RangeFileServer files;

    /** Loads Robolectric's native runtime on the test's thread (see ApiTestBase.pointAppAtServer). */
    @Before
    public void loadNativeRuntime() {
        // A native SQLite open and a bitmap copied into a buffer both reach the native runtime
        // before any image-loading thread can.
        SQLiteDatabase.create(null).close();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @After
    public void stopFiles() {
        // files stays null in tests that never call picture.
        if (files != null) {
            files.stop();
        }
    }

    @Test
    public void hProgressView() {
        // The application context is enough here: the bar needs no window or activity.
        HProgressView bar = new HProgressView(app(), null);
        bar.setDrawableBack(new ColorDrawable(Color.GRAY));
        bar.setDrawableProgress(new ColorDrawable(Color.GREEN));
        layout(bar, 200, 10);
        bar.setProgress(0.25f);
        Bitmap shot = shoot(bar); // after the 300 ms fill animation: green up to x = 50, grey after
        // 0.25 of 200 px puts the fill edge at x = 50; the two pixels sit 5 px on either side of
        // it.
        assertEquals(Color.GREEN, shot.getPixel(45, 5));
        assertEquals(Color.GRAY, shot.getPixel(55, 5));
    }

    @Test
    public void linkTextView() {
        Activity screen = screen();
        LinkTextView text = new LinkTextView(screen);
        text.setMovementMethod(LinkTextView.LinkClickMovementMethod.getInstance());
        text.setTextViewHTML("Open <a href=\"http://127.0.0.1/page\">the page</a>");
        // Both link views go through the same off-link and on-link taps.
        tapOffThenOnLink(screen, text);
    }

    @Test
    public void textViewFixTouchConsume() {
        Activity screen = screen();
        TextViewFixTouchConsume text = new TextViewFixTouchConsume(screen, null);
        text.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
        text.setTextViewHTML("Open <a href=\"http://127.0.0.1/page\">the page</a>");
        tapOffThenOnLink(screen, text);
    }

    @Test
    public void loopBannerView() throws Exception {
        MakeAlbumHomeActivity screen = screen();
        LoopBannerView banner = new LoopBannerView(screen);
        screen.setContentView(banner);
        banner.setBannerData(Arrays.asList(post("first", picture(Color.RED)), post("second", picture(Color.BLUE))), 0, "example");
        ViewPager pager = banner.findViewById(R.id.banner_viewpager);
        // page finds a banner page by its content description, which must equal the post's title,
        // and the wait lasts until that page's picture is decoded and set.
        waitFor(() -> page(banner, "first") != null && page(banner, "first").getDrawable() != null);
        Bitmap shot = shoot(banner);
        // Worked: two posts times ten rounds gives item 20, and 20 mod 2 = 0 is the first post.
        assertEquals(20, pager.getCurrentItem()); // ten rounds in, on the first post
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.pointview)).getChildCount());
        // center maps the page's own centre into the banner's coordinates before reading the
        // pixel.
        assertEquals(Color.RED, center(shot, banner, page(banner, "first")));
        // Advancing the paused looper's clock by 5 s runs the banner's delayed auto-advance
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(21, pager.getCurrentItem()); // moved on by itself after 5 s
        // New posts replace the old pages.
        banner.setBannerData(Arrays.asList(post("third", picture(Color.GREEN)), post("fourth", picture(Color.BLUE))), 0, "example");
        waitFor(() -> page(banner, "third") != null && page(banner, "third").getDrawable() != null);
        // No view with "first" as its description remains once the new posts are bound.
        assertNull(page(banner, "first"));
    }

    @Test
    public void measuredViewpager() throws Exception {
        Activity screen = screen();
        MeasuredViewpager pager = new MeasuredViewpager(screen);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View view, Object page) { return view == page; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                // Minimum heights of 40 and 90 px make the two pages measure differently.
                page.setMinimumHeight(position == 0 ? 40 : 90);
                page.setBackgroundColor(position == 0 ? Color.GREEN : Color.BLUE);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object page) { container.removeView((View) page); }
        });
        screen.setContentView(pager);
        // ViewPager adds its page views only when populated during layout and looper passes, so
        // the test waits for both before measuring.
        waitFor(() -> pager.getChildCount() == 2);
        Bitmap shot = render(pager, 300, 0);
        assertEquals(90, pager.getMeasuredHeight()); // the taller page's height, though page 0 is shown
        // y = 80 lies below page 0's 40 px minimum yet is green, so page 0 is laid out to the
        // pager's full 90 px height.
        assertEquals(Color.GREEN, shot.getPixel(150, 80));
    }

    @Test
    public void splashADImageView() {
        // A 20 × 20 bitmap in a 40 × 40 view; (20, 20) is red while the bitmap is still valid.
        Bitmap ad = solid(Color.RED, 20, 20);
        SplashADImageView view = new SplashADImageView(app());
        view.setImageBitmap(ad);
        assertEquals(Color.RED, render(view, 40, 40).getPixel(20, 20));
        ad.recycle();
        assertEquals(Color.TRANSPARENT, render(view, 40, 40).getPixel(20, 20)); // draws nothing, no crash
    }

    @Test
    public void userLabelView() throws Exception {
        UserLabelView labels = new UserLabelView(app(), null);
        // Worked width: 10 px + a 3 px gap + 12 px = 25. Measuring with 0 (UNSPECIFIED) lets the
        // view choose its own size, and the loop re-measures because the width reaches 25 only
        // after both images have arrived.
        labels.setLabelUrl(new ArrayList<>(Arrays.asList(picture(Color.RED, 10, 8), picture(Color.BLUE, 12, 12))));
        waitFor(() -> {
            labels.measure(0, 0);
            return labels.getMeasuredWidth() == 25;
        });
        Bitmap shot = render(labels, 0, 0);
        assertEquals(12, labels.getMeasuredHeight()); // widths and gap add up, the tallest label sets the height
        // The red label is 8 px high on a 12 px line, so it covers y 4 to 11: (5, 10) is inside it
        // and (5, 2) is above it.
        assertEquals(Color.RED, shot.getPixel(5, 10)); // labels sit on the bottom line
        assertEquals(Color.TRANSPARENT, shot.getPixel(5, 2));
        // The blue label starts at x = 10 + 3 = 13 and spans 12 px to x = 24, so both 15 and 24
        // fall inside it.
        assertEquals(Color.BLUE, shot.getPixel(15, 6)); // after a 3 dp gap
        assertEquals(Color.BLUE, shot.getPixel(24, 6)); // the last label is not cut off
    }

    @Test
    public void userLabelViewBoundAgainWhileLoading() throws Exception {
        UserLabelView labels = new UserLabelView(app(), null);
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(picture(Color.RED, 10, 8), picture(Color.BLUE, 12, 12)));
        labels.setLabelUrl(urls);
        labels.setLabelUrl(urls); // the first loads are still running
        waitFor(() -> {
            labels.measure(0, 0);
            // The wait uses >= because a label added twice would push the width past 25; the exact
            // check comes after the late loads have had time to land.
            return labels.getMeasuredWidth() >= 25;
        });
        Thread.sleep(300); // the second loads come from the cache
        // Delivers any results that the background loads posted to the main thread during the real
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        labels.measure(0, 0);
        assertEquals(25, labels.getMeasuredWidth()); // each label once
    }

    @Test
    public void voteImgLinearLayout() throws Exception {
        VoteImgLinearLayout votes = new VoteImgLinearLayout(app());
        votes.setVoteImgProperties(Arrays.asList(picture(Color.RED), picture(Color.GREEN), picture(Color.BLUE)));
        ImageView first = votes.findViewById(R.id.imageView), third = votes.findViewById(R.id.imageView3);
        waitFor(() -> first.getDrawable() != null && third.getDrawable() != null);
        // Exact width of 480 px; the height is left to the layout.
        Bitmap shot = render(votes, 480, 0);
        assertEquals("1 2 3", text(votes, R.id.textview) + " " + text(votes, R.id.textview2) + " " + text(votes, R.id.textview3));
        // With only three pictures given, the test expects slots four to eight, both images and
        // numbers, to be hidden.
        for (int id : new int[] {R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8,
                R.id.textview4, R.id.textview5, R.id.textview6, R.id.textview7, R.id.textview8}) {
            assertEquals(View.GONE, votes.findViewById(id).getVisibility());
        }
        assertEquals(Color.RED, center(shot, votes, first));
        assertEquals(Color.BLUE, center(shot, votes, third));
    }

    // ---- helpers ----

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A small BaseActivity on screen: LoopBannerView needs one, ViewPagers need a window. */
    private static MakeAlbumHomeActivity screen() {
        return Robolectric.buildActivity(MakeAlbumHomeActivity.class).setup().get();
    }

    /** A tap beside the link is passed on; a tap on it is consumed and opens its URL. */
    private static void tapOffThenOnLink(Activity screen, TextView text) {
        screen.setContentView(text);
        layout(text, 300, 0);
        assertEquals("Open the page", text.getText().toString());
        assertFalse(tap(text, 1));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // "page" starts at offset 9 of "Open the page", inside the link text; offset 1 falls in
        // "Open", which is not a link.
        assertTrue(tap(text, text.getText().toString().indexOf("page")));
        assertEquals("http://127.0.0.1/page", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    private static boolean tap(TextView text, int offset) {
        // One pixel past the character's left edge keeps the touch inside that character; y is the
        // middle of the first line.
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(offset) + 1;
        float y = text.getTotalPaddingTop() + text.getLayout().getLineBottom(0) / 2f;
        text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then UP at the same point; the UP's return value reports whether the movement
        // method consumed the tap.
        return text.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Width and height in px; 0 leaves that side to the view. */
    private static void layout(View view, int width, int height) {
        view.measure(spec(width), spec(height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static int spec(int size) {
        // A size of 0 or less gives UNSPECIFIED, so the view measures itself.
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private static Bitmap render(View view, int width, int height) {
        layout(view, width, height);
        return shoot(view);
    }

    /** Draws view at its size; the second draw, 400 ms later, shows image fades and animations finished. */
    private static Bitmap shoot(View view) {
        // Uses the laid-out size, so the view must have been through layout before shoot.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Clearing before the second draw keeps half-faded pixels from the first frame from
        // blending into the result.
        shot.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The colour drawn at (x, y) of child, a descendant of root, in root's shot. */
    private static int pixel(Bitmap shot, ViewGroup root, View child, int x, int y) {
        // An empty rect at (x, y) in child's coordinates; offsetting it through each parent turns
        // left and top into root's coordinates.
        Rect at = new Rect(x, y, x, y);
        root.offsetDescendantRectToMyCoords(child, at);
        return shot.getPixel(at.left, at.top);
    }

    private static int center(Bitmap shot, ViewGroup root, View child) {
        return pixel(shot, root, child, child.getWidth() / 2, child.getHeight() / 2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (10 ms steps) until done, for image loads on background threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each 10 ms of looper time plus 10 ms of real sleep: about 3 s of
        // real time before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static ImageView page(View banner, String title) {
        ArrayList<View> found = new ArrayList<>();
        banner.findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first match is cast to ImageView; null when no view carries that description.
        return found.isEmpty() ? null : (ImageView) found.get(0);
    }

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private String picture(int color) throws Exception {
        return picture(color, 40, 40);
    }

    /**
     * A PNG of one colour, as an http://127.0.0.1 URL. (file:// URLs don't decode under native
     * graphics on Java 17 without --add-opens java.base/java.io.)
     */
    private String picture(int color, int width, int height) throws Exception {
        // Created lazily, so tests without pictures start no server.
        if (files == null) {
            files = new RangeFileServer();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(color, width, height).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The path comes from the colour in hex and the size, e.g. Color.RED at 40 × 40 gives
        // /ffff0000-40x40.png, so equal pictures share one path.
        return files.put("/" + Integer.toHexString(color) + "-" + width + "x" + height + ".png", png.toByteArray());
    }

    private static CommListEntity post(String title, String picUrl) {
        CommListEntity post = new CommListEntity();
        // Only the title and the picture list are filled; the test finds each banner page again by
        // this title.
        post.title = title;
        post.picUrls = Arrays.asList(picUrl);
        return post;
    }
}
