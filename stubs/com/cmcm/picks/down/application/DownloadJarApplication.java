/*
 * Stands in for the Cheetah download SDK's DownloadJarApplication: the SDK's context (mContext, set
 * by the host before the first download), network-change listeners fed by a connectivity
 * broadcast, the download notification, and the APK install intent.
 */
package com.cmcm.picks.down.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;
import com.cmcm.picks.down.util.CConstant;
import com.cmcm.picks.down.util.NetWorkUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadJarApplication {

	public interface NetworkListener {
		void NetworkChangeNotify(int type);
	}

	private static final String CHANNEL_ID = "picks_download";

	public static Context mContext;
	private static DownloadJarApplication instance;
	private static final ArrayList<NetworkListener> networkListeners = new ArrayList<NetworkListener>();
	private static BroadcastReceiver networkReceiver;

	public static synchronized DownloadJarApplication getInstance() {
		if (instance == null) {
			instance = new DownloadJarApplication();
		}
		return instance;
	}

	public static void registerNetworkListener(NetworkListener listener) {
		synchronized (networkListeners) {
			if (!networkListeners.contains(listener)) {
				networkListeners.add(listener);
			}
			if (networkReceiver == null && mContext != null) {
				networkReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						int type = NetWorkUtil.getNetworkState(context);
						ArrayList<NetworkListener> copy;
						synchronized (networkListeners) {
							copy = new ArrayList<NetworkListener>(networkListeners);
						}
						for (NetworkListener l : copy) {
							l.NetworkChangeNotify(type);
						}
					}
				};
				mContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}
	}

	public static void unregisterNetworkListener(NetworkListener listener) {
		synchronized (networkListeners) {
			networkListeners.remove(listener);
		}
	}

	/** The app list the SDK was handed is not kept here, so no source APK is known for a patch. */
	public DownloadAppBean getApp(String pkname) {
		return null;
	}

	/** Silent install needs root, which this SDK never asks for. */
	public boolean isRootAuthoerized() {
		return false;
	}

	/** Wi-Fi came back: the SDK would report its collected results to Cheetah's servers here; nothing is sent. */
	public void notifyCollectResult(boolean onWifi) {
	}

	public void sendDownloadNotification(DownloadInfo info) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(info.getAppname())
				.setContentText(info.getProgress() + "%")
				.setProgress(100, info.getProgress(), false)
				.setOngoing(true);
		nm.notify(info.getAppid(), builder.build());
	}

	public void cancelDownloadNotification(int appId, int progress) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(appId);
	}

	/** Opens the system installer on the finished APK. */
	public boolean installApk(DownloadInfo info) {
		File apk = new File(CConstant.getFilePathByName(info, CConstant.EnumSuffixType.GET_APK_SUFFIX, false));
		if (!apk.exists()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}
}
