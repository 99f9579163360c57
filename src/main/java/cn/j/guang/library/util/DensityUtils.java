/*
 * Helpers that read the system display metrics, window flags, the status bar dimension and front
 * camera information.
 */
package cn.j.guang.library.util;

import android.app.Activity;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.view.WindowManager;

/**
 * 屏幕尺寸与密度
 */
public class DensityUtils {

	public static int dpToPx(float dp) {
		// Uses the system density, so 10 dp at density 3.0 gives 30 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static float getScreenWidth() {
		// The system metrics give the whole display in pixels, independent of any activity's
		// window.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static float getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getStatusBarHeight(Activity activity) {
		Resources res = activity.getResources();
		// Looks up the platform dimension by name; when it is absent the id is 0 and the height is
		// reported as 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * 前置摄像头的照片按 CameraInfo.orientation 顺时针转正：常见的 270 度安装为顺时针，
	 * 90 度安装的机型需反向旋转。没有前置摄像头时按顺时针。
	 */
	public static boolean isRotateClockwise() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// The first front camera found decides: an orientation of 90 gives false
				// (counterclockwise), and any other value gives true.
				return info.orientation != 90;
			}
		}
		return true;
	}
}
