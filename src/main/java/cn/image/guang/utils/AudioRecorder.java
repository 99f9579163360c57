package cn.image.guang.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records the microphone into an AMR-NB file (the voice-post segments, which RecordActivity joins
 * by skipping each later segment's header and first frames).
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";

	private static AudioRecorder instance;

	private MediaRecorder recorder;

	public static synchronized AudioRecorder getInstance() {
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}

	/** Starts recording into path, ending a recording that still runs. */
	public void start(String path) {
		stop();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			LogUtils.error(TAG, "start: " + e);
			releaseRecorder();
		} catch (RuntimeException e) {
			// no microphone or no permission
			LogUtils.error(TAG, "start: " + e);
			releaseRecorder();
		}
	}

	/** The loudest amplitude since the last call, 0 to 32767; 0 when not recording. */
	public float getSpectrumData() {
		if (recorder == null) {
			return 0;
		}
		try {
			return recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was taken: the file stays empty
			LogUtils.error(TAG, "stop: " + e);
		}
		releaseRecorder();
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
	}
}
