package cn.j.guang.ui.view.mediaplayer;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * One video's MediaPlayer, kept apart from the views so that it plays on while it moves between
 * the inline, floating and full-screen views.
 */
public class BackgroundMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean prepared;
	private boolean paused;
	private boolean completed;

	public BackgroundMediaPlayer(String path) {
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isPrepared() {
		return prepared;
	}

	void setSurface(Surface surface) {
		mediaPlayer.setSurface(surface);
	}

	/**
	 * How much has been played, 0 to 1; 1 once the video has ended.
	 */
	public float getPlayedPercent() {
		if (completed)
			return 1.0f;
		if (!prepared || mediaPlayer.getDuration() <= 0)
			return 0.0f;
		return (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
	}

	public void pause() {
		paused = true;
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	/**
	 * Paused stops playback; not paused (re)starts it once prepared.
	 */
	public void setPaused(boolean paused) {
		if (paused) {
			pause();
		} else {
			this.paused = false;
			if (prepared && !mediaPlayer.isPlaying()) {
				completed = false;
				mediaPlayer.start();
			}
		}
	}

	public void release() {
		prepared = false;
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (!paused)
			mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		completed = true;
	}
}
