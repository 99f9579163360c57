/*
 * EditText that treats a finger lifted over its right compound drawable as a click on it, passed
 * to an optional listener.
 */
package cn.j.guang.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText that reports a tap on its right compound drawable.
 */
public class ClickableEditText extends EditText {

	public interface DrawableRightListener {
		public void onDrawableRightClick(View view);
	}

	private DrawableRightListener drawableRightListener;

	public ClickableEditText(Context context) {
		super(context);
	}

	public ClickableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawableRightListener(DrawableRightListener listener) {
		this.drawableRightListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && drawableRightListener != null) {
			// getCompoundDrawables orders left, top, right, bottom, so index 2 is the right
			// drawable.
			Drawable right = getCompoundDrawables()[2];
			// The hit zone runs from the drawable's left edge to the view's right edge over the
			// full height; e.g. width 400, right padding 10 and a 40-wide icon give x ≥ 350.
			if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
				drawableRightListener.onDrawableRightClick(this);
				// Returning true skips EditText's own handling of this release.
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
