/*
 * Stands in for the Alibaba SDK's AlibabaSDK facade. Init (on a background thread, result on the
 * main thread) builds the SDK context with the app key from the "sdk" property "appKey",
 * registers the services (TopService, UserTrackerService and RpcService are stand-ins for remote
 * services; SecurityGuardService keeps its store locally), wires the login, TLog and hot-patch
 * parts to them, then runs the registered InitializationHandlers. Properties are kept per plugin
 * type in PluginConfigurations.
 */
package com.alibaba.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.callback.ResultCallback;
import com.alibaba.sdk.android.hotpatch.impl.HotPatchManagerImpl;
import com.alibaba.sdk.android.initialization.InitializationHandler;
import com.alibaba.sdk.android.login.impl.SdkComponents;
import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.tlog.service.TlogContext;
import com.alibaba.sdk.android.top.TopService;
import com.alibaba.sdk.android.ut.UserTrackerService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {

	public static final int CODE_SERVICE_NOT_AVAILABLE = 1;
	public static final int CODE_INIT_FAILED = 2;

	private static final Map<String, PluginConfigurations> CONFIGS = new HashMap<String, PluginConfigurations>();
	private static volatile AppContext appContext;

	public static Version getVersion() {
		return ConfigManager.TAE_SDK_VERSION;
	}

	public static void asyncInit(Context context) {
		asyncInit(context, null);
	}

	public static void asyncInitWithFinish(Context context, InitResultCallback callback) {
		asyncInit(context, callback);
	}

	public static void asyncInit(final Context context, final InitResultCallback callback) {
		final Context app = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					init(app);
				} catch (final RuntimeException e) {
					if (callback != null) {
						main.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(CODE_INIT_FAILED, String.valueOf(e.getMessage()));
							}
						});
					}
					return;
				}
				if (callback != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess();
						}
					});
				}
			}
		}, "AlibabaSDK-init").start();
	}

	private static void init(Context context) {
		AppContext ctx;
		synchronized (AlibabaSDK.class) {
			if (appContext != null) {
				return;
			}
			ctx = new AppContext(context, getProperty("sdk", "appKey"));
			ctx.registerService(new Class<?>[] { TopService.class }, new TopService(), null);
			ctx.registerService(new Class<?>[] { UserTrackerService.class }, new UserTrackerService(), null);
			ctx.registerService(new Class<?>[] { SecurityGuardService.class }, new SecurityGuardService(context), null);
			SdkComponents.config = getPluginConfigurations("login");
			SdkComponents.serviceRegistry = ctx;
			TlogContext.appContext = ctx;
			TlogContext.rpcService = new RpcService();
			appContext = ctx;
		}
		HotPatchManagerImpl.INSTANCE.init(ctx);
		HotPatchManagerImpl.INSTANCE.registerPropertyChangeListener(getPluginConfigurations("hotpatch"));
		for (InitializationHandler handler : ctx.getServices(InitializationHandler.class, null)) {
			handler.onInitialized();
		}
	}

	public static synchronized PluginConfigurations getPluginConfigurations(String type) {
		PluginConfigurations config = CONFIGS.get(type);
		if (config == null) {
			config = new PluginConfigurations();
			CONFIGS.put(type, config);
		}
		return config;
	}

	public static String getProperty(String type, String key) {
		return getPluginConfigurations(type).getStringValue(key);
	}

	public static void setProperty(String type, String key, String value) {
		getPluginConfigurations(type).setProperty(key, value);
	}

	/** null before init or when no such service is registered. */
	public static <T> T getService(Class<T> type) {
		AppContext ctx = appContext;
		return ctx == null ? null : ctx.getService(type);
	}

	public static <T> void getService(Activity hostActivity, Class<T> type, ResultCallback<T> callback) {
		T service = getService(type);
		if (service == null) {
			callback.onFailure(CODE_SERVICE_NOT_AVAILABLE, "The service " + type.getName() + " is not available");
		} else {
			callback.onSuccess(service);
		}
	}

	/**
	 * The postfix named the security image (yw_1222_<postfix>.jpg) from which SecurityGuard read
	 * the app key. There is no such image here; the app key is the "sdk" property "appKey".
	 */
	public static void setSecGuardImagePostfix(String imagePostfix) {
	}
}
