/*
 * Validates a password change on the screen, then posts the stored user id with the old and new
 * passwords and reports the outcome to the ChangePwdView. The loading indicator is shown only
 * after every check passes. It is hidden in both the answer callback and the network-error
 * callback, so each request that is sent ends with one hideLoading.
 */
package cn.j.guang.ui.presenter.settting;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.view.ChangePwdView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Changes the signed-in account's password (POST /api/changePassword).
 */
public class ChangePwdPresenter {
	private final ChangePwdView view;

	public ChangePwdPresenter(ChangePwdView view) {
		this.view = view;
	}

	/** Empty fields and a confirmation that differs from the new password are refused. */
	public void changePassword(String oldPassword, String newPassword, String confirmPassword) {
		// Checks run in order, and the first failure shows its prompt and sends nothing;
		// TextUtils.isEmpty also treats null as empty.
		if (TextUtils.isEmpty(oldPassword)) {
			view.showMessage("请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			view.showMessage("请输入新密码");
			return;
		}
		// newPassword cannot be null here because of the check above; a null or different
		// confirmation counts as a mismatch.
		if (!newPassword.equals(confirmPassword)) {
			view.showMessage("两次输入的密码不一致");
			return;
		}
		view.showLoading();
		Map<String, String> params = new HashMap<String, String>();
		// This is the id saved at sign-in or registration; an empty string is sent when none is
		// stored.
		params.put("jcnuserid", PrefUtil.get("Member-jcnuserid", ""));
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		HttpRequest.requestWithParams(AppConfig.baseUrl + "/api/changePassword", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				view.hideLoading();
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (wrapper.isSuccess()) {
					view.onPasswordChanged();
				} else {
					view.showMessage(wrapper.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.hideLoading();
				view.showMessage(view.getContext().getString(R.string.netlinkerror));
			}
		}, view.getContext());
	}
}
