/*
 * Provides a TextView and a shared movement method that clicks the span under a tap. onTouchEvent
 * maps the touch point to a character offset in the layout and looks for a ClickableSpan there. It
 * claims down and up over a span so that the up can click it, and returns false for every other
 * touch so the view handles it.
 */
package cn.j.guang.text;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans are used with ClickableMovementMethod.
 */
public class LinkDraweeTextView extends TextView {

	public LinkDraweeTextView(Context context) {
		super(context);
	}

	public LinkDraweeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkDraweeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Clicks the ClickableSpan under a tap. Unlike LinkMovementMethod it neither scrolls nor
	 * selects, and leaves a tap outside any span to the view (so a list row still gets it).
	 */
	public static class ClickableMovementMethod extends BaseMovementMethod {

		private static ClickableMovementMethod instance;

		public static ClickableMovementMethod getInstance() {
			if (instance == null)
				instance = new ClickableMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getActionMasked();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
				return false;
			// Subtracting padding and adding scroll turns view coordinates into layout
			// coordinates. For example, a tap at x=50 with 10 px left padding and no scroll probes
			// layout x=40.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null)
				return false;
			int line = layout.getLineForVertical(y);
			int offset = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
			// getOffsetForHorizontal snaps a tap past the end of a line to its last character, so
			// the line-right check keeps a tap in the blank space after a link from clicking it.
			if (links.length == 0 || x > layout.getLineRight(line)) {
				Selection.removeSelection(buffer);
				return false;
			}
			if (action == MotionEvent.ACTION_UP)
				links[0].onClick(widget);
			return true;
		}

		@Override
		public boolean canSelectArbitrarily() {
			return false;
		}
	}
}
