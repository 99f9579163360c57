/*
 * Callbacks from DetailPresenter to the item detail screen; unlike the jump screen, it receives
 * the raw VolleyError.
 */
package cn.j.guang.ui.presenter.detail.view;

import android.content.Context;

import cn.j.guang.entity.sns.message.DetailEntity;

import com.android.volley.VolleyError;

/**
 * 商品详情页（DetailActivity）
 */
public interface DetailView {

	Context getContext();

	/** 商品详情；itemId 为空表示已下架 */
	void onDetailLoaded(DetailEntity detail);

	void onDetailError(VolleyError error);
}
