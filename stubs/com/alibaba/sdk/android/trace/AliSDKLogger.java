/* Stands in for the Alibaba SDK's AliSDKLogger: logcat, debug lines only when ConfigManager.DEBUG. */
package com.alibaba.sdk.android.trace;

import android.util.Log;

import com.alibaba.sdk.android.ConfigManager;

public class AliSDKLogger {

	public static boolean isDebugEnabled() {
		return ConfigManager.DEBUG;
	}

	public static void d(String tag, String message) {
		if (ConfigManager.DEBUG) {
			Log.d(tag, message);
		}
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
