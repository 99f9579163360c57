/*
 * Feeds HotPatchManagerImpl a three-patch list served by a local RangeFileServer and records each
 * outcome through a UserTrackerService registered on the AppContext. The manager is initialized
 * with that context before it gets the update response. Hits may arrive off the test thread, so
 * the test idles the main looper and polls until three hits arrive or 20 seconds pass, then stops
 * the server. The outcomes are checked in the hits, the onesdk_hotpatch preferences, the installed
 * list and the files left in the hotpatch directory.
 */
package com.alibaba.sdk.android.hotpatch.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.security.SecurityGuardService;
import com.alibaba.sdk.android.ut.UserTrackerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdktest.RangeFileServer;

/**
 * H5: a patch list is read, each patch downloaded and verified; the one signed with the listed
 * certificate is loaded, one signed by another key and one whose MD5 doesn't match are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class HotPatchManagerImplTest {

	/**
	 * Reads a test resource under /hotpatch into a buffer sized by available(); readFully throws
	 * if the stream ends before the buffer is full.
	 */
	private static byte[] resource(String name) throws Exception {
		InputStream in = HotPatchManagerImplTest.class.getResourceAsStream("/hotpatch/" + name);
		byte[] data = new byte[in.available()];
		new java.io.DataInputStream(in).readFully(data);
		in.close();
		return data;
	}

	private static String md5(byte[] data) throws Exception {
		// Lowercase hex MD5 padded to 32 digits with %032x, since BigInteger drops leading zeros;
		// signum 1 keeps the digest positive.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}

	/**
	 * One list entry: pri is the SDK's own version string and size is the data's true length,
	 * whichever md5 is passed.
	 */
	private static JSONObject patch(String group, String url, byte[] data, String md5) throws Exception {
		return new JSONObject().put("group", group).put("url", url).put("version", "1").put("size", data.length)
				.put("pri", AlibabaSDK.getVersion().toString()).put("md5", md5).put("useSupport", true);
	}

	@Test
	public void loadsTheSignedPatchAndRefusesBadOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> hits = new ArrayList<String>();
		AppContext ctx = new AppContext(app, "demoKey");
		// Services are registered under their interface classes so the manager can look them up
		// from the context.
		ctx.registerService(new Class<?>[] { SecurityGuardService.class }, new SecurityGuardService(app), null);
		ctx.registerService(new Class<?>[] { UserTrackerService.class }, new UserTrackerService() {
			@Override
			public void sendCustomHit(String eventName, long duration, String type, Map<String, String> props) {
				// Both this add and the polling loop lock the list, since hits can come from
				// another thread.
				synchronized (hits) {
					hits.add(props.get("name") + " " + type + " " + props.get("code"));
				}
			}
		}, null);
		File patchDir = new File(app.getFilesDir(), "hotpatch");
		patchDir.mkdirs();
		// Registers stats for the patch directory so a free-space check there finds room.
		ShadowStatFs.registerStats(patchDir, 100000, 50000, 50000);
		HotPatchManagerImpl manager = HotPatchManagerImpl.INSTANCE;
		manager.init(ctx);

		byte[] good = resource("good.apk");
		byte[] other = resource("other.apk");
		RangeFileServer server = new RangeFileServer();
		// other is signed by another key, tampered carries good.apk's bytes with other.apk's MD5,
		// and demo matches both; failure codes 51 and 50 below tell the two refusals apart.
		JSONArray list = new JSONArray()
				.put(patch("other", server.put("/p/other.apk", other), other, md5(other)))
				.put(patch("tampered", server.put("/p/tampered.apk", good), good, md5(other)))
				.put(patch("demo", server.put("/p/good.apk", good), good, md5(good)));
		// code 1 with the certificate in certContent, against which each downloaded patch is
		// checked.
		JSONObject response = new JSONObject().put("code", 1).put("data", new JSONObject()
				.put("certContent", new String(resource("cert.pem"), "UTF-8")).put("patchList", list));
		try {
			manager.onHotPatchUpdateResponse(response);
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				synchronized (hits) {
					if (hits.size() == 3) {
						break;
					}
				}
				// Runs work posted to the main looper between polls, so steps queued there can
				// proceed.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			server.stop();
		}

		// The expected string lists the hits in the same order as the patch list.
		assertEquals("[other hotpatchFailed 51, tampered hotpatchFailed 50, demo hotpatchSuccess 0]", hits.toString());
		assertEquals("demo", app.getSharedPreferences("onesdk_hotpatch", Context.MODE_PRIVATE).getString("hot_patch_list", ""));
		JSONArray installed = manager.getInstalledPatchList().getJSONArray("installedPatchList");
		assertEquals(1, installed.length());
		assertEquals("demo", installed.getJSONObject(0).getString("group"));
		assertTrue(new File(patchDir, "good.apk").exists());
		assertFalse("a refused patch is deleted", new File(patchDir, "other.apk").exists());
		assertFalse(new File(patchDir, "tampered.apk").exists());
	}
}
