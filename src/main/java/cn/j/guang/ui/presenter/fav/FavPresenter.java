/*
 * Loads one page of favourite posts, ten per page, and reports either the parsed page or a bare
 * failure to the view, which is also passed to HttpRequest as the last argument.
 */
package cn.j.guang.ui.presenter.fav;

import cn.j.guang.AppConfig;
import cn.j.guang.entity.menu.PostFavEntity;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.presenter.fav.view.FavView;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 收藏的帖子：GET /api/favPosts?page=..&pageSize=10，答复 PostFavEntity
 */
public class FavPresenter {
	private final FavView view;

	public FavPresenter(FavView view) {
		this.view = view;
	}

	public void loadFavList(int page) {
		// For example, page 2 gives /api/favPosts?page=2&pageSize=10 before UrlUtils.buildUrl is
		// applied.
		StringBuilder url = new StringBuilder(AppConfig.baseUrl).append("/api/favPosts?page=").append(page)
				.append("&pageSize=10");
		HttpRequest.get(UrlUtils.buildUrl(url, "", ""), PostFavEntity.class, new Response.Listener<PostFavEntity>() {
			@Override
			public void onResponse(PostFavEntity response) {
				view.onFavListLoaded(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				view.onLoadFailed();
			}
		}, view);
	}
}
