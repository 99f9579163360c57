/*
 * Loads pages of blocked users and unblocks one, reporting the outcome to the view. When a
 * request's answer carries a failed code, the server's message is shown; when the request itself
 * fails, the network error text is shown instead. The caller drives paging by passing the
 * next-page record and a refresh flag.
 */
package cn.j.guang.ui.presenter.settting;

import android.net.Uri;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.menu.ListBlaceUsersEntity;
import cn.j.guang.entity.menu.UserCenterInfo;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.j.guang.ui.presenter.settting.view.BlackUserView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Pages through the blocked users (/api/blackUsers) and unblocks one (the type-4 action of
 * UserCenterInfo.buildActionUrl).
 */
public class BlackUserPresenter {
	private final BlackUserView view;

	public BlackUserPresenter(BlackUserView view) {
		this.view = view;
	}

	/**
	 * Read from the view's context each time a failure is reported.
	 */
	private String netError() {
		return view.getContext().getString(R.string.netlinkerror);
	}

	/** nextPageRecord is "" for the first page. */
	public void loadBlackUsers(String nextPageRecord, final boolean refresh) {
		// The record is encoded and appended after the result of UrlUtils.buildUrl; null is sent
		// as an empty record, the same as for the first page.
		String url = UrlUtils.buildUrl(AppConfig.baseUrl + "/api/blackUsers", "", "") + "&nextPageRecord="
				+ Uri.encode(nextPageRecord == null ? "" : nextPageRecord);
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				JSONObject data = response.optJSONObject("data");
				// A bad code, or a missing data object, counts as a failed load, and the server's
				// message is shown as well.
				if (!wrapper.isSuccess() || data == null) {
					view.onBlackUsersLoadFailed();
					view.showMessage(wrapper.getMessage());
					return;
				}
				// refresh is handed back unchanged with the parsed page.
				view.onBlackUsersLoaded(new Gson().fromJson(data.toString(), ListBlaceUsersEntity.class), refresh);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.onBlackUsersLoadFailed();
				view.showMessage(netError());
			}
		}, view.getContext());
	}

	/** Unblocks user id, the row at po. */
	public void removeBlackUser(long id, final int po) {
		// po is never sent to the server; it only comes back through onItemRemoved when the
		// unblock succeeds.
		String url = UserCenterInfo.buildActionUrl(String.valueOf(id), 4, false);
		HttpRequest.request(url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ResponseWrapper wrapper = new ResponseWrapper(response);
				if (wrapper.isSuccess()) {
					view.onItemRemoved(po);
				} else {
					view.showMessage(wrapper.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure, onItemRemoved is not called and only the error text is
				// shown.
				view.showMessage(netError());
			}
		}, view.getContext());
	}
}
