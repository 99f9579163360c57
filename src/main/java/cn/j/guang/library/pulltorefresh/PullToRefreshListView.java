package cn.j.guang.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.j.guang.library.pulltorefresh.internal.ViewMethodAccessor;

/**
 * PullToRefreshBase around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
	}

	/** The heightless first row that createRefreshableView adds; set during the super constructor, so no initializer. */
	private View startHeader;

	public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InnerListView(context, attrs);
		lv.setId(android.R.id.list);
		// As in the library this stands for, the list's first row is the pull header's own, so the
		// callers' row positions count one header before the rows they add.
		startHeader = new View(context);
		lv.addHeaderView(startHeader, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0)
			return true;
		// Row 0 may be the header added above, which has no height: a list showing row 1 at its top
		// (where a selection of row 0 puts it outside touch mode) is at its start too.
		int first = lv.getFirstVisiblePosition();
		return (first == 0 || first == 1 && startHeader != null) && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0)
			return true;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	/**
	 * Puts the empty view over the list, in the list's frame, and lets the list show it when it
	 * has no items.
	 */
	public void setEmptyView(View emptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (emptyView != null) {
			emptyView.setClickable(true);
			if (emptyView.getParent() != wrapper) {
				if (emptyView.getParent() instanceof ViewGroup)
					((ViewGroup) emptyView.getParent()).removeView(emptyView);
				wrapper.addView(emptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
		}
		((ViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	protected class InnerListView extends ListView implements ViewMethodAccessor {

		public InnerListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
