/*
 * Receives each list page, or its failure, from ListPresenter through one method for each request
 * kind, always with the start that was requested.
 */
package cn.j.guang.ui.presenter.list.view;

import android.content.Context;

import cn.j.guang.entity.sns.stream.HomeListEntity;

/**
 * 导购商品列表页（时间轴、店铺/标签、搜索、收藏）。start 为这一页的起始位置，0 为首页。
 */
public interface ListDataView {

	Context getContext();

	/** 时间轴（listv4）的一页 */
	void onListLoaded(HomeListEntity entity, int start);

	/** 搜索结果（searchv2）的一页 */
	void onSearchLoaded(HomeListEntity entity, int start);

	/** 收藏的商品（itemlistv4） */
	void onFavoritesLoaded(HomeListEntity entity, int start);

	/** 时间轴请求失败 */
	void onListFailed(int start);

	/** 搜索请求失败 */
	void onSearchFailed(int start);

	/** 收藏的商品请求失败 */
	void onFavoritesFailed(int start);
}
