/*
 * Sends a report on a post or floor for a chosen reason and marks it reported on success. send
 * builds the report URL from the stored app and user ids plus the post, user and reason ids. If a
 * floor entity was given, success sets its status to 2. Otherwise it sets the activity's root
 * entity to status 2 and refreshes its report menu.
 */
package cn.j.guang.ui.activity;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.ResponseWrapper;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The report a reason picked in GroupDetailActivity's report dialog sends; the reported floor (the
 * main post when entity is null) then shows as reported.
 */
class ReportRequest {

	/**
	 * Only the static send is used; the class is never instantiated.
	 */
	private ReportRequest() {
	}

	static void send(final GroupDetailActivity activity, long postId, long userId, String session, long reasonId,
			final ItemGroupDetailEntity entity) {
		HttpRequest.request(UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl)
				.append("/api/report").append("?jcnappid=")
				.append((String) PrefUtil.get("Member-miei", "")).append("&jcnuserid=")
				.append((String) PrefUtil.get("Member-jcnuserid", "")).append("&postId=").append(postId)
				.append("&userId=").append(userId).append("&reasonId=").append(reasonId).toString(), "post", session),
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						ResponseWrapper w = new ResponseWrapper(jsonObject);
						// The server's message is shown for failures as well as successes, before
						// the success check.
						ToastUtils.show(activity, w.getMessage());
						if (w.isSuccess()) {
							if (entity != null) {
								entity.status = 2;
							} else {
								// With no floor given, the report concerns the main post, so the
								// title menu is redrawn to match.
								activity.rootEntity.status = 2;
								activity.updateReportMenu();
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network failure changes no status.
						ToastUtils.show(activity, R.string.netlinkerror);
					}
				},
				activity);
	}
}
