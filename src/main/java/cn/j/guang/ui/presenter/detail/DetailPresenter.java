/*
 * Loads one item's detail for one of two kinds of screen, chosen by the constructor. Only the
 * field of the constructor that was used is set, and each callback checks detailView first. Both
 * loadDetail forms end in one GET, which passes the view as its last argument.
 */
package cn.j.guang.ui.presenter.detail;

import android.net.Uri;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.entity.sns.message.DetailEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.presenter.detail.view.DetailView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 商品详情：GET {API_HOST}/?method=detailv2&itemId=..&sessionData=..&actionFrom=..，答复 DetailEntity。
 * 详情页（DetailView）收到错误本身，跳转页（DetailContract.DetailView）收到错误文案。
 */
public class DetailPresenter {
	private DetailView detailView;
	private DetailContract.DetailView jumpView;

	public DetailPresenter(DetailView view) {
		this.detailView = view;
	}

	public DetailPresenter(DetailContract.DetailView view) {
		this.jumpView = view;
	}

	/** query：以 '&' 开头的参数串，如 "&itemId=7&sessionData=" 或深链接的参数 */
	public void loadDetail(String actionFrom, String query) {
		// Example: actionFrom "home" and query "&itemId=7&sessionData=" give
		// {API_HOST}/?method=detailv2&actionFrom=home&itemId=7&sessionData=. A null query adds
		// nothing.
		String url = String.format("%s/?method=detailv2&actionFrom=%s", AppConfig.API_HOST, Uri.encode(actionFrom))
				+ (query == null ? "" : query);
		Object tag = detailView != null ? detailView : jumpView;
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), DetailEntity.class, new Response.Listener<DetailEntity>() {
			@Override
			public void onResponse(DetailEntity detail) {
				if (detailView != null) {
					detailView.onDetailLoaded(detail);
				} else {
					jumpView.onDetailLoaded(detail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (detailView != null) {
					detailView.onDetailError(error);
				} else {
					// The jump screen gets a fixed unknown-error text instead of the Volley error.
					jumpView.showError(jumpView.getContext().getString(R.string.common_alert_unknownerror));
				}
			}
		}, tag);
	}

	public void loadDetail(String actionFrom, String itemId, String sessionData) {
		// Null ids become empty values, and both values are URL-encoded before they join the
		// query.
		loadDetail(actionFrom, "&itemId=" + Uri.encode(itemId == null ? "" : itemId) + "&sessionData="
				+ Uri.encode(sessionData == null ? "" : sessionData));
	}
}
