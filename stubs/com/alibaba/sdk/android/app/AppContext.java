/* Stands in for the Alibaba SDK's AppContext: the Android context, the app key, the device's tracking id and the SDK's services. */
package com.alibaba.sdk.android.app;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.sdk.android.registry.ServiceRegistry;

public class AppContext extends ServiceRegistry {

	private final Context androidContext;
	private final String appKey;

	public AppContext(Context androidContext, String appKey) {
		this.androidContext = androidContext;
		this.appKey = appKey;
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	public String getAppKey() {
		return appKey;
	}

	/** The device's ANDROID_ID. */
	public String getUserTrackerId() {
		return Settings.Secure.getString(androidContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
