/*
 * Changes the user's avatar in two steps. An UploadTask uploads the image, and its success
 * callback passes the uploaded URL to saveHeadUrl, which asks the server to set it. A loading
 * dialog spans both steps and is dismissed on success, on failure or on release. After release,
 * the released flag stops callbacks from touching the dialog or the view.
 */
package cn.j.guang.ui.presenter.user;

import android.app.Dialog;
import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.net.upload.LvjingManager;
import cn.j.guang.net.upload.task.UploadTask;
import cn.j.guang.ui.presenter.user.view.ConnectView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 换头像：图片先经 /api/uploadPic 上传，再以 /api/updateHeadUrl?headUrl=.. 设为自己的头像，
 * 成功后记入本地账号。
 */
public class ConnectPresenter {
	/** 上传类型：头像 */
	private static final int TYPE_AVATAR = 2;

	private final ConnectView view;
	private UploadTask uploadTask;
	private Dialog dialog;
	private boolean released;

	public ConnectPresenter(ConnectView view) {
		this.view = view;
	}

	public void uploadHeadImage(String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty path fails at once with an empty message, before any dialog is shown.
			view.onError("");
			return;
		}
		dialog = DialogHelper.showLoading(view.getContext());
		uploadTask = new UploadTask(TYPE_AVATAR, path, new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				saveHeadUrl(url);
			}

			@Override
			public void onFailed(String msg) {
				fail(msg);
			}
		});
		uploadTask.start();
	}

	private void saveHeadUrl(final String headUrl) {
		if (released) {
			return;
		}
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/updateHeadUrl?headUrl=");
		try {
			// Java always supports UTF-8, so the catch below cannot trigger in practice.
			url.append(URLEncoder.encode(headUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		HttpRequest.request(UrlUtils.buildUrl(url, "", ""), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (!wrapper.isSuccess()) {
					fail(wrapper.getMessage());
					return;
				}
				// The local account is updated even if the screen was released meanwhile; only the
				// dialog and view updates are skipped.
				UserAccountDao.updateUserheadurl(headUrl);
				if (released) {
					return;
				}
				DialogHelper.dismiss(dialog);
				view.onHeadImageUpdated(headUrl);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fail(error.getMessage());
			}
		}, view);
	}

	private void fail(String msg) {
		if (released) {
			return;
		}
		DialogHelper.dismiss(dialog);
		view.onError(msg);
	}

	/** 页面销毁时调用，之后不再回调 */
	public void release() {
		// Set before cancelling, so any callback still arriving sees the flag and returns.
		released = true;
		if (uploadTask != null) {
			uploadTask.cancel();
		}
		DialogHelper.dismiss(dialog);
	}
}
