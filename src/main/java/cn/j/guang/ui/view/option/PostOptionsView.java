package cn.j.guang.ui.view.option;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of post options above the input (picture, emoji, voice …).
 */
public class PostOptionsView extends LinearLayout {

	/**
	 * Told when the options change the input's layout.
	 */
	public interface LayoutChangeListener {
		public void onLayoutChanged();
	}

	public PostOptionsView(Context context) {
		super(context);
	}

	public PostOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
