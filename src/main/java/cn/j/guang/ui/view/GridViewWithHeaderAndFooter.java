package cn.j.guang.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that takes full-width footer views below its items (the grid of the dress-up menu).
 * Its adapter is the given one followed by empty cells that fill the last row and one row per
 * footer: the footer's cell is as wide as the grid, the row's other cells are empty.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<FooterHolder> footers = new ArrayList<FooterHolder>();
	private FooterAdapter footerAdapter;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		FooterHolder holder = new FooterHolder(getContext());
		holder.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footers.add(holder);
		if (footerAdapter != null)
			footerAdapter.notifyDataSetChanged();
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < footers.size(); i++) {
			FooterHolder holder = footers.get(i);
			if (holder.getChildAt(0) == v) {
				holder.removeView(v);
				footers.remove(i);
				if (footerAdapter != null)
					footerAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (footerAdapter != null)
			footerAdapter.detach();
		footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(footerAdapter);
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/** Holds one footer view and measures it at the grid's full width. */
	private class FooterHolder extends FrameLayout {
		FooterHolder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * An empty cell as high as the cell before it in its row (the grid starts the next row under
	 * the row's last cell).
	 */
	private static class FillerView extends View {
		FillerView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int index = parent == null ? -1 : parent.indexOfChild(this);
			int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class FooterAdapter extends BaseAdapter {
		final ListAdapter items;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter items) {
			this.items = items;
			items.registerDataSetObserver(observer);
		}

		void detach() {
			items.unregisterDataSetObserver(observer);
		}

		/** Items plus the empty cells that fill their last row. */
		private int filledItemCount() {
			int columns = columns();
			return (items.getCount() + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return filledItemCount() + footers.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < items.getCount() ? items.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < items.getCount() ? items.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return items.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < items.getCount() && items.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return items.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < items.getCount() ? items.getItemViewType(position) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < items.getCount())
				return items.getView(position, convertView, parent);
			int footerPosition = position - filledItemCount();
			if (footerPosition >= 0 && footerPosition % columns() == 0)
				return footers.get(footerPosition / columns());
			return new FillerView(parent.getContext());
		}
	}
}
