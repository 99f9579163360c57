/*
 * Sends the profile editor's three requests and maps each outcome to ProfileEditView callbacks.
 * Nickname failures go to showMessage and account-link failures go to showError, whether they come
 * from the server or the network. Logout is delegated to the static logout shared with the
 * settings screen.
 */
package cn.j.guang.ui.presenter.settting;

import android.net.Uri;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.view.ProfileEditView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The profile editor's requests: set the nickname, link a listed account, log out.
 */
public class ProfileEditPresenter {
	private final ProfileEditView view;

	public ProfileEditPresenter(ProfileEditView view) {
		this.view = view;
	}

	private String url(String path) {
		return UrlUtils.buildUrl(AppConfig.baseUrl + path, "", "");
	}

	private String netError() {
		return view.getContext().getString(R.string.netlinkerror);
	}

	public void updateNickname(final String nickname) {
		// The nickname is percent-encoded into the query; on success the view gets back the
		// nickname that was sent, not a value read from the answer.
		HttpRequest.request(url("/api/modifyNickName") + "&nickName=" + Uri.encode(nickname), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseWrapper wrapper = new ResponseWrapper(response);
						if (wrapper.isSuccess()) {
							view.onNicknameSaved(nickname);
						} else {
							view.showMessage(wrapper.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						view.showMessage(netError());
					}
				}, view.getContext());
	}

	/** Takes over the nickname and avatar of a listed account (accountId from the login answer). */
	public void connectAccount(String accountId) {
		// Only null is refused here; an empty id is still sent.
		if (accountId == null) {
			view.showError("请选择要关联的账号");
			return;
		}
		HttpRequest.request(url("/api/connectAccount") + "&accountId=" + Uri.encode(accountId), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseWrapper wrapper = new ResponseWrapper(response);
						if (wrapper.isSuccess()) {
							view.onConnectSuccess();
						} else {
							view.showError(wrapper.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						view.showError(netError());
					}
				}, view.getContext());
	}

	public void logout() {
		// The shared logout clears the stored user id before onLoggedOut, so onLogoutSuccess runs
		// with no current user; on failure the id is kept.
		SettingPresenter.logout(view.getContext(), new SettingPresenter.LogoutResult() {
			@Override
			public void onLoggedOut() {
				view.onLogoutSuccess();
			}

			@Override
			public void onLogoutFailed(String message) {
				view.showLogoutError(message);
			}
		});
	}
}
