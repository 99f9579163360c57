/*
 * Draws a round play/pause control and passes every click to one listener. setState picks the icon
 * and redraws, and onDraw reads that state on each pass. onClick calls onPlay whatever the state,
 * so the listener alone decides whether a click starts or stops playback.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button of the audio bar. It draws a play triangle in state 0 and pause bars in
 * state 1; a click asks the listener to play.
 */
public class AudioPlayButton extends View implements View.OnClickListener {

	public interface OnAudioActionListener {
		public void onPlay();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int state;
	private OnAudioActionListener onAudioActionListener;

	public AudioPlayButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public AudioPlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnAudioActionListener(OnAudioActionListener listener) {
		this.onAudioActionListener = listener;
	}

	/**
	 * @param state 0 stopped (shows play), 1 playing (shows pause)
	 */
	public void setState(int state) {
		// Redraws only when the state really changes. Any value other than 1 draws the play
		// triangle.
		if (this.state != state) {
			this.state = state;
			invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		if (onAudioActionListener != null)
			onAudioActionListener.onPlay();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// The circle fits the shorter side, and the icon scales from s = r/2. For a 40×40 view, r
		// = 20 and s = 10, so the pause bars span x from cx−8 to cx−2.5 and from cx+2.5 to cx+8,
		// each 20 tall.
		float r = Math.min(w, h) / 2;
		float cx = w / 2, cy = h / 2;
		paint.setColor(Color.parseColor("#ff5a7e"));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		float s = r / 2;
		if (state == 1) {
			canvas.drawRect(cx - s * 0.8f, cy - s, cx - s * 0.25f, cy + s, paint);
			canvas.drawRect(cx + s * 0.25f, cy - s, cx + s * 0.8f, cy + s, paint);
		} else {
			// The path field is reused on every draw, so it is reset first; otherwise the
			// triangles would pile up.
			path.reset();
			path.moveTo(cx - s * 0.6f, cy - s);
			path.lineTo(cx + s, cy);
			path.lineTo(cx - s * 0.6f, cy + s);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
