/*
 * Horizontal progress bar drawn from two drawables: the back one fills the view, and the progress
 * one spans from x 0 to an animated right edge. setProgress fixes a target of getWidth() *
 * progress and restarts a 300 ms animator that runs from 0 to 1. The update listener added in init
 * turns each fraction into currentOffset and redraws. onDraw places the progress edge at
 * startPosition + currentOffset.
 */
package cn.j.guang.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.DailyNew;
import cn.j.guang.R;

public class HProgressView extends View {
	/**
	 * Both drawables come from the application-wide DailyNew instance, not from the constructor's
	 * context.
	 */
	private Drawable backDrawable = DailyNew.instance.getResources().getDrawable(
			R.drawable.ltj_bbb_jgy_jdt_hui);
	private Drawable progressDrawable = DailyNew.instance.getResources().getDrawable(
			R.drawable.ltj_bbb_jgy_jdt);
	private float progress;

	public HProgressView(Context context) {
		super(context);
		init(context, null);
	}

	public HProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Adds the only update listener; every constructor calls it. Field initializers run
	 * first, so animator already exists here.
	 */
	public void init(Context context, AttributeSet attrs) {
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentOffset = distance * (Float) (animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.setDuration(300);
	}

	public Drawable getDrawableBack() {
		return backDrawable;
	}

	public Drawable getDrawableProgress() {
		return progressDrawable;
	}

	public float getProgress() {
		return progress;
	}

	float currentOffset;
	private float startPosition;
	float endPosition;
	float distance;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (backDrawable != null && progressDrawable != null) {
			backDrawable.setBounds(0, 0, getWidth(), getHeight());
			backDrawable.draw(canvas);
			progressDrawable.setBounds(0, 0,
					(int) (startPosition + currentOffset), getHeight());
			progressDrawable.draw(canvas);
		}
	}

	public void setDrawableBack(Drawable backDrawable) {
		this.backDrawable = backDrawable;
	}

	public void setDrawableProgress(Drawable progressDrawable) {
		this.progressDrawable = progressDrawable;
	}

	private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

	/**
	 * Each call animates from the previous target to the new one. Example: width 200, last target
	 * 40 and progress 0.5 give endPosition 100 and distance 60; halfway through, currentOffset is
	 * 30 and the bar ends at x 70. The width is read when the call is made.
	 */
	public void setProgress(float progress) {
		// Stops a running animation so only the new range drives currentOffset.
		animator.cancel();
		this.progress = progress;
		startPosition = endPosition;
		endPosition = (float) getWidth() * progress;
		distance = endPosition - startPosition;
		animator.start();
	}
}
