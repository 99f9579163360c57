package cn.image.guang.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows or hides a view with an animation.
 */
public class ViewAnimUtils {

	/**
	 * show: the view becomes visible with inAnim. Otherwise it plays outAnim and is gone after it.
	 */
	public static void animate(final View view, int outAnim, int inAnim, boolean show) {
		view.clearAnimation();
		if (show) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), inAnim));
			return;
		}
		Animation out = AnimationUtils.loadAnimation(view.getContext(), outAnim);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(out);
	}
}
