/*
 * The avatar screen: onHeadImageUpdated receives the saved URL and onError receives the failure
 * message.
 */
package cn.j.guang.ui.presenter.user.view;

import cn.j.guang.ui.presenter.BaseView;

/**
 * 换头像的页面
 */
public interface ConnectView extends BaseView {

	/** 新头像已上传并保存，url 为其地址 */
	void onHeadImageUpdated(String url);

	void onError(String msg);
}
