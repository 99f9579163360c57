/*
 * Robolectric tests of the avatar crop, the photo preview pager, the filter screen and the post
 * editor's per-picture editor. Native graphics mode means bitmaps hold real pixels. Each screen is
 * built from the intent its caller started, and its answer is handed back to that caller on the
 * same intent. Shared fields link the helpers: pickTwoInTheEditor fills editor and photos, and
 * tapPicture sets editing, which backInTheEditor needs. So tapPicture must run before each
 * backInTheEditor call. Assertions check known colours of the generated photos after each step.
 */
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.ui.activity.ImageCropActivity;
import cn.j.guang.ui.activity.ImageEditActivity;
import cn.j.guang.ui.activity.ImagePreviewActivity;
import cn.j.guang.ui.activity.LvJingActivity;
import cn.j.guang.ui.activity.MyInfoCenterActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.postdetail.MultiContentAdapter;
import cn.j.guang.ui.view.PostEditView;
import cn.j.guang.ui.view.LargeDraweeView;
import editor.EditorTestBase;
import testutil.MyPage;

/** F1–F4: crop, preview, filters, the post picture editor. Real pixels: native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest extends EditorTestBase {

    @Test
    public void f1AvatarIsCroppedOnTheOwnPageAndGoesUp() throws Exception {
        String uid = login("小周");
        // With age 0 the avatar photo is the newest, so it is grid position 0 in the picker.
        Pictures.onDevice("avatar", Color.BLUE, 0);
        // The own page's avatar: the picker, then the crop screen for the picked photo.
        MyInfoCenterActivity page = MyPage.open();
        page.getHeaderView().findViewById(R.id.my_infocenter_frame_header).performClick();
        Intent pick = next(page);
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        ((GridView) picker.findViewById(R.id.photo_picker_grid)).performItemClick(null, 0, 0);
        returnResult(picker, page, pick);
        Intent cropping = next(page);

        ImageCropActivity cancelled = Robolectric.buildActivity(ImageCropActivity.class, cropping).setup().get();
        // Backing out of the crop finishes it with no result intent, so the page gets nothing to
        // upload.
        cancelled.findViewById(R.id.btn_back).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getResultIntent());

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropping).setup().visible().get();
        crop.findViewById(R.id.btn_conform).performClick();
        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The crop answers RESULT_OK with the cropped file's path in the "id" extra, and that file
        // must decode to a non-empty bitmap.
        Bitmap cropped = Pictures.read(shadow.getResultIntent().getStringExtra("id"));
        assertNotNull(cropped);
        assertTrue(cropped.getWidth() > 0 && cropped.getHeight() > 0);
        // The page uploads the cropped avatar and makes it the account's.
        returnResult(crop, page, cropping);
        // The upload is asynchronous: the wait lasts until the stored user's headUrl is no longer
        // empty, and that URL must start with "http".
        waitFor(() -> !"".equals(server.store.users.get(uid).get("headUrl")));
        assertTrue(String.valueOf(server.store.users.get(uid).get("headUrl")).startsWith("http"));
    }

    /**
     * Filled by pickTwoInTheEditor. JUnit builds a fresh test instance for each test, so photos
     * starts empty every time.
     */
    private PostEditActivity editor;
    private final ArrayList<String> photos = new ArrayList<String>();

    /** The editor, opened from a group page's post button, picks two photos of the device: the picker with both chosen. */
    private SelectPhotoActivity pickTwoInTheEditor() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Example: i=0 gives rgb(200, 40, 50) aged 0 seconds, and i=1 gives rgb(200, 160, 50)
            // aged 1 second. Newest-first order then matches list order.
            photos.add(Pictures.onDevice("pick" + i, Color.rgb(200, 40 + 120 * i, 50), i));
        }
        login("小李");
        editor = tapPost(openGroup(addGroup("晒图")), PostEditActivity.class).get();
        editor.findViewById(R.id.add_pic_tab).performClick();
        // Peeking leaves the picker intent queued, so filteredIntoTheEditor can later take it to
        // hand the picker's answer back.
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(editor).peekNextStartedActivity()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.photo_picker_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        return picker;
    }

    @Test
    public void f2ChosenPhotosPreviewFromTheTappedOneAndSwipe() throws Exception {
        SelectPhotoActivity picker = pickTwoInTheEditor();
        GridView grid = (GridView) picker.findViewById(R.id.photo_picker_grid);
        // Tapping a photo that is already chosen opens the preview at that position with every
        // chosen path.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(photos, open.getStringArrayListExtra("photoPath"));
        assertEquals(0, open.getIntExtra("curPos", -1));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.photoviewpager);
        pager.setCurrentItem(1, false);
        // setCurrentItem without smoothing still needs a layout pass before the children sit at
        // their final offsets.
        waitFor(() -> !pager.isLayoutRequested());
        // The page the pager shows is the child laid out where it has scrolled to.
        LargeDraweeView second = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                second = (LargeDraweeView) pager.getChildAt(i);
            }
        }
        Bitmap shown = ((BitmapDrawable) second.getDrawable()).getBitmap();
        // Expects the second photo's colour rgb(200, 160, 50). Pixel (2, 2) lies outside the
        // central oval, so it keeps the background colour.
        assertEquals(Color.rgb(200, 160, 50), shown.getPixel(2, 2), 0x030303);
    }

    /** The two picked photos pass the filter screen (with the named filter on the first, if any) into the editor. */
    private MultiContentAdapter filteredIntoTheEditor(String name) throws Exception {
        SelectPhotoActivity picker = pickTwoInTheEditor();
        picker.findViewById(R.id.common_title_right_layout_text).performClick();
        // Takes the picker intent peeked earlier, so the editor's answer arrives on the intent it
        // started. The editor then starts the filter screen.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), 200, shadowOf(picker).getResultIntent());
        Intent filter = shadowOf(editor).getNextStartedActivity();
        LvJingActivity activity = Robolectric.buildActivity(LvJingActivity.class, filter).setup().get();
        if (name != null) {
            clickText(activity.getWindow().getDecorView(), name);
        }
        activity.findViewById(R.id.btn_conform).performClick();
        // The filter screen finishes asynchronously after confirm, so its result is read only once
        // it is finishing.
        waitFor(activity::isFinishing);
        shadowOf(editor).receiveResult(filter, 200, shadowOf(activity).getResultIntent());
        return (MultiContentAdapter) ((PostEditView) editor.findViewById(R.id.circle_post_multi_content)).getAdapter();
    }

    @Test
    public void f3PickedPhotosAreFilteredAndComeBackToTheEditor() throws Exception {
        ArrayList<LvjingImageEntity> result = filteredIntoTheEditor("黑白").getImageItems();
        assertEquals(2, result.size());
        int grey = Pictures.read(result.get(0).lvjing_img_path).getPixel(5, 5);
        // A greyscale pixel has red, green and blue within 3 of each other, allowing for JPEG
        // rounding.
        assertEquals(Color.red(grey), Color.green(grey), 3);
        assertEquals(Color.green(grey), Color.blue(grey), 3);
        int untouched = Pictures.read(result.get(1).getPreferedPath()).getPixel(5, 5);
        // The second photo had no filter: its background of green 160 and blue 50 stays clear of
        // the 140 and 90 bounds.
        assertTrue(Color.green(untouched) > 140 && Color.blue(untouched) < 90);
    }

    @Test
    public void f4EditorPicturesAreFilteredBeautifiedWatermarkedAndDeleted() throws Exception {
        MultiContentAdapter pictures = filteredIntoTheEditor(null);

        ImageEditActivity filter = tapPicture(pictures, 0);
        filter.findViewById(R.id.img_deal_tv_lvjing).performClick();
        clickText(filter.getWindow().getDecorView(), "怀旧");
        // The progress bar disappears when the chosen filter has been applied, and only then is
        // confirm pressed.
        waitFor(() -> filter.findViewById(R.id.probar).getVisibility() == View.GONE);
        filter.findViewById(R.id.img_deal_iv_confirm).performClick();
        ArrayList<LvjingImageEntity> filtered = backInTheEditor(filter, pictures);
        assertEquals("HJ", filtered.get(0).id);
        assertTrue(new File(filtered.get(0).lvjing_img_path).length() > 0);
        // 原图 afterwards gives the original back, not the earlier filter.
        ImageEditActivity original = tapPicture(pictures, 0);
        original.findViewById(R.id.img_deal_tv_lvjing).performClick();
        clickText(original.getWindow().getDecorView(), "原图");
        waitFor(() -> original.findViewById(R.id.probar).getVisibility() == View.GONE);
        original.findViewById(R.id.img_deal_iv_confirm).performClick();
        LvjingImageEntity restored = backInTheEditor(original, pictures).get(0);
        assertEquals("YT", restored.id);
        int shown = Pictures.read(restored.getPreferedPath()).getPixel(10, 10);
        // Picture 0's background is rgb(200, 40, 50), so after restoring, red must exceed green by
        // more than 100 (200 > 140). The earlier filter's pixels would fail this check.
        assertTrue(Integer.toHexString(shown), Color.red(shown) > Color.green(shown) + 100);

        ImageEditActivity beauty = tapPicture(pictures, 1);
        beauty.findViewById(R.id.img_deal_tv_meiyan).performClick();
        clickText(beauty.getWindow().getDecorView(), "高度");
        beauty.findViewById(R.id.img_deal_iv_confirm).performClick();
        ArrayList<LvjingImageEntity> beautified = backInTheEditor(beauty, pictures);
        int before = Pictures.read(beautified.get(1).origin_img_path).getPixel(10, 10);
        int after = Pictures.read(beautified.get(1).lvjing_img_path).getPixel(10, 10);
        // Picture 1's background starts at a red plus green of 360, and beautifying must raise
        // that sum at the same pixel.
        assertTrue(Color.red(after) + Color.green(after) > Color.red(before) + Color.green(before));

        ImageEditActivity watermark = tapPicture(pictures, 1);
        watermark.findViewById(R.id.img_deal_tv_shuiyin).performClick();
        ((CheckBox) watermark.findViewById(R.id.img_deal_ck_shuiyin)).setChecked(true);
        watermark.findViewById(R.id.img_deal_iv_confirm).performClick();
        ArrayList<LvjingImageEntity> marked = backInTheEditor(watermark, pictures);
        assertTrue(marked.get(1).hasShuiyin);
        assertTrue(marked.get(1).lvjing_img_path.contains("shuiyin"));
        // Opened again, the switch shows the watermark already on.
        ImageEditActivity again = tapPicture(pictures, 1);
        again.findViewById(R.id.img_deal_tv_shuiyin).performClick();
        // The watermark state is kept on the picture, so reopening it shows the switch already
        // checked.
        assertTrue(((CheckBox) again.findViewById(R.id.img_deal_ck_shuiyin)).isChecked());

        ImageEditActivity delete = tapPicture(pictures, 0);
        delete.findViewById(R.id.img_deal_tv_shanchu).performClick();
        ArrayList<LvjingImageEntity> afterDelete = backInTheEditor(delete, pictures);
        assertEquals(1, afterDelete.size());
        // Deleting picture 0 leaves one picture, and it is the watermarked one that was at index
        // 1.
        assertEquals(marked.get(1).origin_img_path, afterDelete.get(0).origin_img_path);
    }

    /**
     * The intent the last tapPicture opened; backInTheEditor returns the answer on it.
     */
    private Intent editing;

    /** Taps the editor's index-th picture and builds the picture editor it opens. */
    private ImageEditActivity tapPicture(MultiContentAdapter pictures, int index) {
        // Only LvjingImageEntity items are counted, so other content rows do not shift the index.
        // The check happens before seen is incremented, so index 0 taps the first picture.
        for (int i = 0, seen = 0; i < pictures.getCount(); i++) {
            if (pictures.getItem(i) instanceof LvjingImageEntity && seen++ == index) {
                pictures.getView(i, null, null).performClick();
            }
        }
        editing = next(editor);
        return Robolectric.buildActivity(ImageEditActivity.class, editing).setup().get();
    }

    /** The picture editor's answer handed back to the post editor: the pictures the editor then holds. */
    private ArrayList<LvjingImageEntity> backInTheEditor(ImageEditActivity activity, MultiContentAdapter pictures)
            throws Exception {
        waitFor(activity::isFinishing);
        assertEquals(200, shadowOf(activity).getResultCode());
        returnResult(activity, editor, editing);
        return pictures.getImageItems();
    }

    static boolean clickText(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text. A match whose
        // click returns false lets the search go on to later siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // Searches depth-first and clicks only the first match whose click is handled. It returns
        // false when nothing matches, and callers here ignore that result.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
