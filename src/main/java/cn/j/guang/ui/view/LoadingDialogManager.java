package cn.j.guang.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Plays the favourite icon's feedback animation; one at a time.
 */
public class LoadingDialogManager {

	private static LoadingDialogManager instance;

	private AnimatorSet running;

	public static LoadingDialogManager getInstance() {
		if (instance == null)
			instance = new LoadingDialogManager();
		return instance;
	}

	/**
	 * Stops a running animation and drops the manager.
	 */
	public static void release() {
		if (instance != null && instance.running != null)
			instance.running.cancel();
		instance = null;
	}

	/**
	 * @param type 0 a pop (the icon grows and settles), 1 a press (it shrinks and settles)
	 * @param interpolator null for an overshoot
	 * @param listener told of the animation's start and end; may be null
	 */
	public void playAnimation(View view, int type, Interpolator interpolator, Animator.AnimatorListener listener) {
		if (running != null)
			running.cancel();
		float peak = type == 0 ? 1.4f : 0.7f;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, peak, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, peak, 1f));
		set.setDuration(400);
		set.setInterpolator(interpolator != null ? interpolator : new OvershootInterpolator());
		if (listener != null)
			set.addListener(listener);
		running = set;
		set.start();
	}
}
