package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The face photo of the face swap: dragged and zoomed (not rotated) under fixed markers; each
 * move and zoom is reported so the caller can move its face points.
 */
public class TouchImageViewWithoutRotation extends ZoomImageView {

	public interface TouchCallback {
		/** A drag or zoom ended. */
		public void onAdjustEnd();

		/** The picture moved by (dx, dy) view pixels. */
		public void moveFacePoints(float dx, float dy);

		/** The picture was zoomed by scale around (x, y) in view pixels. */
		public void zoomFacePoints(float scale, float x, float y);
	}

	private TouchCallback touchCallback;
	private int displayWidth;
	private int displayHeight;

	public TouchImageViewWithoutRotation(Context context) {
		super(context);
	}

	public TouchImageViewWithoutRotation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the bitmap fitted to the view's width.
	 */
	public void setBitmap(Bitmap bm, TouchCallback callback) {
		touchCallback = callback;
		setImageBitmap(bm);
	}

	/**
	 * Shows the bitmap scaled by (sx, sy) and then moved by (x, y).
	 */
	public void setBitmapWithMatrix(Bitmap bm, float x, float y, float sx, float sy, TouchCallback callback) {
		touchCallback = callback;
		setBitmapTransformed(bm, x, y, sx, sy);
	}

	/**
	 * The size of the area getDisplayBitmap renders.
	 */
	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	/**
	 * The picture as shown, over the display size (the view's size until one is set).
	 */
	public Bitmap getDisplayBitmap() {
		return displayWidth > 0 ? renderShown(displayWidth, displayHeight) : renderShown(getWidth(), getHeight());
	}

	@Override
	protected void onMoved(float dx, float dy) {
		if (touchCallback != null)
			touchCallback.moveFacePoints(dx, dy);
	}

	@Override
	protected void onZoomed(float scale, float x, float y) {
		if (touchCallback != null)
			touchCallback.zoomFacePoints(scale, x, y);
	}

	@Override
	protected void onGestureEnd() {
		if (touchCallback != null)
			touchCallback.onAdjustEnd();
	}
}
