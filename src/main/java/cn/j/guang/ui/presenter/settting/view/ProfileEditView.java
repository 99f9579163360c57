package cn.j.guang.ui.presenter.settting.view;

import android.content.Context;

/**
 * The profile editor as its presenter sees it.
 */
public interface ProfileEditView {

	Context getContext();

	void showMessage(String message);

	void onNicknameSaved(String nickname);

	/** The listed account was linked. */
	void onConnectSuccess();

	/** Linking the listed account failed. */
	void showError(String message);

	void onLogoutSuccess();

	void showLogoutError(String message);
}
