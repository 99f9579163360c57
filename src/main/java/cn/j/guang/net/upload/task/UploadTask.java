/*
 * Uploads one file as a multipart POST and reports the outcome through the given callback. start
 * builds the request and keeps its handle. cancel sets a flag that each network response path
 * checks before calling back, and aborts the request if one was sent.
 */
package cn.j.guang.net.upload.task;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cn.j.guang.AppConfig;
import cn.j.guang.net.NetClient;
import cn.j.guang.net.upload.LvjingManager;

/**
 * 上传一张图片：POST {baseUrl}/api/uploadPic（multipart：type、pic），
 * 答复 {"errcode":0,"data":{"url":"..."}}，成功时回调图片地址。
 */
public class UploadTask {
	private final int type;
	private final String filePath;
	private final LvjingManager.lvJingCallback callback;
	private RequestHandle handle;
	private boolean cancelled;

	public UploadTask(int type, String filePath, LvjingManager.lvJingCallback callback) {
		this.type = type;
		this.filePath = filePath;
		this.callback = callback;
	}

	public void start() {
		RequestParams params = new RequestParams();
		params.put("type", String.valueOf(type));
		try {
			params.put("pic", new File(filePath));
		} catch (FileNotFoundException e) {
			// A missing file fails at once, inside start, with no request sent, and handle stays
			// null.
			callback.onFailed("file not found: " + filePath);
			return;
		}
		handle = NetClient.getInstance().upload(null, AppConfig.baseUrl + "/api/uploadPic", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (cancelled) {
							return;
						}
						JSONObject data = response.optJSONObject("data");
						// Success needs errcode 0 and a non-empty data.url. A missing data object
						// or url reads as empty, and a missing errcode reads as -1, so either case
						// goes to onFailed with errMessage or an empty string.
						String url = data == null ? "" : data.optString("url", "");
						if (response.optInt("errcode", -1) == 0 && url.length() > 0) {
							callback.onSuccess(url);
						} else {
							callback.onFailed(response.optString("errMessage", ""));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						fail(throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						fail(throwable);
					}

					private void fail(Throwable throwable) {
						if (!cancelled) {
							// String.valueOf turns a null message into the text "null"; only a
							// null throwable gives an empty message.
							callback.onFailed(throwable == null ? "" : String.valueOf(throwable.getMessage()));
						}
					}
				});
	}

	/** 取消后不再回调 */
	public void cancel() {
		cancelled = true;
		if (handle != null) {
			handle.cancel(true);
		}
	}
}
