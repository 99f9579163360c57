/*
 * Stands in for the Cheetah download SDK's NetWorkUtil. Network states as DownLoadAppManager reads
 * them: 0 unknown, 1 2G, 2 3G, 3 Wi-Fi, 4 none, 5 4G or newer.
 */
package com.cmcm.picks.down.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {

	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 4;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 3;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 5;
		default:
			return 2;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetworkState(context) != 4;
	}

	/** Read buffer for APK downloads: larger on Wi-Fi. */
	public static int getApkDownloadBufferSize(Context context) {
		return getNetworkState(context) == 3 ? 8192 : 4096;
	}
}
