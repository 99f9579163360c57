/*
 * Pull-to-refresh list that reports an alpha value as its content scrolls, for fading another
 * view. On API 9 and up the inner list is a TransparentListView, which registers itself as its own
 * scroll listener and forwards every event to any listener set on it. While fading is enabled and
 * the item at position 1 is first visible, that item's top is turned into an alpha in the range 0
 * to 1 and passed to the OnAlphaChangedListener. The bounds come from setTransparentRange or
 * enableTransparent.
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

/**
 * 渐变的ListView，滚动时根据顶部条目的位置回调透明度
 */
public class FadePullToRefreshListView extends PullToRefreshListView {
	private int transparentStart;
	private int transparentEnd;
	/**
	 * Computed while both bounds are still 0, so the range starts at 0; it changes only in
	 * setTransparentRange with fading enabled.
	 */
	private int transparentRange = transparentEnd - transparentStart;

	private boolean transparentEnabled;

	public FadePullToRefreshListView(Context context) {
		super(context);
	}

	public FadePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadePullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public FadePullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animationStyle) {
		super(context, mode, animationStyle);
	}

	/**
	 * Disabling keeps the earlier bounds and range.
	 */
	public void setTransparentRange(boolean transparentEnabled, int start, int end) {
		this.transparentEnabled = transparentEnabled;
		if (this.transparentEnabled) {
			this.transparentStart = start;
			this.transparentEnd = end;
			transparentRange = this.transparentEnd - this.transparentStart;
		}
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv;
		if (VERSION.SDK_INT >= VERSION_CODES.GINGERBREAD) {
			lv = new TransparentListView(context, attrs);
		} else {
			lv = super.createRefreshableView(context, attrs);
		}
		return lv;
	}

	/**
	 * 启用透明渐变并设置渐变范围
	 */
	public void enableTransparent(int start, int end) {
		setTransparentRange(true, start, end);
	}

	@TargetApi(9)
	protected class TransparentListView extends PullToRefreshListView.InnerListView implements OnScrollListener {

		private OnScrollListener scrollListener;

		public TransparentListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			// Registers itself with the real list and keeps the caller's listener, so both the
			// fade logic and that listener see every event.
			super.setOnScrollListener(this);
			scrollListener = l;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null)
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			// Alpha is reported only while position 1 is first visible; at other positions no
			// callback fires and the last value stays.
			if (transparentEnabled && firstVisibleItem == 1) {
				View firstChild = view.getChildAt(0);
				int top = firstChild == null ? 0 : firstChild.getTop();
				// Example with start 100 and end 300 (range 200): top 0 gives offset 300 and alpha
				// 0; top -200 gives offset 100 and alpha 0.5; top -300 or less gives alpha 1.
				int offset = transparentEnd + top;
				if (alphaListener != null) {
					alphaListener.onAlphaChanged(computeAlpha(offset));
				}
			}
		}

		/**
		 * The division runs only when 0 < offset <= range, so the range is positive there; a range
		 * of 0 yields only 0 or 1.
		 */
		private float computeAlpha(int offset) {
			float alpha = 0f;
			if (offset > transparentRange) {
				alpha = 0f;
			} else if (offset > 0) {
				alpha = 1 - (float) offset / transparentRange;
			} else {
				alpha = 1f;
			}
			return alpha;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null)
				scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Read by TransparentListView each time position 1 is first visible.
	 */
	private OnAlphaChangedListener alphaListener;

	public interface OnAlphaChangedListener {
		public void onAlphaChanged(float alpha);
	}

	public void setAlphachangedListener(OnAlphaChangedListener alphaListener) {
		this.alphaListener = alphaListener;
	}

	public void setTransparentEnabled(boolean enable) {
		transparentEnabled = enable;
	}

}
