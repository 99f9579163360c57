/*
 * Shows a bitmap through one shared Matrix that touch gestures keep changing. One finger moves the
 * picture; two fingers move it by their midpoint's motion, scale it by the change in their
 * distance and, when rotatable is set, turn it by the change in their angle. setImageBitmap waits
 * to fit the bitmap to the width until the view has a width, and onLayout tries again.
 * setBitmapTransformed applies a given scale and offset at once instead. Subclasses read the same
 * matrix through renderShown and getBitmapLocation, and hear about gestures through onMoved,
 * onZoomed and onGestureEnd.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Picture that one finger drags and two fingers zoom. A new bitmap is fitted to the view's width
 * and centred.
 */
public class ZoomImageView extends ImageView {

	/**
	 * NONE leaves moves without effect, DRAG follows one finger and ZOOM follows two.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/**
	 * Maps bitmap pixels to view pixels; gestures post onto it, so changes add up until a new
	 * bitmap resets it.
	 */
	protected final Matrix matrix = new Matrix();
	protected Bitmap bitmap;
	/** Whether two fingers also rotate the picture. */
	protected boolean rotatable;
	/**
	 * True while a bitmap still waits for the width fit.
	 */
	private boolean fitPending;

	private int mode = NONE;
	private float lastX, lastY;
	private float lastDistance, lastAngle;

	public ZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		// A null bitmap asks for no fit; if the view has no width yet, onLayout does the fit
		// later.
		fitPending = bm != null;
		fitIfReady();
	}

	/**
	 * Shows the bitmap scaled by (sx, sy) and then moved by (dx, dy).
	 */
	protected void setBitmapTransformed(Bitmap bm, float dx, float dy, float sx, float sy) {
		bitmap = bm;
		super.setImageBitmap(bm);
		fitPending = false;
		// The reset drops earlier gestures; the scale is applied before the move, so with sx 2 and
		// dx 10 the bitmap's x 5 lands at 20.
		matrix.reset();
		matrix.postScale(sx, sy);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitIfReady();
	}

	private void fitIfReady() {
		// Before the first layout the width is 0, so the fit waits.
		if (!fitPending || getWidth() == 0 || bitmap == null)
			return;
		fitPending = false;
		// A 540x400 bitmap in a 1080x1200 view gets scale 2 and is 800 tall, so its top goes to
		// (1200-800)/2 = 200.
		float scale = (float) getWidth() / bitmap.getWidth();
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(0, (getHeight() - bitmap.getHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Where the picture lies, in the parent's coordinates: left, top, right, bottom.
	 */
	public int[] getBitmapLocation() {
		// Maps the bitmap's bounds through the current matrix; after a rotation this gives the
		// enclosing box.
		RectF rect = new RectF(0, 0, bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
		matrix.mapRect(rect);
		// The view's own left and top turn view coordinates into the parent's; the casts drop
		// fractions.
		return new int[] { getLeft() + (int) rect.left, getTop() + (int) rect.top,
				getLeft() + (int) rect.right, getTop() + (int) rect.bottom };
	}

	/**
	 * The picture as shown, drawn on a bitmap of the given size.
	 */
	protected Bitmap renderShown(int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0)
			return null;
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Draws with the on-screen matrix, so the result matches what the view shows over that
		// area; the new bitmap starts transparent.
		new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The picture moved by (dx, dy) view pixels. */
	protected void onMoved(float dx, float dy) {
	}

	/** The picture was zoomed by scale around (x, y) in view pixels. */
	protected void onZoomed(float scale, float x, float y) {
	}

	/** The fingers left the picture. */
	protected void onGestureEnd() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no picture the touch is not consumed and goes to other views.
		if (bitmap == null)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts a zoom; more fingers do not restart it.
				if (event.getPointerCount() == 2) {
					mode = ZOOM;
					lastDistance = distance(event);
					lastAngle = angle(event);
					// Stores the midpoint so the first two-finger move has no jump.
					lastX = (event.getX(0) + event.getX(1)) / 2;
					lastY = (event.getY(0) + event.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					float dx = event.getX() - lastX, dy = event.getY() - lastY;
					matrix.postTranslate(dx, dy);
					onMoved(dx, dy);
					lastX = event.getX();
					lastY = event.getY();
				} else if (mode == ZOOM && event.getPointerCount() >= 2) {
					float midX = (event.getX(0) + event.getX(1)) / 2;
					float midY = (event.getY(0) + event.getY(1)) / 2;
					float dx = midX - lastX, dy = midY - lastY;
					matrix.postTranslate(dx, dy);
					onMoved(dx, dy);
					float d = distance(event);
					// Distances of 10 px or less skip the zoom for that step, so the code never
					// divides by a near-zero distance; 200 to 250 px gives scale 1.25 around the
					// midpoint.
					if (lastDistance > 10f && d > 10f) {
						float scale = d / lastDistance;
						matrix.postScale(scale, scale, midX, midY);
						onZoomed(scale, midX, midY);
					}
					if (rotatable) {
						float a = angle(event);
						matrix.postRotate(a - lastAngle, midX, midY);
						lastAngle = a;
					}
					// Updated even when the zoom step is skipped.
					lastDistance = d;
					lastX = midX;
					lastY = midY;
				}
				setImageMatrix(matrix);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture mode without reporting; the finger
				// left does not drag.
				mode = NONE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				// Only the last finger up or a cancel reports the end.
				onGestureEnd();
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1), y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private static float angle(MotionEvent event) {
		// The angle of the line from finger 1 to finger 0, in degrees between -180 and 180.
		return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
	}
}
