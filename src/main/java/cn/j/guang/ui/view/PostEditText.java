package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.j.guang.ui.post.InputEditable;

/**
 * The post and reply text input that the input panel types into.
 */
public class PostEditText extends BasePostEditText implements InputEditable {

	public PostEditText(Context context) {
		super(context);
	}

	public PostEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
