/*
 * Drives the TaeSDK facade under Robolectric in a single test. It sets a property, runs the
 * asynchronous init and pumps the main looper until its callback reports. It then checks the
 * property read-back, the version, a hot-patch property landing in shared preferences, a service
 * lookup, and an invoke with nothing behind it. Last come the login calls with no login plugin.
 * The init must report "ok" first, because every later check runs against the initialized SDK.
 */
package com.taobao.tae.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.top.TopService;
import com.taobao.tae.sdk.model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** H7: the TaeSDK facade: init, properties, version, services, and a plugin that isn't there. */
@RunWith(RobolectricTestRunner.class)
public class TaeSDKTest {

	@Test
	public void initPropertiesAndServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The callbacks write here, and an empty builder means no callback has run yet, so the
		// poll below can stop on the first append.
		final StringBuilder init = new StringBuilder();
		TaeSDK.setProperty("sdk", "appKey", "demoKey");
		TaeSDK.asyncInit(app, new InitResultCallback() {
			@Override
			public void onSuccess() {
				init.append("ok");
			}

			@Override
			public void onFailure(int code, String message) {
				init.append("failed ").append(message);
			}
		});
		// Polls for up to ten seconds and idles the main looper each round so that callbacks
		// posted there can run. On timeout the builder stays empty and the assert shows that.
		long end = System.currentTimeMillis() + 10000;
		while (init.length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("ok", init.toString());

		assertEquals("demoKey", TaeSDK.getProperty("sdk", "appKey"));
		assertEquals(ConfigManager.TAE_SDK_VERSION.toString(), TaeSDK.getVersion().toString());
		// A hot-patch property reaches the hot-patch settings.
		TaeSDK.setProperty("hotpatch", "disable_alarm", "true");
		assertEquals("true", app.getSharedPreferences("onesdk_hotpatch", Context.MODE_PRIVATE).getString("disable_alarm", ""));

		assertNotNull(TaeSDK.getService(TopService.class));
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "taobao.item.get");
		// Nothing answers the call, so invoke is expected to return the unavailable code with a
		// message that names the requested method.
		Result<String> result = TopComponent.getInstance().invoke(params);
		assertEquals(TopService.CODE_UNAVAILABLE, result.code);
		assertTrue(result.message.contains("taobao.item.get"));

		assertNull("no login plugin, no session", TaeSDK.getSession());
		// The nulls are never looked at because showLogin is expected to throw first, so this
		// checks only the missing-plugin path.
		try {
			TaeSDK.showLogin(null, null);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("No plugin [login] is installed", e.getMessage());
		}
	}
}
