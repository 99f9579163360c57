package cn.j.guang.ui.presenter.login;

import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.social.ThirdPartyLogin;
import cn.j.guang.ui.presenter.login.view.LoginView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logs in with a user name and password (POST /api/login) and keeps the account in
 * UserAccountDao; the QQ, WeChat and Weibo buttons go through ThirdPartyLogin.
 */
public class LoginPresenter {
	/** The login place of an account that signs in with name and password. */
	public static final String LOGIN_PLACE = "HERS";

	private final LoginView view;

	public LoginPresenter(LoginView view) {
		this.view = view;
	}

	/** Empty fields are refused before anything is sent. groupId is where the login started. */
	public void login(String username, String pwd, String groupId) {
		if (TextUtils.isEmpty(username)) {
			view.onErrorMessage("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			view.onErrorMessage("请输入密码");
			return;
		}
		view.showLoadingDialog();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", username);
		params.put("password", pwd);
		params.put("jcnappid", PrefUtil.get("Member-miei", ""));
		if (!TextUtils.isEmpty(groupId)) {
			params.put("groupId", groupId);
		}
		HttpRequest.requestWithParams(AppConfig.baseUrl + "/api/login", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onLoginResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.dismissLoadingDialog();
				view.onErrorMessage(view.getContext().getString(R.string.netlinkerror));
			}
		}, view.getContext());
	}

	void onLoginResponse(JSONObject response) {
		view.dismissLoadingDialog();
		ResponseWrapper wrapper = new ResponseWrapper(response);
		JSONObject data = response.optJSONObject("data");
		if (!wrapper.isSuccess() || data == null) {
			view.onErrorMessage(wrapper.getMessage());
			return;
		}
		String uid = data.optString("uid");
		String headUrl = data.optString("headUrl");
		UserAccountDao.save(uid, data.optString("nickName"), headUrl, LOGIN_PLACE);
		// The requests built by hand carry the user id from here.
		PrefUtil.put("Member-jcnuserid", uid);
		JSONArray connected = data.optJSONArray("meiXinConnectedUsers");
		String connectedUsers = connected == null || connected.length() == 0 ? null : connected.toString();
		view.showSexResult(data.optString("sex", "unknown"), data.optInt("code"), headUrl, connectedUsers);
	}

	/** Ends a login once the sex result has been shown (or there was none to show). */
	public void continueLogin(int code, String headUrl, String connectedUsers, String groupId) {
		view.onLoginSuccess(String.valueOf(code), headUrl, connectedUsers);
	}

	/** The answer of a QQ, WeChat or Weibo sign-in: only ever "not signed in" here. */
	public ThirdPartyLogin.LoginCallback getLoginCallback() {
		return new ThirdPartyLogin.LoginCallback() {
			@Override
			public void onLoginFailed(String platform, String message) {
				view.onErrorMessage(message);
			}
		};
	}
}
