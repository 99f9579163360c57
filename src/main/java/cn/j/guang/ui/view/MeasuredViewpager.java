/*
 * Makes a ViewPager as tall as its tallest attached page instead of filling the height it is
 * given.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度取所有子view测量后的最大高度的ViewPager
 */
public class MeasuredViewpager extends ViewPager {

    Context context;

    public MeasuredViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MeasuredViewpager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            // An unspecified height lets each page report its natural height at the pager's width.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int heightMeasureSpec2 = child.getMeasuredHeight();
            if (heightMeasureSpec2 > maxHeight) {
                maxHeight = heightMeasureSpec2;
            }
        }

        // For example, pages of 120, 200 and 150 px make the pager exactly 200 px tall; with no
        // children it is 0 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
