package cn.image.guang.utils;

import android.app.Activity;
import android.view.WindowManager;

import cn.j.guang.library.util.AppManager;

/**
 * Screen state for the video player.
 */
public class ScreenUtils {

	/** Hides the status bar of the current screen while a video plays full screen. */
	public static void onEnterFullscreen() {
		Activity activity = AppManager.getInstance().currentActivity();
		if (activity != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
