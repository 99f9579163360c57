package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.j.guang.library.two_columns.MultiColumnListView;

/**
 * A two-column grid that takes full-width header and footer views (the grid of the dress-up menu).
 */
public class GridViewWithHeaderAndFooter extends MultiColumnListView {

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
