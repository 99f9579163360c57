/*
 * Robolectric tests for three flows: the dress-up face swap, the magic face change and the album
 * maker. Each screen is built from the intent the screen before it started. Answers are fed back
 * with receiveResult on that same intent. The main looper is idled or polled between steps so
 * posted work can finish. Two nested classes replace parts of the device: a camera shadow whose
 * shot delivers a preset JPEG frame, and a media-store provider that lists one photo. Both keep
 * their data in static fields, so a test must set the field before it builds the screens that read
 * it.
 */
package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.j.guang.R;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.cosplay.DressingChangeFaceActivity;
import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.cosplay.MagicChangeFaceActivity;
import cn.j.guang.ui.activity.cosplay.MagicHomeActivity;
import cn.j.guang.ui.activity.cosplay.MagicSelectPhotoActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumHomeActivity;
import cn.j.guang.ui.activity.cosplay.MakeAlbumSelectPhotoActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import testutil.ApiTestBase;

/** F8 two-photo face swap, F9 magic face change, F10 make-album screens. */
public class FaceAndAlbumTest extends ApiTestBase {

    /**
     * Wraps one path in the ArrayList type that putStringArrayListExtra needs for the picker's
     * "loadimagepath" answer.
     */
    static ArrayList<String> one(String path) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        return list;
    }

    @Test
    public void f8SwapsTheFaceOfOnePhotoIntoTheOther() throws Exception {
        // Mounts storage and registers a front and a back camera before any dress-up screen is
        // built.
        Pictures.cameras();
        // Opened from its cell of the dress-up menu, a change-face cell with a campaign.
        DressingTest.call("/api/dressingAddMenu?parentId=p8&title=face&miscPrompt=Hi&campaign=1");
        DressingMenuActivity menu = Robolectric.buildActivity(DressingMenuActivity.class,
                DressingTest.viaScheme("guang://dressing_menu?parent_id=p8&title=F")).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.lv_grid);
        // The menu loads its cells asynchronously, so the click waits until the grid holds the
        // single cell added above.
        DressingTest.runUntil(() -> DressingTest.itemCount(grid) == 1);
        grid.getAdapter().getView(DressingTest.firstItem(grid), null, grid).performClick();
        DressingChangeFaceActivity activity = Robolectric.buildActivity(DressingChangeFaceActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().visible().windowFocusChanged(true).get();
        // The two passes reach the picker by different routes: pass 0 uses the choose button, and
        // pass 1 uses the album button inside the default-face box. Pass 0 ends with the
        // half-change button and pass 1 with the finish button, which leads to the result view.
        for (int step = 0; step < 2; step++) {
            if (step == 0) {
                activity.findViewById(R.id.btn_choose_ablumb).performClick();
            } else {
                // the default-face box offers the camera or the album over the choose screen
                activity.findViewById(R.id.btn_default_face).performClick();
                assertTrue(activity.findViewById(R.id.layout_xuanfu_tip).isShown());
                activity.findViewById(R.id.btn_choose_ablumb_xuanfu).performClick();
            }
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
            if (step == 0) {
                shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
            }
            // The colour differs per pass, so the two faces are distinct: pass 0 gives rgb(30, 90,
            // 160) and pass 1 gives rgb(130, 90, 160).
            String photo = Pictures.make("swap" + step, Color.rgb(30 + 100 * step, 90, 160), 480, 600);
            // The picker answers with code 200 rather than RESULT_OK, as SelectPhotoActivity does
            // in the album test below.
            shadowOf(activity).receiveResult(pick, 200, new Intent().putStringArrayListExtra("loadimagepath", one(photo)));
            // Idles the main looper for two seconds so work posted after the answer runs before
            // the merge button is pressed.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            int button = step == 0 ? R.id.camera_adjust_hecheng_half_changeface : R.id.camera_adjust_hecheng_finish_changeface;
            activity.findViewById(button).performClick();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        View result = activity.findViewById(R.id.layout_takephoto_mainui_result);
        DressingTest.runUntil(() -> result.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.camera_share_save).performClick();
        // String.valueOf turns a missing toast into the text "null", so the poll keeps waiting
        // instead of failing on null.
        DressingTest.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到 "));
        // The toast text after its fixed prefix is the saved file's path. decodeFile returns null
        // unless that file holds a readable image.
        assertNotNull(Pictures.read(ShadowToast.getTextOfLatestToast().toString().substring("已保存到 ".length())));

        // submit to the campaign: the server keeps the work and its page opens
        activity.findViewById(R.id.layout_addhuodong).performClick();
        // Peeking leaves the started intent queued, so each poll sees the same head intent until
        // it is the web page.
        DressingTest.runUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The device's camera: a shot delivers the JPEG frame the test set. */
    @Implements(Camera.class)
    public static class CameraWithAFrame extends ShadowCamera {
        /**
         * The JPEG bytes handed to the picture callback; each test using this shadow assigns them
         * before the shutter is pressed.
         */
        static byte[] frame;

        /**
         * Calls only the JPEG callback, synchronously and with a null camera; the shutter and raw
         * callbacks are never called, so the shot completes inside the click.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(frame, null);
        }
    }

    /** F8: a face taken with the camera, whose frame comes upright (taller than wide), gets its marks. */
    @Test
    @Config(shadows = CameraWithAFrame.class)
    public void f8MarksTheEyesAndMouthOfAFaceTakenWithTheCamera() throws Exception {
        Pictures.cameras();
        // A 400×600 frame is taller than wide, the upright case this test covers.
        CameraWithAFrame.frame = Files.readAllBytes(Paths.get(Pictures.make("shot", Color.rgb(50, 90, 160), 400, 600)));
        DressingTest.call("/api/dressingAddMenu?parentId=p8c&title=face&miscPrompt=Hi");
        DressingMenuActivity menu = Robolectric.buildActivity(DressingMenuActivity.class,
                DressingTest.viaScheme("guang://dressing_menu?parent_id=p8c&title=F")).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.lv_grid);
        DressingTest.runUntil(() -> DressingTest.itemCount(grid) == 1);
        grid.getAdapter().getView(DressingTest.firstItem(grid), null, grid).performClick();
        DressingChangeFaceActivity activity = Robolectric.buildActivity(DressingChangeFaceActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().visible().windowFocusChanged(true).get();
        activity.findViewById(R.id.btn_choose_take).performClick();
        // With the shadow, the frame reaches the screen during this click, and the idle below lets
        // its marking work finish.
        activity.findViewById(R.id.camera_take).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // the marks the merge takes its points from sit on the photo's eyes and mouth
        View leftEye = activity.findViewById(R.id.eye_left);
        View rightEye = activity.findViewById(R.id.eye_right);
        View mouth = activity.findViewById(R.id.mouth);
        // Only the relative order of the marks is checked: the right eye lies further right than
        // the left, and the mouth lies below the left eye.
        assertTrue(rightEye.getTranslationX() > leftEye.getTranslationX());
        assertTrue(mouth.getTranslationY() > leftEye.getTranslationY());
    }

    /** The device's media store, holding the photo the test put there. */
    public static class MediaStoreWithOnePhoto extends ContentProvider {
        /**
         * The file path returned in the DATA column of the single row.
         */
        static String photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Selection, arguments, order and projection are ignored. The cursor always has the _ID
         * and DATA columns and gets its one row only for the external images URI; every other URI
         * gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[] { 1, photo });
            }
            return cursor;
        }

        /**
         * This method and the write methods below change nothing and report null or zero.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void f9MagicChangeShowsAResultAndChangesAgain() throws Exception {
        MediaStoreWithOnePhoto.photo = Pictures.make("magic", Color.rgb(60, 80, 120), 360, 480);
        // Registering under MediaStore.AUTHORITY routes the screens' media-store queries to the
        // provider above.
        Robolectric.setupContentProvider(MediaStoreWithOnePhoto.class, MediaStore.AUTHORITY);
        Intent home = DressingTest.viaScheme("guang://dressing_list?dreType=3&menuId=55");
        // dreType=3 in the link routes to the magic home screen; its menuId reaches the photo grid
        // as the string extra "itemId".
        assertEquals(MagicHomeActivity.class.getName(), home.getComponent().getClassName());
        MagicHomeActivity magicHome = Robolectric.buildActivity(MagicHomeActivity.class, home).setup().get();
        magicHome.findViewById(R.id.bt_pic).performClick();
        Intent select = shadowOf(magicHome).getNextStartedActivity();
        assertEquals(MagicSelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("55", select.getStringExtra("itemId"));

        // A cancelled camera shot from the photo grid stays on the grid and says so.
        MagicSelectPhotoActivity grid = Robolectric.buildActivity(MagicSelectPhotoActivity.class, select).setup().get();
        // Lets the grid load the provider's photo before its cells are read.
        ShadowLooper.idleMainLooper();
        GridView photos = (GridView) grid.findViewById(R.id.photogridview);
        // Grid position 0 is the camera cell, so tapping it starts an image-capture intent rather
        // than a face change.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performClick();
        Intent capture = shadowOf(grid).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(grid).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败!", ShadowToast.getTextOfLatestToast());
        // After the cancelled shot nothing else has been started.
        assertNull(shadowOf(grid).getNextStartedActivity());

        // The photo after the camera cell opens the face change with it.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.photo).performClick();
        MagicChangeFaceActivity change = Robolectric.buildActivity(MagicChangeFaceActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        ImageView shown = (ImageView) change.findViewById(R.id.iv_photo_show);
        View result = change.findViewById(R.id.layout_result);
        DressingTest.runUntil(() -> result.getVisibility() == View.VISIBLE);
        // The bitmap object shown first; the wait below compares by identity, so the change counts
        // once a new bitmap object is shown.
        android.graphics.Bitmap first = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        change.findViewById(R.id.layout_change).performClick();
        DressingTest.runUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != first);
        assertTrue(change.findViewById(R.id.layout_share).isClickable());
    }

    /** The grid is rebuilt while the camera is open (as on a rotation): the shot opens one face change. */
    @Test
    public void f9CameraShotOpensOneFaceChangeAfterTheGridIsRebuilt() throws Exception {
        MediaStoreWithOnePhoto.photo = Pictures.make("magic", Color.rgb(60, 80, 120), 360, 480);
        Robolectric.setupContentProvider(MediaStoreWithOnePhoto.class, MediaStore.AUTHORITY);
        MagicHomeActivity magicHome = Robolectric.buildActivity(MagicHomeActivity.class,
                DressingTest.viaScheme("guang://dressing_list?dreType=3&menuId=55")).setup().get();
        magicHome.findViewById(R.id.bt_pic).performClick();
        org.robolectric.android.controller.ActivityController<MagicSelectPhotoActivity> grid = Robolectric
                .buildActivity(MagicSelectPhotoActivity.class, shadowOf(magicHome).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        GridView photos = (GridView) grid.get().findViewById(R.id.photogridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performClick();
        Intent capture = shadowOf(grid.get()).getNextStartedActivity();
        // The camera writes to the EXTRA_OUTPUT path, so the test copies a picture there as the
        // camera would. Files.copy throws if that path already exists.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get(MediaStoreWithOnePhoto.photo), Paths.get(output.getPath()));

        // Recreating the grid while the camera is open means the new instance must still know the
        // output path. The answer carries no data intent, so the path cannot come from it.
        grid.recreate();
        shadowOf(grid.get()).receiveResult(capture, Activity.RESULT_OK, null);
        Intent change = shadowOf(grid.get()).getNextStartedActivity();
        assertEquals(MagicChangeFaceActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(output.getPath(), change.getStringExtra("imagePath"));
        assertNull(shadowOf(grid.get()).getNextStartedActivity());
        grid.recreate();
        assertNull(shadowOf(grid.get()).getNextStartedActivity());
    }

    @Test
    public void f10MakeAlbumPicksTwoPhotosAndGoesOnWithTheExtras() throws Exception {
        // The album URL is percent-encoded in the link and comes out decoded as "tsweburl".
        // imageCount=2 becomes the picker's "maxCount", and menuId=10 becomes "itemId".
        Intent homeIntent = DressingTest.viaScheme(
                "guang://dressing_list?dreType=4&menuId=10&lead=Hi&imageCount=2&albumUrl=http%3A%2F%2F127.0.0.1%2Falbum");
        assertEquals(MakeAlbumHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        MakeAlbumHomeActivity home = Robolectric.buildActivity(MakeAlbumHomeActivity.class, homeIntent).setup().get();
        // The home screen's album button is found by its label text.
        ImageToolsTest.clickText(home.getWindow().getDecorView(), "从相册选择");
        Intent selectIntent = shadowOf(home).getNextStartedActivity();

        MakeAlbumSelectPhotoActivity cancelled = Robolectric.buildActivity(MakeAlbumSelectPhotoActivity.class,
                selectIntent).setup().get();
        // The select screen starts the picker as soon as it is set up.
        Intent picker = shadowOf(cancelled).getNextStartedActivity();
        assertEquals(2, picker.getIntExtra("maxCount", 0));
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // A cancelled picker finishes the select screen, and the home screen then starts nothing
        // for that cancel.
        assertTrue(cancelled.isFinishing());
        shadowOf(home).receiveResult(selectIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Two photos chosen in the picker and confirmed with its button go on to the album page.
        Pictures.onDevice("album0", Color.RED, 0);
        Pictures.onDevice("album1", Color.GREEN, 1);
        MakeAlbumSelectPhotoActivity select = Robolectric.buildActivity(MakeAlbumSelectPhotoActivity.class,
                selectIntent).setup().get();
        picker = shadowOf(select).getNextStartedActivity();
        SelectPhotoActivity photos = Robolectric.buildActivity(SelectPhotoActivity.class, picker).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.photo_picker_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        photos.findViewById(R.id.common_title_right_layout_text).performClick();
        assertEquals(2, shadowOf(photos).getResultIntent().getStringArrayListExtra("loadimagepath").size());
        // The 200 answer is passed up two levels: picker to select screen, then select screen to
        // home, which then opens the album page.
        shadowOf(select).receiveResult(picker, 200, shadowOf(photos).getResultIntent());
        assertEquals(200, shadowOf(select).getResultCode());
        shadowOf(home).receiveResult(selectIntent, 200, shadowOf(select).getResultIntent());
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("http://127.0.0.1/album", album.getStringExtra("tsweburl"));
        assertEquals("10", album.getStringExtra("itemId"));
    }

    @Test
    public void f9CameraShotCanBeRetaken() throws Exception {
        // Storage and cameras must be registered before the camera screen is built.
        Pictures.cameras();
        MagicHomeActivity magicHome = Robolectric.buildActivity(MagicHomeActivity.class,
                DressingTest.viaScheme("guang://dressing_list?dreType=3&menuId=55")).setup().get();
        magicHome.findViewById(R.id.bt_camera).performClick();
        cn.j.guang.ui.activity.cosplay.MagicCameraActivity camera = Robolectric.buildActivity(
                cn.j.guang.ui.activity.cosplay.MagicCameraActivity.class, shadowOf(magicHome).getNextStartedActivity())
                .setup().get();
        View shutter = camera.findViewById(R.id.takepicture);
        shutter.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.upload).getVisibility());
        // After a shot the upload control shows and the shutter is disabled until a retake.
        assertTrue(!shutter.isEnabled());
        // the shot is kept; the user wants another one
        View retake = camera.findViewById(R.id.repreview);
        assertEquals("no retake control after a shot", View.VISIBLE, retake.getVisibility());
        // Reads the screen's private field named "camera" by reflection to hold the Camera used
        // for the shot. The test depends on that field name.
        java.lang.reflect.Field held = camera.getClass().getDeclaredField("camera");
        held.setAccessible(true);
        Camera shot = (Camera) held.get(camera);
        // performClick returns true only when the retake control has a click listener.
        assertTrue(retake.performClick());
        assertTrue(shutter.isEnabled());
        // the camera of the shot is let go before one is opened for the next
        assertTrue(shadowOf(shot).isReleased());
    }
}
