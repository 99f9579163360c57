package cn.j.guang.ui.view.mediaplayer;

/**
 * The screen side of a video view: switches the video in and out of full screen.
 */
public interface VideoPlaybackController {
	public void onFullscreen();

	public void onExitFullscreen();
}
