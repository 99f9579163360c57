/*
 * Plays one video, a local file or an address, with the standard media controls.
 * shouldContinueWithIntent reads the path and finishes the screen when it is missing or empty.
 * onViewReady starts playback, onPause pauses it and onDestroy stops it.
 */
package cn.j.guang.ui.activity.video;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

/**
 * Plays a video: the local file or address given as "KEY_VIDEO_URL".
 */
public class VideoPreviewActivity extends BaseActivity {

	private String videoUrl;
	private VideoView videoView;

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		videoUrl = intent.getStringExtra("KEY_VIDEO_URL");
		if (TextUtils.isEmpty(videoUrl)) {
			// An absent or empty extra closes the screen at once and returns false.
			finish();
			return false;
		}
		return true;
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_video_preview);
	}

	@Override
	protected void onViewReady() {
		findViewById(R.id.video_preview_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView = (VideoView) findViewById(R.id.video_preview_view);
		// MediaController supplies the play, pause and seek bar shown over the video.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(videoUrl);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoView stays null if the screen closed before onViewReady ran, so both lifecycle
		// hooks check it.
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
		}
	}
}
