/*
 * Loads, saves and removes one plugin's options, and each request names the plugin by its code.
 * Every request passes through send. Only a successful answer reaches the given listener. A server
 * failure goes to onRequestError with the server's code and message, and a network failure goes
 * there with code -1.
 */
package cn.j.guang.ui.presenter.settting;

import android.net.Uri;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.contract.PluginSettingView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A plugin's options (/api/pluginConfig, /api/savePluginConfig) and its removal
 * (/api/removePlugin).
 */
public class PluginSettingPresenter {
	private final PluginSettingView view;

	public PluginSettingPresenter(PluginSettingView view) {
		this.view = view;
	}

	private String url(String path, MenuPluginPluginEntity plugin) {
		// A null plugin code is sent as an empty code parameter.
		return UrlUtils.buildUrl(AppConfig.baseUrl + path, "", "") + "&code="
				+ Uri.encode(plugin.code == null ? "" : plugin.code);
	}

	private void send(String url, final Response.Listener<JSONObject> onSuccess) {
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (wrapper.isSuccess()) {
					onSuccess.onResponse(response);
				} else {
					view.onRequestError(wrapper.getCode(), wrapper.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.onRequestError(-1, view.getContext().getString(R.string.netlinkerror));
			}
		}, view.getContext());
	}

	public void loadConfig(MenuPluginPluginEntity plugin) {
		send(url("/api/pluginConfig", plugin), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject data = response.optJSONObject("data");
				// A missing data object is parsed as an empty JSON object, so the view still
				// receives a NotiSetting rather than null.
				view.onConfigLoaded(new Gson().fromJson(data == null ? "{}" : data.toString(), NotiSetting.class));
			}
		});
	}

	/** Saves the opposite of the option's status. */
	public void saveConfig(MenuPluginPluginEntity plugin, final NotiSetting.FuncSetting item) {
		// Status 1 saves 0 and any other status saves 1; on success the item flips only if its
		// status has not already reached that value.
		final int value = item.status == 1 ? 0 : 1;
		String url = url("/api/savePluginConfig", plugin) + "&key=" + Uri.encode(item.key) + "&value=" + value;
		send(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (item.status != value) {
					view.onFuncToggled(item);
				}
			}
		});
	}

	public void removePlugin(MenuPluginPluginEntity plugin) {
		send(url("/api/removePlugin", plugin), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Reached only after the server confirms the removal.
				view.onRemoved();
			}
		});
	}
}
