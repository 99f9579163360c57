package cn.j.guang.ui.helper;

import android.content.Context;
import android.util.AttributeSet;

import cn.j.guang.ui.view.BasePostEditText;

/**
 * A post input that keeps its own click and focus handling: SendContentFragment sets none on it.
 */
public class PostEditText2 extends BasePostEditText {

	public PostEditText2(Context context) {
		super(context);
	}

	public PostEditText2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
