package cn.image.guang.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one voice player (a post's voice, a recording's playback) over MediaPlayer. Playing a
 * new file stops the one before. The callback hears start, stop (also at the end) and error of
 * the file it asked for; progress listeners get the played fraction while it plays.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface PlayerCallback {
		void onStart(String path);

		void onStop(String path);

		void onError(String path);
	}

	public interface ProgressListener {
		/** @param percent played fraction, 0 to 1 */
		void onProgress(float percent);
	}

	private static final int PROGRESS_INTERVAL = 200;

	private static AudioPlayer instance;

	private MediaPlayer player;
	private String currentPath;
	private PlayerCallback callback;
	private boolean playing;
	private float progress;
	private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (playing && player != null) {
				int duration = player.getDuration();
				if (duration > 0) {
					setProgress(Math.min(1f, player.getCurrentPosition() / (float) duration));
				}
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	/** Plays a local file or an http address; the callback hears how it goes. */
	public void play(String path, PlayerCallback callback) {
		stop();
		currentPath = path;
		this.callback = callback;
		progress = 0;
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		}
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException e) {
			fail();
		} catch (RuntimeException e) {
			fail();
		}
	}

	/** Stops the current file, if any, and tells its callback. */
	public void stop() {
		if (currentPath == null) {
			return;
		}
		String path = currentPath;
		PlayerCallback cb = callback;
		end();
		if (cb != null) {
			cb.onStop(path);
		}
	}

	/** Stops and frees the MediaPlayer; the next play makes a new one. */
	public void release() {
		stop();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Whether path is the file being played (or prepared). */
	public boolean isCurrent(String path) {
		return path != null && path.equals(currentPath);
	}

	/** Whether the play button should show "playing": sound is coming out. */
	public boolean getPlayButton() {
		return playing;
	}

	/** The played fraction of the current or last file, 0 to 1. */
	public float getProgress() {
		return progress;
	}

	public void addListener(ProgressListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ProgressListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		playing = true;
		if (callback != null) {
			callback.onStart(currentPath);
		}
		handler.post(progressTask);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setProgress(1f);
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	private void fail() {
		String path = currentPath;
		PlayerCallback cb = callback;
		end();
		if (cb != null) {
			cb.onError(path);
		}
	}

	private void end() {
		handler.removeCallbacks(progressTask);
		playing = false;
		currentPath = null;
		callback = null;
		if (player != null) {
			player.reset();
		}
	}

	private void setProgress(float value) {
		progress = value;
		for (ProgressListener listener : new ArrayList<ProgressListener>(listeners)) {
			listener.onProgress(value);
		}
	}
}
