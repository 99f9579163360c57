/*
 * Reads the active network from ConnectivityManager to tell whether the device is online, whether
 * it is on Wi-Fi, and a short type name; each query treats a missing service or no active network
 * as offline.
 */
package cn.j.guang.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, which is passed on as "no network" instead of causing
		// a crash.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** "wifi"、"mobile"、其他网络的类型名，无网络时为 "none" */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		// A network that exists but is not yet connected also counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				// Other types fall back to the platform's own name for the type.
				return info.getTypeName();
		}
	}
}
