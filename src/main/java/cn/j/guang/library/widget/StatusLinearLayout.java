package cn.j.guang.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root LinearLayout of the reply input; SendContentFragment opens the soft keyboard when its root
 * is one of these.
 */
public class StatusLinearLayout extends LinearLayout {

	public StatusLinearLayout(Context context) {
		super(context);
	}

	public StatusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
