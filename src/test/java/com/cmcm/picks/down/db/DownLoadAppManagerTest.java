/*
 * Downloads APKs through the DownLoadAppManager singleton from one RangeFileServer, started before
 * the class and stopped after it. Each test sets DownloadJarApplication.mContext before starting a
 * task, then polls: info reads a DownloadInfo through DbUtils.handleSQL, row reads the same app's
 * columns straight from marketdownloadingapplist, and waitFor retries a check every 20 ms for up
 * to 20 seconds. The cases cover stopping and resuming with a Range request, a patch that lacks
 * space to build its APK, and switching to the backup host after server errors.
 */
package com.cmcm.picks.down.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.cmcm.picks.down.application.DownloadJarApplication;
import com.cmcm.picks.down.logic.basic.DownLoadAppManager;
import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;
import com.cmcm.picks.down.util.CConstant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import sdktest.RangeFileServer;

/** H1: an APK download through DownLoadAppManager from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadAppManagerTest {

	/**
	 * Shared by all tests; each sets delayPer4kMillis itself before it starts a download.
	 */
	private static RangeFileServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new RangeFileServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * pkname com.example.demo<id> and versioncode 3 also make up the backup file name used in the
	 * last test.
	 */
	private static DownloadAppBean bean(int id, String url, int size) {
		DownloadAppBean bean = new DownloadAppBean();
		bean.setId(id);
		bean.setName("Demo " + id);
		bean.setPkname("com.example.demo" + id);
		bean.setDownloadUrl(url);
		bean.setSize(size);
		bean.setVersioncode(3L);
		return bean;
	}

	private static DownloadInfo info(int id) {
		// The result is cast to DownloadInfo and is null before the app has a record, which is why
		// the waits test for null first.
		return (DownloadInfo) DbUtils.getInstance().handleSQL(4, id, (short) 5, 2);
	}

	private static void waitFor(String what, Check check) throws Exception {
		// Fails with the given description after 20 seconds; a check that throws fails the test at
		// once.
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** {appstate, progressnum, downloadedsize} of the app's row, or null. */
	private static long[] row(int id) {
		// Reads the stored columns directly, so the test sees what the table holds rather than the
		// DownloadInfo.
		Cursor c = DbUtils.getInstance().getDatabase().rawQuery(
				"select appstate, progressnum, downloadedsize from marketdownloadingapplist where appid=?",
				new String[] { String.valueOf(id) });
		try {
			return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1), c.getLong(2) } : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void downloadsStopsAndResumesKeepingProgressInTheTable() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		DownloadJarApplication.mContext = app;
		byte[] apk = new byte[600 * 1024];
		new Random(1).nextBytes(apk);
		// 5 ms per 4 KB stretches the 600 KB file over about 150 × 5 = 750 ms, leaving time to
		// stop it midway.
		server.delayPer4kMillis = 5;
		final DownloadAppBean bean = bean(7, server.put("/apk/demo7.apk", apk), apk.length);
		final DownLoadAppManager manager = DownLoadAppManager.getInstance();

		assertTrue(manager.startDownloadTask(bean));
		// Progress of 20 or more shows the transfer is under way before the stop.
		waitFor("some progress", () -> info(7) != null && info(7).getProgress() >= 20);
		manager.stopDownloadTask(bean);
		// State 1 is the stopped state, which the row also takes below; 2 is finished.
		waitFor("the stop", () -> !manager.isDownloading() && info(7).getDownloadstate() == 1);
		final int stoppedAt = info(7).getProgress();
		assertTrue(stoppedAt > 0 && stoppedAt < 100);
		waitFor("the stopped row", () -> row(7) != null && row(7)[0] == 1);
		assertEquals(stoppedAt, row(7)[1]);
		// Bytes stored at the stop; the resume must ask the server from exactly this offset.
		long kept = row(7)[2];

		server.delayPer4kMillis = 0;
		// Starting the same bean again resumes, now without delay.
		assertTrue(manager.startDownloadTask(bean));
		waitFor("the finished row", () -> row(7) != null && row(7)[0] == 2);
		assertEquals(100, row(7)[1]);
		// server.ranges records the Range headers received; bytes=kept- means the resume continued
		// from the stored size instead of starting over.
		assertTrue("resumed with a Range from the kept bytes", server.ranges.toString().contains("bytes=" + kept + "-"));
		File done = new File(CConstant.getFilePathByName(info(7), CConstant.EnumSuffixType.GET_APK_SUFFIX, false));
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));

		// Both the finished broadcast and the install activity must point at the completed file.
		assertTrue(finishedBroadcast(app, 7));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(done.getPath(), install.getData().getPath());
	}

	/** A patch that can't be made into an APK for want of space is not reported as a finished download. */
	@Test
	public void aPatchWithoutRoomToBuildTheApkIsNotReportedDone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadJarApplication.mContext = app;
		byte[] patch = new byte[40 * 1024];
		new Random(3).nextBytes(patch);
		server.delayPer4kMillis = 0;
		// No full-APK URL and a 300 MB package size; with the upgrade flag and signature type 4
		// the bean downloads the 40 KB patch instead.
		DownloadAppBean bean = bean(9, null, 300 * 1024 * 1024);
		bean.setUpgradeListbean(true);
		bean.setSignatureType(4);
		bean.setPatchLoadUrl(server.put("/apk/demo9.patch", patch));
		bean.setPatchSize(patch.length);
		// External storage has 40 KB free, far less than twice the 300 MB package.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		final int[] last = new int[1];
		// Keeps only the latest status reported; 2 ends the wait below.
		bean.setDownloadProgressListener((appId, status, progress, pkname) -> last[0] = status);

		assertTrue(DownLoadAppManager.getInstance().startDownloadTask(bean));
		// The listener sees status 2, yet no finished broadcast with status 2 may go out.
		waitFor("the end of the download", () -> last[0] == 2);
		assertFalse(finishedBroadcast(app, 9));
	}

	/** Whether a "download finished" broadcast went out for appId. */
	private static boolean finishedBroadcast(Application app, int appId) {
		// Scans every broadcast sent so far, matching action, app id and status 2; a missing extra
		// reads as 0 and so never matches.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (DownLoadAppManager.DOWNLOAD_APP_ACTION.equals(i.getAction())
					&& i.getIntExtra(DownLoadAppManager.DOWNLOAD_APP_ID, 0) == appId
					&& i.getIntExtra(DownLoadAppManager.DOWNLOAD_STATUS, 0) == 2) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void serverErrorsSwitchToTheBackupHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DownloadJarApplication.mContext = app;
		byte[] apk = new byte[50 * 1024];
		new Random(2).nextBytes(apk);
		server.delayPer4kMillis = 0;
		// The first host answers 404 (nothing at that path), which counts as three server errors.
		String gone = server.put("/gone", new byte[0]) + "/demo8.apk";
		// The bean's URL points at a path the server lacks, while its port is reused below as the
		// proxy port.
		DownloadAppBean bean = bean(8, gone, apk.length);
		bean.setMarketname("market");
		bean.setmMarketAppId(42);
		// BACK_URL/market/(42 % 500)/pkname.versionCode.size.apk; the backup host is reached through
		// this machine acting as the HTTP proxy (127.0.0.1 itself is not proxied).
		server.put("/apk/market/42/com.example.demo8.3." + apk.length + ".apk", apk);
		// Set before the download and cleared in finally so that later tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(new java.net.URL(gone).getPort()));
		try {
			assertTrue(DownLoadAppManager.getInstance().startDownloadTask(bean));
			waitFor("the download from the backup host", () -> info(8) != null && info(8).getDownloadstate() == 2);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// The stored URL now names the backup host, showing the switch was recorded.
		assertTrue(info(8).getDownlaodurl().startsWith(DownLoadAppManager.BACK_URL));
		File done = new File(CConstant.getFilePathByName(info(8), CConstant.EnumSuffixType.GET_APK_SUFFIX, false));
		assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
	}
}
