/*
 * Lets a TextView with clickable spans react only to touches that land on a link.
 * LinkClickMovementMethod maps each down or up to the character under the finger, then fires or
 * selects the span there, and records in linkTouched whether a link was hit. onTouchEvent returns
 * that flag, so touches off a link are not consumed and go on to the parent.
 */
package cn.j.guang.ui.view;

import android.annotation.SuppressLint;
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

/**
 * 自己控制点击链接，先判断touch位置，再判断touch的事件
 */
public class LinkTextView extends TextView {
    /**
     * 为true时表示触摸到了链接，onTouchEvent直接返回true处理事件，不用传递
     */
    private boolean linkTouched;

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context) {
        super(context);

    }

    /**
     * One shared instance comes from getInstance; it must be set as the view's movement method for
     * any of this to run.
     */
    public static class LinkClickMovementMethod extends LinkMovementMethod {
        private static LinkClickMovementMethod instance;

        public static LinkClickMovementMethod getInstance() {
            if (instance == null) {
                instance = new LinkClickMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns the touch point into layout coordinates by removing the padding and adding
                // the scroll, then finds the line and the character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // A down on a link selects its text range, and the up fires the first span's
                // onClick; both return true.
                if (links.length != 0) {
                    if (widget instanceof LinkTextView) {
                        ((LinkTextView) widget).linkTouched = true;
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    return true;
                } else {
                    if (widget instanceof LinkTextView) {
                        ((LinkTextView) widget).linkTouched = false;
                    }
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable content, so containers that check this treat the view as not taking
        // focus.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // super runs the movement method, which sets linkTouched for this event. A down off a link
        // returns false, and the rest of that gesture goes elsewhere.
        return linkTouched;
    }

    /**
     * 设置HTML文本
     * 
     * @param html HTML内容
     */
    public void setTextViewHTML(String html) {
        CharSequence sequence = Html.fromHtml(html);
        // Html.fromHtml turns anchors into URLSpans, which are ClickableSpans, and the builder
        // makes the text Spannable so selections can be set on it.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }

}
