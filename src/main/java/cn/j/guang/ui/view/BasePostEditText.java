package cn.j.guang.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;

/**
 * Post input: typing '@' asks the screen for a user (AtListener), and addAtUser puts the chosen
 * "@nickname " in its place.
 */
public class BasePostEditText extends EditText {

	public interface AtListener {
		/**
		 * The user typed '@'.
		 */
		public void onAtInput();
	}

	private AtListener atListener;

	public BasePostEditText(Context context) {
		super(context);
		init();
	}

	public BasePostEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (atListener != null && count == 1 && s.charAt(start) == '@')
					atListener.onAtInput();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setAtListener(AtListener atListener) {
		this.atListener = atListener;
	}

	/**
	 * Inserts "@nickname " at the cursor, replacing an '@' just typed there.
	 */
	public void addAtUser(ItemGroupDetailEntity.User user) {
		if (user == null)
			return;
		Editable text = getText();
		int end = Math.max(getSelectionEnd(), 0);
		int start = end > 0 && text.charAt(end - 1) == '@' ? end - 1 : end;
		String at = "@" + user.nickName + " ";
		text.replace(start, end, at);
		setSelection(start + at.length());
	}

	public String getContent() {
		return getText().toString();
	}
}
