package cn.j.guang.ui.presenter.menu.callback;

import cn.j.guang.entity.menu.MenuEntity;

/**
 * 试衣菜单一页的结果
 */
public interface MenuDataCallback {

	/** The page, or null when the answer could not be read. */
	void onMenuLoaded(MenuEntity menuEntity);

	/** The request failed. */
	void onMenuLoadFailed();
}
