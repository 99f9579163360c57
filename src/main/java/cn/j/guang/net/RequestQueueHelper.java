/*
 * Lazily creates one Volley queue on the application context and cancels its requests by tag.
 */
package cn.j.guang.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import cn.j.guang.DailyNew;

/**
 * 全局的 Volley 请求队列
 */
public class RequestQueueHelper {
	private static RequestQueue queue;

	/**
	 * synchronized so concurrent first calls cannot build two queues.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(DailyNew.appContext);
		}
		return queue;
	}

	/** 取消用 tag 标记的全部请求 */
	public static void cancelByTag(Object tag) {
		// Volley's cancelAll rejects a null tag, so null is skipped.
		if (tag != null) {
			getRequestQueue().cancelAll(tag);
		}
	}
}
