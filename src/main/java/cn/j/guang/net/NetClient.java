/*
 * Keeps one shared AsyncHttpClient behind a lazily created singleton for file downloads and
 * multipart uploads. Each request is registered under a Context (downloads under the foreground
 * activity from AppManager, uploads under the caller's), so cancelRequests can stop everything
 * started for one screen.
 */
package cn.j.guang.net;

import android.content.Context;

import cn.j.guang.library.util.AppManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 文件下载与上传（android-async-http），下载按发起的页面取消
 */
public class NetClient {
	private static NetClient instance;

	private final AsyncHttpClient client = new AsyncHttpClient();

	public static synchronized NetClient getInstance() {
		if (instance == null) {
			instance = new NetClient();
		}
		return instance;
	}

	/** 下载 url 到 handler 的临时文件，记在发起下载的页面（最前面的页面）名下 */
	public void download(String url, FileAsyncHttpResponseHandler handler) {
		// Using the current activity as the context lets that page's cancelRequests call stop
		// downloads it started.
		client.get(AppManager.getInstance().currentActivity(), url, handler);
	}

	/** 以 multipart 表单上传 params（含文件），记在 context 名下（可为 null），cancelRequests(context) 取消它 */
	public RequestHandle upload(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
		return client.post(context, url, params, handler);
	}

	/** 取消 context 名下未完成的下载 */
	public static void cancelRequests(Context context) {
		// true also interrupts requests already running, not only queued ones.
		getInstance().client.cancelRequests(context, true);
	}
}
