/*
 * An ImageView whose drawing tolerates failure. Any Exception thrown by the normal draw is caught
 * and logged, so that frame is skipped and the exception does not propagate.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.image.guang.utils.LogUtils;

public class SplashADImageView extends ImageView {

	public SplashADImageView(Context context) {
		super(context);
	}

	public SplashADImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplashADImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/* 为了防析 java.lang.IllegalArgumentException: Cannot draw recycled
	 * bitmaps才在这里加上try/catch，否则应该不需要 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			/* java.lang.IllegalArgumentException: Cannot draw recycled bitmaps */
			LogUtils.debug("SplashADImageView", "java.lang.IllegalArgumentException: Cannot draw recycled bitmaps");
		}

	}
}
