/*
 * Builds one single-line EditText per vote option and reads their texts back. setVoteOptions
 * replaces every child. getVoteOptions casts each child to EditText, so the layout must hold only
 * these inputs. Focus changes of all inputs go to one shared listener.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The vote options of a post being written: one input per option, stacked.
 */
public class BottombarOptionsLinearLayout extends LinearLayout {

	public interface OptionFocusListener {
		public void onOptionFocusChanged(View option, boolean hasFocus);
	}

	private OptionFocusListener optionFocusListener;

	public BottombarOptionsLinearLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public BottombarOptionsLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOptionFocusChangeListener(OptionFocusListener listener) {
		this.optionFocusListener = listener;
	}

	/**
	 * Shows one input per option, holding the option's text.
	 */
	public void setVoteOptions(ArrayList<String> options) {
		// Clears the old inputs before the null check, so passing null leaves no options.
		removeAllViews();
		if (options == null)
			return;
		for (int i = 0; i < options.size(); i++) {
			EditText option = new EditText(getContext());
			option.setSingleLine(true);
			// Hints count from 1: the input at index 0 shows 选项1.
			option.setHint("选项" + (i + 1));
			option.setText(options.get(i));
			option.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The listener field is read when focus changes, so it may be set before or
					// after the inputs exist.
					if (optionFocusListener != null)
						optionFocusListener.onOptionFocusChanged(v, hasFocus);
				}
			});
			addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The options' texts, trimmed, leaving out empty ones.
	 */
	public ArrayList<String> getVoteOptions() {
		ArrayList<String> options = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			// Trims each text: "  a " gives "a", and "   " is dropped. The result can therefore be
			// shorter than the child count, and its positions may not match the inputs.
			String text = ((EditText) getChildAt(i)).getText().toString().trim();
			if (!TextUtils.isEmpty(text))
				options.add(text);
		}
		return options;
	}
}
