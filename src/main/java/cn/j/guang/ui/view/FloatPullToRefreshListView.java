/*
 * Pull-to-refresh list that reports which way its content scrolls, for showing or hiding a
 * floating button. On API 9 and up the inner list is a FloatListView, which becomes its own scroll
 * listener once setEnableFloatButton(true) is called. When a touch scroll starts, it records the
 * geometry of the top item, and as the first visible item moves, it adds those movements to a
 * running offset. It calls onScrollUp or onScrollDown each time the offset moves 15 px from the
 * last reported value, and onScrollToTop near the top of position 0. A listener set through
 * setProxyScrollListener still receives every event.
 */
package cn.j.guang.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.j.guang.library.pulltorefresh.PullToRefreshBase;
import cn.j.guang.library.pulltorefresh.PullToRefreshListView;
import cn.j.guang.library.pulltorefresh.internal.ViewMethodAccessor;

/**
 * 允许浮动某个按钮的ListView
 */
public class FloatPullToRefreshListView extends PullToRefreshListView {

	private ScrollDirectionListener directionListener;

	private boolean floatButtonEnabled;

	public FloatPullToRefreshListView(Context context) {
		super(context);
	}

	public FloatPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public FloatPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv;
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			lv = new FloatListView(context, attrs);
		} else {
			lv = super.createRefreshableView(context, attrs);
		}
		return lv;
	}

	public ScrollDirectionListener getDirectionListener() {
		return directionListener;
	}

	/**
	 * 当前ListView的滚动方向监听器
	 * 
	 * @param directionListener
	 */
	public void setDirectionListener(ScrollDirectionListener directionListener) {
		this.directionListener = directionListener;
	}

	/**
	 * 是否启用浮动按钮的滚动监听
	 */
	public void setEnableFloatButton(boolean hasFloatButton) {
		// The casts hold only when createRefreshableView built a FloatListView (API 9 and up).
		// Passing false does not remove a listener registered earlier, since updateScrollListener
		// only registers.
		this.floatButtonEnabled = hasFloatButton;
		((FloatListView) getRefreshableView()).updateScrollListener();
	}

	public void setProxyScrollListener(OnScrollListener l) {
		((FloatListView) getRefreshableView()).setOnProxyScrollListener(l);
	}

	@TargetApi(9)
	protected class FloatListView extends PullToRefreshListView.InnerListView implements OnScrollListener, ViewMethodAccessor {

		/**
		 * Proxy listener; every event is forwarded to it before direction handling.
		 */
		private OnScrollListener scrollListener;

		/**
		 * True from a touch scroll start until idle; a fling keeps it true, so flings are tracked
		 * too.
		 */
		private boolean scrolling;

		private int lastTop;
		private int lastBottom;
		private int lastHeight;
		private int lastFirstPosition;

		/**
		 * Running content offset in pixels: it grows as content moves down and shrinks as it moves
		 * up.
		 */
		private int scrollOffset;
		private int lastReportedOffset;

		public FloatListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 使用当前屏中第一个条目的位置累计滚动距离。
		 * 这假设了当前的第一个条目与上一个屏幕的条目高度相同，条目高度不同时结果会有偏差。
		 */
		private void trackScroll(AbsListView list, int firstVisiblePos,
				int totalItemCount) {
			// Nothing is tracked outside a touch-started scroll or when the list is empty.
			if (totalItemCount == 0 || !scrolling) {
				// Empty list, or not scrolling then we don't
				// care...
				return;
			}
			View topChild = list.getChildAt(0);
			int top = topChild.getTop();
			int bottom = topChild.getBottom();
			int height = topChild.getHeight();
			int delta = 0;
			// Example with 100 px items: item 3 was first with top -80, and now item 4 is first
			// with top -10. lastTop becomes 20, where item 4 sat before, so delta is -30 and the
			// content moved up 30.
			if (firstVisiblePos > lastFirstPosition) {
				lastTop += lastHeight;// 新的第一个条目在上一屏的位置
				delta = top - lastTop;
			} else if (firstVisiblePos < lastFirstPosition) {
				lastBottom -= lastHeight;// 新的第一个条目在上一屏的位置
				delta = bottom - lastBottom;
			} else {
				// Scrolling within the current top item
				delta = bottom - lastBottom;
			}
			scrollOffset += delta;
			// Snapshot for the next call; unequal item heights make the next delta approximate.
			lastTop = top;
			lastBottom = bottom;
			lastHeight = height;
			lastFirstPosition = firstVisiblePos;

		}

		public void updateScrollListener() {
			if (floatButtonEnabled)
				this.setOnScrollListener(this);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null)
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (directionListener == null)
				// 没有方向监听器就不动了
				return;
			View topChild = view.getChildAt(0);
			if (firstVisibleItem == 0 && topChild != null) {
				int top = topChild.getTop();
				// Within 10 px of the top of position 0 counts as the top. Both offsets reset to
				// top, so the next direction is measured from here, and tracking is skipped.
				if (Math.abs(top) <= 10) {// 留一点error
					// to top
					directionListener.onScrollToTop();
					scrollOffset = lastReportedOffset = top;
					return;
				}
			}
			trackScroll(view, firstVisibleItem, totalItemCount);
			// 滚动距离每超过阈值回调一次
			if (Math.abs(lastReportedOffset - scrollOffset) >= 15) {
				if (lastReportedOffset > scrollOffset) {
					directionListener.onScrollUp();
				} else {
					directionListener.onScrollDown();
				}
				lastReportedOffset = scrollOffset;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(view, scrollState);
			// Empty lists are skipped, which also keeps getChildAt(0) below from returning null.
			if ((directionListener == null && !floatButtonEnabled) || view.getCount() == 0)
				return;
			switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = false;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					View topChild = view.getChildAt(0);
					// Baseline for trackScroll; without it the first delta would compare against
					// stale positions.
					lastFirstPosition = view.getFirstVisiblePosition();
					lastTop = topChild.getTop();
					lastBottom = topChild.getBottom();
					lastHeight = topChild.getHeight();
					scrolling = true;
					break;
			}
		}

		/**
		 * Scroll listener for callers, because the list's own scroll listener slot holds this
		 * view.
		 */
		public void setOnProxyScrollListener(OnScrollListener l) {
			this.scrollListener = l;
		}

	}

	public interface ScrollDirectionListener {

		/**
		 * 列表内容向上移动
		 */
		public void onScrollUp();

		/**
		 * 列表内容向下移动
		 */
		public void onScrollDown();

		/**
		 * 滚动到最顶部了
		 */
		public void onScrollToTop();
	}

}
