/*
 * Stands in for the Alibaba SDK's UserTrackerService, which sent custom hits to Alibaba's user
 * tracking servers. That remote service isn't here: a hit is written to logcat only.
 */
package com.alibaba.sdk.android.ut;

import android.util.Log;

import java.util.Map;

public class UserTrackerService {

	public void sendCustomHit(String eventName, long duration, String type, Map<String, String> properties) {
		Log.i("UserTracker", eventName + " " + type + " " + duration + "ms " + properties);
	}
}
