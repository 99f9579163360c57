/*
 * Uploads a 10000-byte log file to a local UploadServer as three UploadTask runs, one per chunk of
 * up to 4096 bytes, each given the token, offset, total size and chunk length. The callback passes
 * errors, progress and success on to a TlogFileUploadListener, whose finish sends a report through
 * the RpcService stub set on TlogContext. The checks cover the progress values, the stored bytes,
 * the removal of the log file and the single report.
 */
package com.alibaba.sdk.android.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.model.RpcRequest;
import com.alibaba.sdk.android.tlog.collect.TlogController;
import com.alibaba.sdk.android.tlog.file.TlogFileUploadListener;
import com.alibaba.sdk.android.tlog.service.TlogContext;
import com.alibaba.sdk.android.tlog.util.LogFileRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** H4: a log file uploaded in chunks to the upload server on 127.0.0.1, then TlogFileUploadListener's report. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

	@Test
	public void uploadsInChunksThenReports() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TlogController.init(app, "demoKey");
		LogFileRepository.saveFileName("app");
		File file = new File(TlogController.getUploadDir(), "app_20240101_1.tlog");
		file.getParentFile().mkdirs();
		byte[] data = new byte[10000];
		// A fixed seed gives the same bytes on every run.
		new Random(4).nextBytes(data);
		Files.write(file.toPath(), data);

		final List<RpcRequest> reports = new ArrayList<RpcRequest>();
		// The listener reads the context and RPC service from these static fields, so they are set
		// before any callback can fire.
		TlogContext.appContext = new AppContext(app, "demoKey");
		TlogContext.rpcService = new RpcService() {
			@Override
			public String invoke(RpcRequest request) {
				reports.add(request);
				return "{}";
			}
		};
		final TlogFileUploadListener listener = new TlogFileUploadListener();
		listener.setFileName(file.getPath());
		final List<String> progress = new ArrayList<String>();
		final String[] fileUrl = new String[1];
		UploadTask.UploadCallback callback = new UploadTask.UploadCallback() {
			@Override
			public void onError(String errorCode, String message) {
				listener.onError(errorCode, message);
				progress.add("error " + errorCode);
			}

			@Override
			public void onSuccess(UploadFileContext fileContext, String url) {
				fileUrl[0] = url;
				listener.onFinish(fileContext, url);
			}

			@Override
			public void onProgress(int percent) {
				listener.onProgress(percent);
				progress.add(String.valueOf(percent));
			}
		};

		UploadServer server = new UploadServer(new File(app.getCacheDir(), "upload-server"));
		try {
			// One token from the server is shared by all chunks of the file.
			String token = server.issueToken();
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", file.getName());
			params.put("size", String.valueOf(data.length));
			listener.onStart();
			// Offsets 0, 4096 and 8192; the last chunk is 10000 - 8192 = 1808 bytes. run() is
			// called directly, so each chunk finishes before the next starts.
			for (long offset = 0; offset < data.length; offset += 4096) {
				new UploadTask(file, params, token, callback).setHost(server.getHost())
						.setFileContext(new UploadFileContext(false)).setOffset(offset)
						.setTotalSize(data.length).setContentLength(Math.min(4096, data.length - offset)).run();
			}
		} finally {
			server.stop();
		}

		// Two progress values arrive: 0, then 41, where 4096 of 10000 bytes is 40.96 percent.
		assertEquals("[0, 41]", progress.toString());
		assertNotNull(fileUrl[0]);
		// The stored file: read back from the folder the server keeps its files in.
		File stored = new File(new File(app.getCacheDir(), "upload-server"), fileUrl[0].substring(fileUrl[0].lastIndexOf('/') + 1));
		assertArrayEquals(data, Files.readAllBytes(stored.toPath()));
		assertFalse("the uploaded log file is removed", file.exists());
		// The finish sent exactly one RPC, and it carries the returned URL.
		assertEquals(1, reports.size());
		assertEquals("taobao-wireless-motu-remote", reports.get(0).target);
		assertEquals(fileUrl[0], ((Map<?, ?>) reports.get(0).params.get("logFileInfo")).get("tfsPatch"));
	}
}
