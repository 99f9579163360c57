package cn.j.guang.library.widget.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn without an underline, in the text's own colour.
 */
public class NoLineClickSpan extends ClickableSpan {

	private final String text;
	private final View.OnClickListener listener;

	/**
	 * @param text the span's text, returned by toString
	 */
	public NoLineClickSpan(String text, View.OnClickListener listener) {
		this.text = text;
		this.listener = listener;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		if (listener != null)
			listener.onClick(widget);
	}

	@Override
	public String toString() {
		return text;
	}
}
