/* Stands in for the Taobao SDK's SdkCoreLog: debug lines to logcat. */
package com.taobao.tae.sdk.log;

import android.util.Log;

public class SdkCoreLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
