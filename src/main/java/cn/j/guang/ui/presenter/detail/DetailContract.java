/*
 * Callbacks from DetailPresenter to the screen that jumps to a shop's item page: the loaded
 * detail, or an error text.
 */
package cn.j.guang.ui.presenter.detail;

import android.content.Context;

import cn.j.guang.entity.sns.message.DetailEntity;

/**
 * 跳转店铺商品页（GoTaobaoActivity）与 DetailPresenter 的约定
 */
public interface DetailContract {

	interface DetailView {

		Context getContext();

		/** 商品详情；itemId 为空表示已下架 */
		void onDetailLoaded(DetailEntity detail);

		void showError(String message);
	}
}
