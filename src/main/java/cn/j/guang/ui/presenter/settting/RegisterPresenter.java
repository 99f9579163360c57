/*
 * Validates the registration form and posts the user name, the password and a stored app id. On
 * success it records the new account locally and as the current user before telling the view. The
 * same presenter starts QQ, Weixin and Sina sign-in, and as their callback it shows any failure
 * message.
 */
package cn.j.guang.ui.presenter.settting;

import android.app.Activity;
import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.social.ThirdPartyLogin;
import cn.j.guang.ui.presenter.login.LoginPresenter;
import cn.j.guang.ui.presenter.settting.view.RegisterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers a user name and password (POST /api/register) and signs the new account in.
 */
public class RegisterPresenter implements ThirdPartyLogin.LoginCallback {
	private final RegisterView view;

	public RegisterPresenter(RegisterView view) {
		this.view = view;
	}

	/** Empty fields and a confirmation that differs from the password are refused. */
	public void register(String username, String pwd, String pwdConfirm) {
		// Checks run in order, and the first failure shows its prompt without sending anything.
		if (TextUtils.isEmpty(username)) {
			view.showMessage("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			view.showMessage("请输入密码");
			return;
		}
		if (!pwd.equals(pwdConfirm)) {
			view.showMessage("两次输入的密码不一致");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", username);
		params.put("password", pwd);
		params.put("jcnappid", PrefUtil.get("Member-miei", ""));
		HttpRequest.requestWithParams(AppConfig.baseUrl + "/api/register", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				JSONObject data = response.optJSONObject("data");
				// Success needs both the server's success flag and a data object; otherwise only
				// the server's message is shown.
				if (!wrapper.isSuccess() || data == null) {
					view.showMessage(wrapper.getMessage());
					return;
				}
				// optString gives an empty string for a missing uid or headUrl, and those empty
				// values are still saved.
				String uid = data.optString("uid");
				String headUrl = data.optString("headUrl");
				UserAccountDao.save(uid, "", headUrl, LoginPresenter.LOGIN_PLACE);
				// Makes the new account the current user; ChangePwdPresenter later sends this
				// value as jcnuserid.
				PrefUtil.put("Member-jcnuserid", uid);
				view.onRegisterSuccess(headUrl);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.showMessage(view.getContext().getString(R.string.netlinkerror));
			}
		}, view.getContext());
	}

	public void loginWithQQ() {
		// The view's context must be an Activity or this cast throws; this presenter receives the
		// sign-in result.
		ThirdPartyLogin.loginWithQQ((Activity) view.getContext(), null, null, this);
	}

	public void loginWithWeixin() {
		ThirdPartyLogin.loginWithWeixin((Activity) view.getContext(), null, null, this);
	}

	public void loginWithSina() {
		ThirdPartyLogin.loginWithSina((Activity) view.getContext(), null, null, this);
	}

	@Override
	public void onLoginFailed(String platform, String message) {
		view.showMessage(message);
	}
}
