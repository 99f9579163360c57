/*
 * Makes the test pictures: a solid colour with a light oval in the middle, saved as a JPEG in the
 * app cache. onDevice moves one into the public DCIM folder and backdates it, so the pickers order
 * photos by age. read decodes a path back into a bitmap, and cameras mounts storage and registers
 * camera 0 as front and camera 1 as back.
 */
package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures the tests make: coloured JPEGs with a light "face" in the middle. */
public final class Pictures {
    private Pictures() {
    }

    static String make(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 170));
        // The oval spans 30–70% of the width and 25–70% of the height. For 300×400 that is x
        // 90–210 and y 100–280, so corner pixels such as (5, 5) keep the background colour.
        canvas.drawOval(width * 0.3f, height * 0.25f, width * 0.7f, height * 0.7f, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A photo in the device's camera folder, ageSeconds old (the pickers show the newest first). */
    public static String onDevice(String name, int color, int ageSeconds) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File photo = new File(dcim, name + ".jpg");
        new File(make(name, color, 300, 400)).renameTo(photo);
        // Example: ageSeconds 1 dates the file one second older than a photo with age 0.
        photo.setLastModified(System.currentTimeMillis() - 1000L * ageSeconds);
        return photo.getAbsolutePath();
    }

    static Bitmap read(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Storage mounted and a front and a back camera, as the dress-up screens require. */
    static void cameras() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
    }
}
