package cn.j.guang.library.two_columns;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list showing its adapter's items two to a row. Headers and footers span the full width.
 * Item clicks report the item's list position (header count plus item index), as a ListView
 * would.
 */
public class MultiColumnListView extends ListView {

	private static final int COLUMNS = 2;

	private RowAdapter rowAdapter;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (rowAdapter != null)
			rowAdapter.detach();
		rowAdapter = adapter == null ? null : new RowAdapter(adapter);
		super.setAdapter(rowAdapter);
	}

	/**
	 * Scrolls to the row holding the item at the given index.
	 */
	public void scrollToPosition(int position) {
		setSelection(getHeaderViewsCount() + position / COLUMNS);
	}

	/**
	 * A tap the ListView itself reports: a header, a footer, or a row's blank (its cells report
	 * their own taps). A row is no item, and a footer comes after the last item, as in a ListView.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		int rows = rowAdapter == null ? 0 : rowAdapter.getCount();
		if (position >= getHeaderViewsCount() && position < getHeaderViewsCount() + rows) {
			return false;
		}
		if (position >= getHeaderViewsCount() + rows && rowAdapter != null) {
			position += rowAdapter.items.getCount() - rows;
		}
		return super.performItemClick(view, position, id);
	}

	private void onCellClick(View itemView, int index) {
		OnItemClickListener listener = getOnItemClickListener();
		if (listener != null && rowAdapter != null)
			listener.onItemClick(this, itemView, getHeaderViewsCount() + index, rowAdapter.items.getItemId(index));
	}

	private class RowAdapter extends BaseAdapter {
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

		RowAdapter(ListAdapter items) {
			this.items = items;
			items.registerDataSetObserver(observer);
		}

		void detach() {
			items.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return (items.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return null;
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowLayout = (LinearLayout) convertView;
			if (rowLayout == null) {
				rowLayout = new LinearLayout(parent.getContext());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int k = 0; k < COLUMNS; k++)
					rowLayout.addView(new Cell(parent.getContext()), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			}
			for (int k = 0; k < COLUMNS; k++) {
				Cell cell = (Cell) rowLayout.getChildAt(k);
				int index = row * COLUMNS + k;
				if (index >= items.getCount()) {
					cell.removeAllViews();
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				int type = items.getItemViewType(index);
				View old = cell.getChildCount() > 0 && cell.type == type ? cell.getChildAt(0) : null;
				View itemView = items.getView(index, old, cell);
				if (itemView != old) {
					cell.removeAllViews();
					cell.addView(itemView);
				}
				cell.type = type;
				cell.index = index;
				cell.setVisibility(View.VISIBLE);
			}
			return rowLayout;
		}
	}

	/**
	 * One column of a row: holds one item view and reports its clicks.
	 */
	private class Cell extends FrameLayout implements OnClickListener {
		int index;
		int type = -1;

		Cell(Context context) {
			super(context);
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			onCellClick(getChildAt(0), index);
		}
	}
}
