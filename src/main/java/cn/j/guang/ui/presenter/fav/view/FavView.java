/*
 * Receives one page of favourite posts, or a failure notice with no detail.
 */
package cn.j.guang.ui.presenter.fav.view;

import cn.j.guang.entity.menu.PostFavEntity;

/**
 * 收藏列表页
 */
public interface FavView {

	void onFavListLoaded(PostFavEntity entity);

	void onLoadFailed();
}
