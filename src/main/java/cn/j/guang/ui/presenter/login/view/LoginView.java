package cn.j.guang.ui.presenter.login.view;

import cn.j.guang.ui.presenter.BaseView;

/**
 * The login screen as its presenter sees it. Errors arrive through BaseView.onErrorMessage.
 */
public interface LoginView extends BaseView {

	/** Shows the loading dialog while a login request runs. */
	void showLoadingDialog();

	void dismissLoadingDialog();

	/**
	 * A login went through. result is the sex the server made out ("unknown" when there is
	 * nothing to show); code, headUrl and connectedUsers go on to continueLogin.
	 */
	void showSexResult(String result, int code, String headUrl, String connectedUsers);

	/** code "0": a new account without a nickname. connectedUsers is a JSON list or null. */
	void onLoginSuccess(String code, String headUrl, String connectedUsers);
}
