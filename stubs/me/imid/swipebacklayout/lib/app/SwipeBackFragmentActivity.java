// Stand-in for SwipeBackLayout's SwipeBackFragmentActivity (me.imid.swipebacklayout, not served by
// any registry): the app uses it only as the FragmentActivity its screens extend; the swipe-to-close
// gesture is not provided.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackFragmentActivity extends FragmentActivity {

	/** Whether the swipe-to-close gesture is on; the stand-in keeps the setting only. */
	protected boolean swipeBackEnable = true;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	/** Whether a screen may be closed by the swipe; subclasses turn it off while they need the touch. */
	protected boolean isSlideBackEnabled() {
		return swipeBackEnable;
	}

	/** Whether the screen handles back itself instead of closing; subclasses say when. */
	public boolean isBackIntercepted() {
		return false;
	}
}
