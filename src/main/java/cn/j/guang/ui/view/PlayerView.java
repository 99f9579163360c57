package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.image.guang.utils.AudioPlayer;
import cn.image.guang.utils.UrlUtils;
import cn.j.guang.entity.BaseMediaEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.ui.view.mediaplayer.VideoPlaybackController;

/**
 * A post's voice: a play button and the duration. A tap plays the first voice, or stops it while
 * it plays.
 */
public class PlayerView extends LinearLayout implements AudioPlayButton.OnAudioActionListener, AudioPlayer.PlayerCallback {

	private AudioPlayButton playButton;
	private TextView durationText;
	private BaseMediaEntity.VoiceEntity voice;

	public PlayerView(Context context) {
		super(context);
		init();
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		playButton = new AudioPlayButton(getContext());
		playButton.setOnAudioActionListener(this);
		addView(playButton, new LayoutParams(size, size));
		durationText = new TextView(getContext());
		durationText.setPadding(size / 4, 0, 0, 0);
		addView(durationText);
	}

	/**
	 * Binds the item's first voice. Playback starts only on a tap, whatever the network; the group,
	 * play mode and video controller are the adapter's for its video rows.
	 */
	public void setAudio(ItemGroupDetailEntity item, String groupId, int playMode, VideoPlaybackController controller) {
		voice = item.voices != null && !item.voices.isEmpty() ? item.voices.get(0) : null;
		durationText.setText(voice != null ? UrlUtils.formatDuration(voice.lengthInMillis) : "");
		playButton.setState(voice != null && AudioPlayer.getInstance().isCurrent(voice.content) ? 1 : 0);
	}

	@Override
	public void onPlay() {
		if (voice == null)
			return;
		if (AudioPlayer.getInstance().isCurrent(voice.content)) {
			AudioPlayer.getInstance().stop();
			playButton.setState(0);
		} else {
			AudioPlayer.getInstance().play(voice.content, this);
		}
	}

	@Override
	public void onStart(String path) {
		if (voice != null && path.equals(voice.content))
			playButton.setState(1);
	}

	@Override
	public void onStop(String path) {
		playButton.setState(0);
	}

	@Override
	public void onError(String path) {
		playButton.setState(0);
	}
}
