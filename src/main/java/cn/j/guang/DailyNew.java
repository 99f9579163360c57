/*
 * Runs when the app process starts. It publishes the application context, display metrics, density
 * and a scale relative to a 720-pixel-wide design as static fields for other classes to read. It
 * also creates a device id once and starts a server pull. A shared three-thread pool is created
 * lazily on the first call to getExecutor.
 */
package cn.j.guang;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.j.guang.app.SnsPullService;
import cn.j.guang.library.util.PrefUtil;

/**
 * Application
 */
public class DailyNew extends Application {

	public static DailyNew instance;
	public static Context appContext;
	public static DisplayMetrics displayMetrics;
	/** 屏幕密度 */
	public static float density;
	/** 屏幕宽度相对 720 像素设计稿的比例 */
	public static float scale;
	/** 是否用淘宝客户端打开商品 */
	public static boolean useTaobaoClient = false;
	/** 发现页地址 */
	public static String B = AppConfig.baseUrl;
	public static String B_Query = "/index.html#/discover";

	private static boolean fromBackground;
	private static ExecutorService executor;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		// A float divide, so a 1080-pixel-wide screen gives 1.5 and a 540-pixel one gives 0.75.
		scale = displayMetrics.widthPixels / 720f;
		// The device id that requests send as jcnappid: made once, on the first start.
		if (TextUtils.isEmpty((String) PrefUtil.get("Member-miei", ""))) {
			PrefUtil.put("Member-miei", UUID.randomUUID().toString());
		}
		// Comes last because pullNow starts its service through appContext, which must already be
		// set above.
		SnsPullService.pullNow();
	}

	/**
	 * Synchronized, so concurrent first callers still share one pool; SnsPullService runs its
	 * requests on it.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		return executor;
	}

	public static boolean isFromBackground() {
		return fromBackground;
	}

	public static void setFromBackground(boolean fromBackground) {
		DailyNew.fromBackground = fromBackground;
	}
}
