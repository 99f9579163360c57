package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.j.guang.ui.post.InputEditable;

/**
 * The multi-part post editor: a list of text and picture blocks given by an adapter. Reports the
 * scroll direction so the screen can hide its panels.
 */
public class PostEditView extends ListView implements InputEditable, AbsListView.OnScrollListener {

	public interface ScrollDirectionListener {
		/** Content moves up (the user scrolls towards the end). */
		public void onScrollUp();

		/** Content moves down (the user scrolls towards the start). */
		public void onScrollDown();
	}

	private ScrollDirectionListener scrollDirectionListener;
	private int lastFirstPosition;
	private int lastTop;

	public PostEditView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public PostEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setScrollDirectionListener(ScrollDirectionListener listener) {
		this.scrollDirectionListener = listener;
	}

	/**
	 * Sets the editor's height. With the input panel showing, the focused block is scrolled back
	 * into view.
	 */
	public void updateHeight(int height, boolean panelVisible) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
		if (panelVisible) {
			View focused = findFocus();
			if (focused != null) {
				int position = getPositionForView(focused);
				if (position != INVALID_POSITION)
					setSelection(position);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = getChildAt(0);
		if (first == null || scrollDirectionListener == null)
			return;
		int top = first.getTop();
		if (firstVisibleItem > lastFirstPosition || (firstVisibleItem == lastFirstPosition && top < lastTop)) {
			scrollDirectionListener.onScrollUp();
		} else if (firstVisibleItem < lastFirstPosition || top > lastTop) {
			scrollDirectionListener.onScrollDown();
		}
		lastFirstPosition = firstVisibleItem;
		lastTop = top;
	}
}
