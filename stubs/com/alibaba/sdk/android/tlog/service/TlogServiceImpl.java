/* Stands in for the TLog SDK's TlogServiceImpl: the SDK's own log lines, to logcat. */
package com.alibaba.sdk.android.tlog.service;

import android.util.Log;

public enum TlogServiceImpl {
	INSTANCE;

	public void logi(String tag, String message) {
		Log.i(tag, message);
	}

	public void loge(String tag, String message) {
		Log.e(tag, message);
	}
}
