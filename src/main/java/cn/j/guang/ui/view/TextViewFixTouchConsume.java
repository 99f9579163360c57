/*
 * Lets a TextView react to taps on links in its text without swallowing other touches.
 * LinkTouchMovementMethod, shared through getInstance, finds the ClickableSpan under a touch and
 * marks the view when one is hit. The view's onTouchEvent then returns that mark instead of the
 * normal result. setTextViewHTML turns HTML into spans that this can act on.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextViewFixTouchConsume extends TextView {
	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	boolean linkTouched = false;
	boolean consumeNonLinkTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Cleared before super, so it is true only if LinkTouchMovementMethod flags a link hit
		// during this event.
		linkTouched = false;
		boolean consume = super.onTouchEvent(event);
		// With consumeNonLinkTouch on, touches outside links report unhandled and pass on to the
		// parent views.
		return consumeNonLinkTouch ? linkTouched : consume;
	}

	public static class LinkTouchMovementMethod extends LinkMovementMethod {
		static LinkTouchMovementMethod instance;

		public static LinkTouchMovementMethod getInstance() {
			if (instance == null) {
				instance = new LinkTouchMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView textView, Spannable text, MotionEvent event) {
			int action = event.getAction();

			// Turns the touch into a text position. Padding is subtracted and scroll is added,
			// then the layout maps y to a line and x to a character offset.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				x -= textView.getTotalPaddingLeft();
				y -= textView.getTotalPaddingTop();

				x += textView.getScrollX();
				y += textView.getScrollY();

				Layout layout = textView.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = text.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (textView instanceof TextViewFixTouchConsume) {
						((TextViewFixTouchConsume) textView).linkTouched = true;
					}
					// DOWN highlights the span by selecting it, and UP runs its click. When
					// several spans cover the offset, the first one wins.
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(textView);
					} else if (action == MotionEvent.ACTION_DOWN) {
						Selection.setSelection(text, text.getSpanStart(link[0]), text.getSpanEnd(link[0]));
					}
					return true;
				} else {
					Selection.removeSelection(text);
					Touch.onTouchEvent(textView, text, event);
					return false;
				}
			}
			return Touch.onTouchEvent(textView, text, event);
		}
	}

	/**
	 * 使TextView具有html文本和超链接特性
	 * 
	 * @param html
	 *            带有html标签的文本
	 */
	public void setTextViewHTML(String html) {
		this.setText(new SpannableStringBuilder(Html.fromHtml(html)));
	}
}
