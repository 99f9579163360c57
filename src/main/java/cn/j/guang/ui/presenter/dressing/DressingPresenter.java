/*
 * Sends the try-on requests: menu, theme list pages, unlock, scene detail and the campaign upload.
 * Each of the four GETs builds a URL on AppConfig.baseUrl, passes it through UrlUtils.buildUrl,
 * and maps the Volley success or error straight onto one callback method. The upload uses
 * NetClient with a multipart body instead, and reports progress, the parsed result or a failure
 * text to a ChangeFaceView. The presenter keeps no state between calls.
 */
package cn.j.guang.ui.presenter.dressing;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;

import cn.image.guang.utils.UrlUtils;
import cn.j.guang.AppConfig;
import cn.j.guang.entity.dressing.ShiyiListEntity;
import cn.j.guang.entity.dressing.TakephotoEntity;
import cn.j.guang.entity.menu.MenuEntity;
import cn.j.guang.entity.sns.message.HuodongResultEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.NetClient;
import cn.j.guang.ui.presenter.dressing.callback.DressingListCallback;
import cn.j.guang.ui.presenter.dressing.view.ChangeFaceView;
import cn.j.guang.ui.presenter.dressing.view.SceneLoadCallback;
import cn.j.guang.ui.presenter.menu.callback.MenuDataCallback;

/**
 * 试衣：菜单 GET /api/dressingMenu{extraData}&freshRecord=（MenuEntity），主题列表
 * GET /api/dressingList?menuId=&freshRecord=&offset=（ShiyiListEntity），分享解锁
 * GET /api/dressingUnlock?id=（ShiyiListEntity，一项），试衣场景 GET /api/dressingDetail?id=
 * （TakephotoEntity），活动作品上传 POST /api/dressingUpload（multipart: dreId, pic；HuodongResultEntity）。
 * Requests are tagged with the context, so the screen's onDestroy cancels them.
 */
public class DressingPresenter {

	public void loadMenu(Context context, final MenuDataCallback callback, String extraData, String freshRecord) {
		// freshRecord comes right after the path, with null sent as empty; for example,
		// freshRecord "r1" gives .../api/dressingMenu?freshRecord=r1.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/dressingMenu?freshRecord=")
				.append(android.net.Uri.encode(freshRecord == null ? "" : freshRecord));
		// extraData is appended as it stands, without encoding. An '&' is added only when
		// extraData lacks one, so "menuId=3" and "&menuId=3" both end in &menuId=3. Null or empty
		// extraData adds nothing.
		if (extraData != null && extraData.length() > 0) {
			url.append(extraData.startsWith("&") ? "" : "&").append(extraData);
		}
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), MenuEntity.class, new Response.Listener<MenuEntity>() {
			@Override
			public void onResponse(MenuEntity response) {
				callback.onMenuLoaded(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onMenuLoadFailed();
			}
		}, context);
	}

	public void loadList(Context context, final DressingListCallback callback, String menuId, String freshRecord,
			final int offset) {
		// menuId and freshRecord are encoded, with null sent as empty, and offset goes as a plain
		// number; for example, menuId "5", freshRecord null and offset 20 give
		// ?menuId=5&freshRecord=&offset=20.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/dressingList?menuId=")
				.append(android.net.Uri.encode(menuId == null ? "" : menuId)).append("&freshRecord=")
				.append(android.net.Uri.encode(freshRecord == null ? "" : freshRecord)).append("&offset=").append(offset);
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), ShiyiListEntity.class, new Response.Listener<ShiyiListEntity>() {
			@Override
			public void onResponse(ShiyiListEntity response) {
				// offset is handed back with the answer, and also with a failure, so the callback
				// knows which page each one belongs to.
				callback.onDataLoaded(response, offset);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onLoadError(error, offset);
			}
		}, context);
	}

	public void unlock(Context context, final DressingListCallback callback, long id) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/dressingUnlock?id=").append(id);
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), ShiyiListEntity.class, new Response.Listener<ShiyiListEntity>() {
			@Override
			public void onResponse(ShiyiListEntity response) {
				callback.onUnlockResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An unlock failure goes to onRequestError rather than onLoadError, which keeps it
				// apart from a failed list page.
				callback.onRequestError(error);
			}
		}, context);
	}

	/**
	 * Loads one try-on scene by id and passes the parsed answer to onEntityLoaded.
	 */
	public void load(Context context, final SceneLoadCallback callback, long id) {
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/dressingDetail?id=").append(id);
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), TakephotoEntity.class, new Response.Listener<TakephotoEntity>() {
			@Override
			public void onResponse(TakephotoEntity response) {
				callback.onEntityLoaded(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onRequestError(error);
			}
		}, context);
	}

	/** Sends the picture at path as the work for the campaign of try-on dreId. */
	public void upload(String path, long dreId, final ChangeFaceView view) {
		RequestParams params = new RequestParams();
		params.put("dreId", String.valueOf(dreId));
		try {
			// A missing file ends the upload before any request is made, and the exception's
			// message goes to onUploadFailure.
			params.put("pic", new File(path));
		} catch (FileNotFoundException e) {
			view.onUploadFailure(e.getMessage());
			return;
		}
		String url = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/dressingUpload", "", "");
		// Kept under the screen (the view), whose cancel button cancels it by NetClient.cancelRequests.
		NetClient.getInstance().upload(view instanceof Context ? (Context) view : null, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// An unknown or zero total is skipped, which avoids an infinite or NaN fraction;
				// for example, 512 of 2048 bytes gives 0.25.
				if (totalSize > 0) {
					view.updateProgress((float) bytesWritten / totalSize);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HuodongResultEntity result = null;
				try {
					// The body is decoded as UTF-8 and parsed with Gson. A parse error is only
					// logged, and the view still gets onUploadSuccess, with null.
					result = new Gson().fromJson(new String(responseBody, Charset.forName("UTF-8")),
							HuodongResultEntity.class);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				view.onUploadSuccess(result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The server's body is the preferred message. With no body the Throwable's text is
				// used, which is "null" when error is null as well.
				view.onUploadFailure(responseBody != null ? new String(responseBody, Charset.forName("UTF-8"))
						: String.valueOf(error));
			}
		});
	}
}
