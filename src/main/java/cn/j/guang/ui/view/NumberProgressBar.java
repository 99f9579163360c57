/*
 * Draws a progress bar as a thick reached line, the percentage, then a thin line for the rest.
 * setProgress clamps the value and redraws. onMeasure makes the view one text line tall, and
 * onDraw splits the width between the lines, the text and the gaps.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written after the reached part.
 */
public class NumberProgressBar extends View {

	private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		reachedPaint.setColor(Color.parseColor("#ff5a7e"));
		reachedPaint.setStrokeWidth(2 * density);
		unreachedPaint.setColor(Color.parseColor("#cccccc"));
		unreachedPaint.setStrokeWidth(1 * density);
		textPaint.setColor(Color.parseColor("#ff5a7e"));
		textPaint.setTextSize(10 * density);
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		// Clamps to 0..max: 150 becomes 100 and −5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One text line plus vertical padding, unless the parent's spec limits it.
		int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer percent, e.g. progress 37 of 100 gives "37%".
		String text = progress * 100 / max + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		float offset = 4 * getResources().getDisplayMetrics().density;
		// Scales over the width left after the text and gap, so the text still fits at full
		// progress. With left 0, right 300, text 40, offset 8 and progress 50, the reached line
		// ends at 126, the text starts at 130 and the rest begins at 174.
		float reachedEnd = left + (right - left - textWidth - offset) * progress / max;
		if (progress > 0)
			canvas.drawLine(left, cy, reachedEnd, cy, reachedPaint);
		// Subtracting half of descent plus ascent puts the text's vertical middle on the line's
		// height.
		canvas.drawText(text, reachedEnd + offset / 2, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		float unreachedStart = reachedEnd + textWidth + offset;
		if (unreachedStart < right)
			canvas.drawLine(unreachedStart, cy, right, cy, unreachedPaint);
	}
}
