package cn.j.guang.ui.presenter.settting.view;

import android.content.Context;

/**
 * The registration screen as its presenter sees it.
 */
public interface RegisterView {

	Context getContext();

	void showMessage(String message);

	/** A QQ, WeChat or Weibo sign-in went through: the screen closes with RESULT_OK. */
	void onThirdPartyLoginSuccess();

	/** The new account is registered and signed in; it goes on to the profile editor. */
	void onRegisterSuccess(String headUrl);
}
