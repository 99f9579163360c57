package cn.j.guang.app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

/**
 * Camera and storage checks and the picture composing of the dress-up screens.
 */
public class CameraUtils {

    /** True when external storage is mounted for writing. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the device has at least one camera. */
    public static boolean hasCamera(Context context) {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * The rotation in degrees that shows the camera's preview upright on the activity's current
     * screen rotation. facing is CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1);
     * the front camera's preview is mirrored, which the formula makes up for.
     */
    public static int getDisplayOrientation(int facing, Activity activity, Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** A new bitmap: background with the clip drawn on it at (left, top). */
    public static Bitmap composeBitmap(Bitmap background, Bitmap clip, float left, float top) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(clip, left, top, null);
        return result;
    }
}
