/*
 * Fetches the push flags and function toggles, and saves one toggle at a time by sending the
 * flipped value of the control's current state. loadSettings hands the parsed setting to the view
 * and refills the list the view owns, in place. savePushSetting and saveFuncSetting both go
 * through save, which flips the control only after the server confirms. Network errors from
 * loading and from saving both end in onSaveFailed.
 */
package cn.j.guang.ui.presenter.settting;

import android.net.Uri;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.contract.NotiSettingView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zcw.togglebutton.ToggleButton;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads and saves the push flags and function toggles (/api/notiSetting, /api/saveNotiSetting).
 */
public class NotiSettingPresenter {
	private final NotiSettingView view;

	public NotiSettingPresenter(NotiSettingView view) {
		this.view = view;
	}

	private String url(String path) {
		return UrlUtils.buildUrl(AppConfig.baseUrl + path, "", "");
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.onSaveFailed(view.getContext().getString(R.string.netlinkerror));
			}
		};
	}

	public void loadSettings() {
		HttpRequest.request(url("/api/notiSetting"), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				JSONObject data = response.optJSONObject("data");
				// A load counts only when the server reports success and a data object is present;
				// otherwise the server's message goes to onSaveFailed, the same callback that
				// saves use.
				if (!wrapper.isSuccess() || data == null) {
					view.onSaveFailed(wrapper.getMessage());
					return;
				}
				NotiSetting setting = new Gson().fromJson(data.toString(), NotiSetting.class);
				view.onSettingLoaded(setting);
				// The view owns the list, and it is cleared and refilled in place. A null list
				// skips both the refill and onFuncLoaded. Empty plugin configs leave the list
				// cleared but still call onFuncLoaded.
				List<NotiSetting.FuncSetting> items = view.getFuncSettings();
				if (items != null) {
					items.clear();
					if (!setting.isPluginConfigsEmpty()) {
						items.addAll(setting.getConfigs());
					}
					view.onFuncLoaded();
				}
			}
		}, errorListener(), view.getContext());
	}

	/** Saves the opposite of the switch's state under the key in its tag. */
	public void savePushSetting(final ToggleButton btn) {
		// The target is computed before sending: a switch that is off gives on = true, which is
		// sent as value 1.
		final boolean on = !btn.isToggleOn();
		save((String) btn.getTag(), on ? 1 : 0, new Runnable() {
			@Override
			public void run() {
				// Flips the switch only if it is not already at the saved state, so a switch that
				// changed meanwhile is not flipped a second time.
				if (btn.isToggleOn() != on) {
					view.toggleSwitch(btn);
				}
			}
		});
	}

	/** Saves the opposite of the item's status. */
	public void saveFuncSetting(final NotiSetting.FuncSetting item) {
		// Status 1 saves 0; any other status, such as 0, saves 1.
		final int value = item.status == 1 ? 0 : 1;
		save(item.key, value, new Runnable() {
			@Override
			public void run() {
				if (item.status != value) {
					view.onFuncToggled(item);
				}
			}
		});
	}

	private void save(String key, int value, final Runnable onSaved) {
		String url = url("/api/saveNotiSetting") + "&key=" + Uri.encode(key) + "&value=" + value;
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (wrapper.isSuccess()) {
					// The control flips before the success message is shown; on failure the
					// control is left as it was.
					onSaved.run();
					view.showSuccessMessage(0, wrapper.getMessage());
				} else {
					view.onSaveFailed(wrapper.getMessage());
				}
			}
		}, errorListener(), view.getContext());
	}
}
