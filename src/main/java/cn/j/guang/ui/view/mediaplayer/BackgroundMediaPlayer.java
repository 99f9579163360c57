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
	/** Play was asked for: playback starts once prepared. */
	private boolean playWhenPrepared;
	/** pause() stopped playback (or a start still waiting), which setPaused(false) goes on with. */
	private boolean interrupted;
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

	/** Starts playback, now if prepared, else once prepared; an ended video starts again. */
	public void play() {
		playWhenPrepared = true;
		interrupted = false;
		if (prepared && !mediaPlayer.isPlaying()) {
			completed = false;
			mediaPlayer.start();
		}
	}

	public void pause() {
		interrupted |= playWhenPrepared;
		playWhenPrepared = false;
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	/**
	 * Paused stops playback; not paused goes on with playback that a pause stopped. A video that
	 * was not playing stays as it is.
	 */
	public void setPaused(boolean paused) {
		if (paused) {
			pause();
		} else if (interrupted) {
			play();
		}
	}

	public void release() {
		prepared = false;
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (playWhenPrepared)
			mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		completed = true;
		playWhenPrepared = false;
	}
}
