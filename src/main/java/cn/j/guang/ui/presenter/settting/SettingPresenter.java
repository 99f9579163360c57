/*
 * Issues the settings screen's requests and hands the answers to SettingView mostly unparsed. The
 * privacy-toggle save and nickname-count answers go to the view whole, while the personal status
 * is unwrapped to its data object. logout has an instance form for this screen and a static form
 * that ProfileEditPresenter also calls through LogoutResult. Both forms clear the stored user id
 * only when the server confirms.
 */
package cn.j.guang.ui.presenter.settting;

import android.content.Context;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.contract.SettingView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;

/**
 * The settings screen's requests: privacy flags, the nickname-changes count and logout.
 */
public class SettingPresenter {
	private final SettingView view;

	public SettingPresenter(SettingView view) {
		this.view = view;
	}

	private String url(String path) {
		return UrlUtils.buildUrl(AppConfig.baseUrl + path, "", "");
	}

	private String netError() {
		return view.getContext().getString(R.string.netlinkerror);
	}

	public void loadPersonalStatus() {
		// Uses the Gson JsonObject listener, unlike the org.json listeners used by loadNickCount
		// and logout.
		HttpRequest.request(url("/api/personalStatus"), new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				JsonElement data = response.get("data");
				// A data field that is missing or not a JSON object counts as a failure; the
				// errMessage text is shown, or an empty string when it is absent.
				if (data != null && data.isJsonObject()) {
					view.onPersonalStatusLoaded(data.getAsJsonObject());
				} else {
					JsonElement message = response.get("errMessage");
					view.showToastMessage(message == null ? "" : message.getAsString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.showToastMessage(netError());
			}
		}, view.getContext());
	}

	/** Saves paraname (p_news_status or p_attention_status) as status. */
	public void saveToggle(final MenuDetialEntity dataInfo, final ToggleButton toggle, String paraname,
			final int status) {
		// paraname is appended without encoding and status is sent as given. The view receives the
		// whole answer together with the entity, switch and status, so it judges success itself.
		HttpRequest.request(url("/api/savePersonalStatus") + "&" + paraname + "=" + status,
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						view.onToggleSaved(response, dataInfo, toggle, status);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures carry no message to the view.
						view.onOperationFailed();
					}
				}, view.getContext());
	}

	/** How many nickname changes are left. */
	public void loadNickCount() {
		HttpRequest.request(url("/api/nickModifyCount"), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// There is no success check here; the view reads the answer, including
				// data.lastCount, itself.
				view.onNickCheckResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.showToastMessage(netError());
			}
		}, view.getContext());
	}

	/** What a screen does when the logout request ends. */
	interface LogoutResult {
		/**
		 * onLoggedOut runs after the stored user id has been cleared.
		 */
		void onLoggedOut();

		void onLogoutFailed(String message);
	}

	public void logout() {
		logout(view.getContext(), new LogoutResult() {
			@Override
			public void onLoggedOut() {
				view.onLogoutSuccess();
			}

			@Override
			public void onLogoutFailed(String message) {
				view.onLogoutFailed(message);
			}
		});
	}

	/** Logs out on the server, then forgets the user id (the settings screen and the profile editor). */
	static void logout(final Context context, final LogoutResult result) {
		HttpRequest.request(UrlUtils.buildUrl(AppConfig.baseUrl + "/api/logout", "", ""), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResponseWrapper wrapper = new ResponseWrapper(response);
						if (wrapper.isSuccess()) {
							// The id is cleared before the callback, so the handler already sees
							// no current user; a failed logout keeps the id.
							PrefUtil.put("Member-jcnuserid", null);
							result.onLoggedOut();
						} else {
							result.onLogoutFailed(wrapper.getMessage());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Uses the context passed in, so callers do not need a SettingView.
						result.onLogoutFailed(context.getString(R.string.netlinkerror));
					}
				}, context);
	}
}
