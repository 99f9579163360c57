/*
 * Checks DefaultDownloader against a local range-capable file server and a throwaway server that
 * answers 503. The listener records each callback as a token in one shared builder, and
 * waitForEvent polls until something lands there, so the tests read or clear that builder between
 * downloads. Free space for the target directory is faked with ShadowStatFs before each download,
 * and the downloader consults it before any request.
 */
package com.taobao.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import sdktest.RangeFileServer;

/** H2: DefaultDownloader resumes a partial file with a Range request, and refuses when space is short. */
@RunWith(RobolectricTestRunner.class)
public class DefaultDownloaderTest {

	private RangeFileServer server;
	private File dir;
	/**
	 * Callbacks append "finish;" or "error N;" and the tests compare the whole string, so an extra
	 * or repeated callback fails them.
	 */
	private final StringBuilder events = new StringBuilder();
	private String finishedPath;

	private final Downloader.OnDownloaderListener listener = new Downloader.OnDownloaderListener() {
		@Override
		public void onDownloadProgress(int percent) {
		}

		@Override
		public void onDownloadFinsh(String path) {
			finishedPath = path;
			events.append("finish;");
		}

		@Override
		public void onDownloadError(int error, String description) {
			events.append("error ").append(error).append(";");
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new RangeFileServer();
		Application app = RuntimeEnvironment.getApplication();
		dir = new File(app.getFilesDir(), "update");
		dir.mkdirs();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void resumesAPartialFileWithARangeRequest() throws Exception {
		byte[] data = new byte[100 * 1024];
		// A fixed seed gives the same payload on each run.
		new Random(3).nextBytes(data);
		String url = server.put("/pkg/update.apk", data);
		// A 30000-byte prefix saved under the ".download" name is what the downloader should find
		// and resume. The single request recorded should then be "bytes=30000-".
		FileOutputStream part = new FileOutputStream(new File(dir, "update.apk.download"));
		part.write(Arrays.copyOf(data, 30000));
		part.close();
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);

		DefaultDownloader downloader = new DefaultDownloader(RuntimeEnvironment.getApplication());
		downloader.setListener(listener);
		downloader.download(url, dir.getPath(), data.length);
		waitForEvent();

		assertEquals("finish;", events.toString());
		assertEquals(Arrays.asList("/pkg/update.apk bytes=30000-"), server.ranges);
		assertArrayEquals(data, Files.readAllBytes(new File(finishedPath).toPath()));
	}

	/** An error page from a busy server is not kept as the start of the file that a later try resumes. */
	@Test
	public void anErrorPageIsNotKeptAsPartOfTheFile() throws Exception {
		byte[] data = new byte[100 * 1024];
		new Random(4).nextBytes(data);
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path answers 503 with a short HTML body, and the download must end in a network
		// error instead of keeping that body.
		busy.createContext("/", exchange -> {
			byte[] page = "<html>Service busy, try again later</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		busy.start();
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		DefaultDownloader downloader = new DefaultDownloader(RuntimeEnvironment.getApplication());
		downloader.setListener(listener);
		try {
			downloader.download("http://127.0.0.1:" + busy.getAddress().getPort() + "/pkg/retry.apk", dir.getPath(), data.length);
			waitForEvent();
		} finally {
			busy.stop(0);
		}
		assertEquals("error " + DefaultDownloader.ERROR_NETWORK + ";", events.toString());

		// Clearing the events lets waitForEvent wait for the second download's own callback.
		events.setLength(0);
		// Same file name as the failed try: had the error page been kept as a partial file, a
		// resume would add to it and the bytes would not match data.
		downloader.download(server.put("/pkg/retry.apk", data), dir.getPath(), data.length);
		waitForEvent();
		assertEquals("finish;", events.toString());
		assertArrayEquals(data, Files.readAllBytes(new File(finishedPath).toPath()));
	}

	private void waitForEvent() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Waits up to twenty seconds, idling the main looper so posted callbacks run. It returns
		// quietly on timeout and leaves the verdict to the caller's assert.
		while (events.length() == 0 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void refusesWhenSpaceIsShort() {
		String url = server.put("/pkg/big.apk", new byte[1024]);
		// 100 free blocks of 4 KB: less than the file plus the 2 MB reserve.
		ShadowStatFs.registerStats(dir, 1000, 100, 100);

		DefaultDownloader downloader = new DefaultDownloader(RuntimeEnvironment.getApplication());
		downloader.setListener(listener);
		downloader.download(url, dir.getPath(), 1024);
		// One idle is enough here because the refusal should come before any request: the server
		// records no range and no file is created.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("error " + Downloader.OnDownloaderListener.ERROR_NOT_ENOUGH_SPACE + ";", events.toString());
		assertTrue(server.ranges.isEmpty());
		assertTrue(!new File(dir, "big.apk").exists());
	}
}
