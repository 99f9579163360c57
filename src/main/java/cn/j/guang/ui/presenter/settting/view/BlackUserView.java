package cn.j.guang.ui.presenter.settting.view;

import android.content.Context;

import cn.j.guang.entity.menu.ListBlaceUsersEntity;

/**
 * The blacklist screen as its presenter sees it.
 */
public interface BlackUserView {

	Context getContext();

	void showMessage(String message);

	/** A page arrived; refresh means it is the first page. */
	void onBlackUsersLoaded(ListBlaceUsersEntity entity, boolean refresh);

	/** The user at that position was unblocked. */
	void onItemRemoved(int po);

	/** A page could not be loaded. */
	void onBlackUsersLoadFailed();
}
