/*
 * Three public entry points share one GET. The kind constant picks which pair of view callbacks
 * gets the answer, and start is passed back unchanged so the view knows which page arrived. The
 * URL is requested exactly as the caller built it.
 */
package cn.j.guang.ui.presenter.list;

import cn.j.guang.entity.sns.stream.HomeListEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.presenter.list.view.ListDataView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 导购商品列表：请求调用方拼好的地址（{API_HOST}/?method=listv4|searchv2|itemlistv4...），答复 HomeListEntity
 */
public class ListPresenter {
	/**
	 * Used only inside request to route the callbacks; any value other than TIMELINE or SEARCH
	 * falls to the favourites branch.
	 */
	private static final int TIMELINE = 0;
	private static final int SEARCH = 1;
	private static final int FAVORITES = 2;

	private final ListDataView view;

	public ListPresenter(ListDataView view) {
		this.view = view;
	}

	public void requestTimeline(String url, int start) {
		request(url, start, TIMELINE);
	}

	public void requestSearch(String url, int start) {
		request(url, start, SEARCH);
	}

	public void requestFavorites(String url, int start) {
		request(url, start, FAVORITES);
	}

	private void request(String url, final int start, final int kind) {
		HttpRequest.get(url, HomeListEntity.class, new Response.Listener<HomeListEntity>() {
			@Override
			public void onResponse(HomeListEntity entity) {
				if (kind == TIMELINE) {
					view.onListLoaded(entity, start);
				} else if (kind == SEARCH) {
					view.onSearchLoaded(entity, start);
				} else {
					view.onFavoritesLoaded(entity, start);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (kind == TIMELINE) {
					view.onListFailed(start);
				} else if (kind == SEARCH) {
					view.onSearchFailed(start);
				} else {
					view.onFavoritesFailed(start);
				}
			}
		}, view);
	}
}
