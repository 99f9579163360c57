package cn.j.guang.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.j.guang.text.LinkDraweeTextView;

/**
 * Text view whose "@nickname" mentions are clickable. A subclass decides how the content is laid
 * out (setTextWithEllipsis).
 */
public abstract class AtUserTextView extends EmojiTextView {

	/** A mention: '@' then the nickname up to a space, another '@' or punctuation. */
	private static final Pattern AT_PATTERN = Pattern.compile("@([^\\s@:：,，。]+)");

	public interface OnAtClickListener {
		/**
		 * @param nickName the mentioned name, without the '@'
		 */
		public void onAtClick(String nickName);
	}

	private OnAtClickListener onAtClickListener;

	public AtUserTextView(Context context) {
		super(context);
	}

	public AtUserTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAtClickListener(OnAtClickListener listener) {
		this.onAtClickListener = listener;
	}

	/**
	 * Shows the content; withImage marks content that had pictures.
	 */
	public void setContent(String content, boolean withImage) {
		setMovementMethod(LinkDraweeTextView.ClickableMovementMethod.getInstance());
		setTextWithEllipsis(content, withImage);
	}

	public abstract void setTextWithEllipsis(String text, boolean image);

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = AT_PATTERN.matcher(builder);
		while (matcher.find()) {
			if (builder.getSpans(matcher.start(), matcher.end(), AtSpan.class).length == 0)
				builder.setSpan(new AtSpan(matcher.group(1)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(builder, type);
	}

	private class AtSpan extends ClickableSpan {
		private final String nickName;

		AtSpan(String nickName) {
			this.nickName = nickName;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (onAtClickListener != null)
				onAtClickListener.onAtClick(nickName);
		}
	}
}
