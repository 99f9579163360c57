/*
 * Search screen states set by SearchPresenter: loading, grouped results, empty, and a toast
 * message.
 */
package cn.j.guang.ui.presenter.search.view;

import cn.j.guang.entity.search.SearchResult;

import java.util.ArrayList;

/**
 * 搜索页：结果分组显示，加载中、无结果与提示
 */
public interface SearchView {

	void showSearchResults(ArrayList<SearchResult> results);

	void showLoading();

	void showEmpty();

	/** 清空上次的结果 */
	void clearResults();

	void showToast2(String msg);
}
