package cn.image.guang.utils;

/**
 * Called by BaseActivity.onPause for every screen. The first commit shows nothing that has to
 * happen there for all screens (voice and video are paused by the screens that play them, and
 * GroupDetailActivity stops the shared AudioPlayer itself only in some cases), so it does nothing.
 */
public class PauseUtils {

	public static void onActivityPause() {
	}
}
