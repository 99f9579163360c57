/*
 * Draws the header row of the top visible row's section on top of the list. dispatchDraw first
 * draws the list's own children. It then walks back from the first visible adapter position to the
 * nearest row the adapter marks as a header, and keeps that header's view while the section stays
 * the same. When the next header row reaches it, the pinned header is pushed up.
 */
package cn.j.guang.ui.view.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the current section's header row drawn at its top. The adapter marks its
 * header rows by implementing PinnedHeaderAdapter; with any other adapter it is a plain list.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter extends ListAdapter {
		public boolean isSectionHeader(int position);
	}

	private View pinnedView;
	private int pinnedPosition = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		// List header views come before the adapter's rows, so subtracting them gives an adapter
		// position; a negative one means nothing is pinned.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!(unwrap(adapter) instanceof PinnedHeaderAdapter))
			return;
		PinnedHeaderAdapter sections = (PinnedHeaderAdapter) unwrap(adapter);
		if (first < 0 || first >= sections.getCount() || getChildCount() == 0)
			return;
		int header = first;
		// Rows before the first section header leave header at -1, and nothing is drawn.
		while (header >= 0 && !sections.isSectionHeader(header))
			header--;
		if (header < 0)
			return;
		// The view is built again only when the section changes.
		if (header != pinnedPosition || pinnedView == null) {
			pinnedView = sections.getView(header, header == pinnedPosition ? pinnedView : null, this);
			pinnedPosition = header;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		pinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		// The next section's header pushes the pinned one up as it arrives.
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			int position = first + i;
			if (position < sections.getCount() && sections.isSectionHeader(position)) {
				// With a 60 px pinned header and the next header's top at 40, the offset is -20; a
				// top of 60 or more gives 0.
				offset = Math.min(0, getChildAt(i).getTop() - pinnedView.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}

	private static ListAdapter unwrap(ListAdapter adapter) {
		if (adapter instanceof android.widget.HeaderViewListAdapter)
			return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter;
	}
}
