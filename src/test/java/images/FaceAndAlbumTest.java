package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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

    static ArrayList<String> one(String path) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        return list;
    }

    @Test
    public void f8SwapsTheFaceOfOnePhotoIntoTheOther() throws Exception {
        Pictures.cameras();
        // Opened from its cell of the dress-up menu, a change-face cell with a campaign.
        DressingTest.call("/api/dressingAddMenu?parentId=p8&title=face&miscPrompt=Hi&campaign=1");
        DressingMenuActivity menu = Robolectric.buildActivity(DressingMenuActivity.class,
                DressingTest.viaScheme("guang://dressing_menu?parent_id=p8&title=F")).setup().get();
        GridView grid = (GridView) menu.findViewById(R.id.lv_grid);
        DressingTest.runUntil(() -> DressingTest.itemCount(grid) == 1);
        grid.getAdapter().getView(DressingTest.firstItem(grid), null, grid).performClick();
        DressingChangeFaceActivity activity = Robolectric.buildActivity(DressingChangeFaceActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().visible().get();
        activity.onWindowFocusChanged(true);
        for (int step = 0; step < 2; step++) {
            activity.findViewById(R.id.btn_choose_ablumb_xuanfu).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
            if (step == 0) {
                shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
            }
            String photo = Pictures.make("swap" + step, Color.rgb(30 + 100 * step, 90, 160), 480, 600);
            shadowOf(activity).receiveResult(pick, 200, new Intent().putStringArrayListExtra("loadimagepath", one(photo)));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            int button = step == 0 ? R.id.camera_adjust_hecheng_half_changeface : R.id.camera_adjust_hecheng_finish_changeface;
            activity.findViewById(button).performClick();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        View result = activity.findViewById(R.id.layout_takephoto_mainui_result);
        DressingTest.runUntil(() -> result.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.camera_share_save).performClick();
        DressingTest.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到 "));
        assertNotNull(Pictures.read(ShadowToast.getTextOfLatestToast().toString().substring("已保存到 ".length())));

        // submit to the campaign: the server keeps the work and its page opens
        activity.findViewById(R.id.layout_addhuodong).performClick();
        DressingTest.runUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Stands in for the platform's face detector, whose native part Robolectric lacks (there it
     * finds nothing): one face where the test pictures have their light oval.
     */
    @Implements(FaceDetector.class)
    public static class ShadowFindingFaceDetector {
        @RealObject
        FaceDetector real;
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
            this.width = width;
            this.height = height;
        }

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                    ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(face, "mMidPointX", width * 0.5f);
            ReflectionHelpers.setField(face, "mMidPointY", height * 0.42f);
            ReflectionHelpers.setField(face, "mEyesDist", width * 0.16f);
            ReflectionHelpers.setField(face, "mConfidence", 0.9f);
            faces[0] = face;
            return 1;
        }
    }

    @Test
    @Config(shadows = ShadowFindingFaceDetector.class)
    public void f9MagicChangeShowsAResultAndChangesAgain() throws Exception {
        Intent home = DressingTest.viaScheme("guang://dressing_list?dreType=3&menuId=55");
        assertEquals(MagicHomeActivity.class.getName(), home.getComponent().getClassName());
        MagicHomeActivity magicHome = Robolectric.buildActivity(MagicHomeActivity.class, home).setup().get();
        magicHome.findViewById(R.id.bt_pic).performClick();
        Intent select = shadowOf(magicHome).getNextStartedActivity();
        assertEquals(MagicSelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("55", select.getStringExtra("itemId"));

        // A cancelled camera shot from the photo grid stays on the grid and says so.
        MagicSelectPhotoActivity grid = Robolectric.buildActivity(MagicSelectPhotoActivity.class, select).setup().get();
        ShadowLooper.idleMainLooper();
        GridView photos = (GridView) grid.findViewById(R.id.photogridview);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.photo).performClick();
        Intent capture = shadowOf(grid).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(grid).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("拍照失败!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        String photo = Pictures.make("magic", Color.rgb(60, 80, 120), 360, 480);
        MagicChangeFaceActivity change = Robolectric.buildActivity(MagicChangeFaceActivity.class,
                new Intent(select).putExtra("imagePath", photo)).setup().get();
        ImageView shown = (ImageView) change.findViewById(R.id.iv_photo_show);
        View result = change.findViewById(R.id.layout_result);
        DressingTest.runUntil(() -> result.getVisibility() == View.VISIBLE);
        android.graphics.Bitmap first = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        change.findViewById(R.id.layout_change).performClick();
        DressingTest.runUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != first);
        assertTrue(change.findViewById(R.id.layout_share).isClickable());
    }

    @Test
    public void f10MakeAlbumPicksPhotosAndGoesOnWithTheExtras() throws Exception {
        Intent homeIntent = DressingTest.viaScheme(
                "guang://dressing_list?dreType=4&menuId=10&lead=Hi&imageCount=2&albumUrl=http%3A%2F%2F127.0.0.1%2Falbum");
        assertEquals(MakeAlbumHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        MakeAlbumHomeActivity home = Robolectric.buildActivity(MakeAlbumHomeActivity.class, homeIntent).setup().get();
        ImageToolsTest.clickText(home.getWindow().getDecorView(), "从相册选择");
        Intent selectIntent = shadowOf(home).getNextStartedActivity();

        MakeAlbumSelectPhotoActivity cancelled = Robolectric.buildActivity(MakeAlbumSelectPhotoActivity.class,
                selectIntent).setup().get();
        Intent picker = shadowOf(cancelled).getNextStartedActivity();
        assertEquals(2, picker.getIntExtra("maxCount", 0));
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        shadowOf(home).receiveResult(selectIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        MakeAlbumSelectPhotoActivity select = Robolectric.buildActivity(MakeAlbumSelectPhotoActivity.class,
                selectIntent).setup().get();
        ArrayList<String> photos = one(Pictures.make("album0", Color.RED, 200, 200));
        photos.add(Pictures.make("album1", Color.GREEN, 200, 200));
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), 200,
                new Intent().putStringArrayListExtra("loadimagepath", photos));
        assertEquals(200, shadowOf(select).getResultCode());
        shadowOf(home).receiveResult(selectIntent, 200, shadowOf(select).getResultIntent());
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("http://127.0.0.1/album", album.getStringExtra("tsweburl"));
        assertEquals(photos, album.getStringArrayListExtra("loadimagepath"));
        assertEquals("10", album.getStringExtra("itemId"));
    }
}
