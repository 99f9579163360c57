/*
 * Lets XML set an explicit pixel size for each compound drawable of a TextView. readAttributes
 * reads up to eight dimensions into fields, then applies them to the drawables already set.
 * setDrawableLeft reuses the same left size later. A side is resized only when both its width and
 * its height were given.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.j.guang.R;

public class TextViewPlus extends TextView {

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * Only the constructors that take attributes call this; the one-argument constructor leaves
	 * every size at -1.
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Obtain a typed array of attributes
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus, defStyle, 0);

		if (a != null) {
			int index = -1;
			final int indexCount = a.getIndexCount();
			for (int i = 0; i < indexCount; i++) {
				index = a.getIndex(i);
				// The case numbers are indexes within the TextViewPlus styleable, in its declared
				// order. Each read falls back to -1 when the value is absent.
				switch (index) {
					case 0:
						leftHeight = a.getDimensionPixelSize(index, -1);
						break;
					case 1:
						leftWidth = a.getDimensionPixelSize(index, -1);
						break;
					case 2:
						rightHeight = a.getDimensionPixelSize(index, -1);
						break;
					case 3:
						rightWidth = a.getDimensionPixelSize(index, -1);
						break;
					case 4:
						topHeight = a.getDimensionPixelSize(index, -1);
						break;
					case 5:
						topWidth = a.getDimensionPixelSize(index, -1);
						break;
					case 6:
						bottomHeight = a.getDimensionPixelSize(index, -1);
						break;
					case 7:
						bottomWidth = a.getDimensionPixelSize(index, -1);
						break;
				}
			}

			// Drawables
			final Drawable[] drawables = getCompoundDrawables();
			// getCompoundDrawables returns left, top, right, bottom, so the array position matches
			// the cases in applyDrawableBounds.
			int position = 0;

			for (Drawable drawable : drawables) {
				applyDrawableBounds(drawable, position);
				position++;
			}
			// Setting the drawables again makes the view use their new bounds.
			setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		}
	}

	private void applyDrawableBounds(Drawable drawable, int position) {
		if (drawable == null) {
			return;
		}
		int drawableWidth = -1;
		int drawableHeight = -1;
		switch (position) {
			case 0:
				drawableWidth = leftWidth;
				drawableHeight = leftHeight;
				break;
			case 1:
				drawableWidth = topWidth;
				drawableHeight = topHeight;
				break;
			case 2:
				drawableWidth = rightWidth;
				drawableHeight = rightHeight;
				break;
			case 3:
				drawableWidth = bottomWidth;
				drawableHeight = bottomHeight;
				break;
			// no default
		}

		// Both sizes must be known. For example, 24 by 24 gives bounds 0,0,24,24; otherwise the
		// drawable keeps its current bounds.
		if (drawableWidth != -1 && drawableHeight != -1) {
			drawable.setBounds(0, 0, drawableWidth, drawableHeight);
		}
	}

	/**
	 * -1 means the size was not given.
	 */
	private int leftWidth = -1;
	private int leftHeight = -1;
	private int rightWidth = -1;
	private int rightHeight = -1;
	private int topWidth = -1;
	private int topHeight = -1;
	private int bottomWidth = -1;
	private int bottomHeight = -1;

	/**
	 * Replaces all compound drawables with this one on the left, clearing top, right and bottom.
	 */
	public void setDrawableLeft(Drawable drawable) {
		applyDrawableBounds(drawable, 0);
		setCompoundDrawables(drawable, null, null, null);
	}

}
