package cn.image.guang.utils;

import android.app.Activity;

import cn.j.guang.library.util.AppManager;

/**
 * Transition animations for the activity on top.
 */
public class AnimUtils {

	public static void setPendingTransition(int enterAnim, int exitAnim) {
		Activity activity = AppManager.getInstance().currentActivity();
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}
}
