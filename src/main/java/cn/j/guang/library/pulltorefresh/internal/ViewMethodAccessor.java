package cn.j.guang.library.pulltorefresh.internal;

import android.view.View;

/**
 * Lets a PullToRefresh wrapper reach the refreshable view's own setEmptyView, which the view
 * overrides to hand the empty view to the wrapper.
 */
public interface ViewMethodAccessor {

	/**
	 * Calls the view's original setEmptyView.
	 */
	public void setEmptyViewInternal(View emptyView);
}
