package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The try-on photo: dragged, zoomed and rotated by touch over the scene; getClipBitmap gives what
 * the view shows.
 */
public class TouchImageView extends ZoomImageView {

	public interface TouchListener {
		/** A drag, zoom or rotation ended. */
		public void onImageAdjusted();
	}

	private TouchListener touchListener;

	public TouchImageView(Context context) {
		super(context);
		rotatable = true;
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotatable = true;
	}

	/**
	 * Shows the bitmap fitted to the view's width.
	 */
	public void setImage(Bitmap bm, TouchListener listener) {
		touchListener = listener;
		setImageBitmap(bm);
	}

	/**
	 * Shows the bitmap scaled by (sx, sy) and then moved by (dx, dy).
	 */
	public void setImageWithTransform(Bitmap bm, float dx, float dy, float sx, float sy, TouchListener listener) {
		touchListener = listener;
		setBitmapTransformed(bm, dx, dy, sx, sy);
	}

	/**
	 * The view's content as a bitmap of the view's size; null without a picture.
	 */
	public Bitmap getClipBitmap() {
		return renderShown(getWidth(), getHeight());
	}

	@Override
	protected void onGestureEnd() {
		if (touchListener != null)
			touchListener.onImageAdjusted();
	}
}
