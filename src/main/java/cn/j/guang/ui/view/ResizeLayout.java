/*
 * A RelativeLayout that reports every size change, with the new and old width and height, to one
 * optional OnResizeListener after the base class has handled it.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 改变大小时出发事件
 */
public class ResizeLayout extends RelativeLayout {

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// With no listener set, the change is handled only by the base class.
		if (resizeListener != null) {
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

	private OnResizeListener resizeListener;

	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

}
