package cn.image.guang.utils;

import android.util.Log;

/**
 * Debug and error logging.
 */
public class LogUtils {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
