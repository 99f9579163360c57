package cn.j.guang.ui.presenter.settting.view;

import android.content.Context;

/**
 * The password screen as its presenter sees it.
 */
public interface ChangePwdView {

	Context getContext();

	void showMessage(String message);

	void showLoading();

	void hideLoading();

	/** The password was changed. */
	void onPasswordChanged();
}
