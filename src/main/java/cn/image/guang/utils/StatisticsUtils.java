package cn.image.guang.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events through Umeng, and the distribution channel the build was made for.
 */
public class StatisticsUtils {

	private static final String TAG = "StatisticsUtils";

	public static void onEvent(Context context, String eventId) {
		send(context, eventId, Collections.<String, String>emptyMap());
	}

	/** An event with one label, e.g. ("tag_modified", "show"). */
	public static void onEvent(Context context, String eventId, String label) {
		send(context, eventId, Collections.singletonMap(eventId, label));
	}

	/** An event with one attribute, e.g. ("api_request", "type", "post"). */
	public static void onEvent(Context context, String eventId, String key, String value) {
		send(context, eventId, Collections.singletonMap(key, value));
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attrs) {
		send(context, eventId, attrs == null ? Collections.<String, String>emptyMap() : attrs);
	}

	private static void send(Context context, String eventId, Map<String, String> attrs) {
		if (attrs.isEmpty()) {
			MobclickAgent.onEvent(context, eventId);
		} else {
			MobclickAgent.onEvent(context, eventId, new HashMap<String, String>(attrs));
			Log.i(TAG, eventId + " " + new HashMap<String, String>(attrs));
		}
	}

	/**
	 * The channel in the manifest's UMENG_CHANNEL meta-data, or "" when there is none.
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
