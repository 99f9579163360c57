package cn.j.guang.ui.view.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.image.guang.utils.ImageLoader;
import cn.j.guang.ui.view.AudioPlayButton;

/**
 * A video's view: the thumbnail with a play button until played, then the video. The player can be
 * handed to another view (floating, full screen) and back with attachPlayer.
 */
public class BackgroudMediaPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
		AudioPlayButton.OnAudioActionListener {

	public static final int UI_TYPE_DETAIL = 0;
	public static final int UI_TYPE_FLOAT = 1;
	public static final int UI_TYPE_FULLSCREEN = 2;

	private TextureView textureView;
	private SimpleDraweeView thumbView;
	private AudioPlayButton playButton;
	private TextView fullScreenButton;
	private Surface surface;

	private BackgroundMediaPlayer player;
	private VideoPlaybackController controller;
	private View.OnClickListener fullScreenOnClickListener;
	private int uiType = UI_TYPE_DETAIL;
	private int playNetworkType;
	private int videoWidth;
	private int videoHeight;

	public BackgroudMediaPlayerView(Context context) {
		super(context);
		init();
	}

	public BackgroudMediaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.BLACK);
		textureView = new TextureView(getContext());
		textureView.setSurfaceTextureListener(this);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		thumbView = new SimpleDraweeView(getContext());
		addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		playButton = new AudioPlayButton(getContext());
		playButton.setOnAudioActionListener(this);
		addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
		fullScreenButton = new TextView(getContext());
		fullScreenButton.setTextColor(Color.WHITE);
		fullScreenButton.setPadding(size / 4, size / 4, size / 4, size / 4);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fullScreenOnClickListener != null) {
					fullScreenOnClickListener.onClick(BackgroudMediaPlayerView.this);
				} else if (controller != null) {
					if (uiType == UI_TYPE_FULLSCREEN)
						controller.onExitFullscreen();
					else
						controller.onFullscreen();
				}
			}
		});
		addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		setUiType(UI_TYPE_DETAIL);
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
		fullScreenButton.setText(uiType == UI_TYPE_FULLSCREEN ? "退出全屏" : "全屏");
	}

	public void setThumb(String url) {
		ImageLoader.load(thumbView, url);
	}

	/**
	 * @param type 1 lets the video start as soon as its path is set; any other value waits for a tap
	 */
	public void setIs3Gplay(int type) {
		playNetworkType = type;
	}

	/**
	 * Makes the video's player here, so the screen holding this view can hold the player too; it
	 * waits for a tap, or plays at once when playNetworkType is 1.
	 */
	public void setPath(String path) {
		player = new BackgroundMediaPlayer(path);
		if (playNetworkType == 1)
			onPlay();
	}

	public void setController(VideoPlaybackController controller) {
		this.controller = controller;
	}

	public void setFullScreenOnClickListener(View.OnClickListener listener) {
		this.fullScreenOnClickListener = listener;
	}

	/**
	 * Makes the view as tall as the video's ratio asks for its width.
	 */
	public void setVideoSize(int width, int height) {
		setVideoSize(width, height, getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
	}

	/** Sizes the view's height for the video shown at viewWidth. */
	public void setVideoSize(int width, int height, int viewWidth) {
		if (width <= 0 || height <= 0)
			return;
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = viewWidth * height / width;
			setLayoutParams(lp);
		}
	}

	/** The video's width, used to fit the picture inside the view. */
	public void setvWidth(int width) {
		videoWidth = width;
		requestLayout();
	}

	/** The video's height, used to fit the picture inside the view. */
	public void setvHeight(int height) {
		videoHeight = height;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left, h = bottom - top;
		if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
			float scale = Math.min((float) w / videoWidth, (float) h / videoHeight);
			int vw = (int) (videoWidth * scale), vh = (int) (videoHeight * scale);
			textureView.layout((w - vw) / 2, (h - vh) / 2, (w + vw) / 2, (h + vh) / 2);
		}
	}

	public BackgroundMediaPlayer getBackgroundMediaPlayer() {
		return player;
	}

	/**
	 * Takes the player over from the view that showed it, which goes back to its thumbnail.
	 */
	public void attachPlayer(BackgroundMediaPlayer player, BackgroudMediaPlayerView from, VideoPlaybackController controller) {
		if (from != null && from != this)
			from.showThumb();
		this.player = player;
		this.controller = controller;
		if (player != null) {
			showVideo();
			if (surface != null)
				player.setSurface(surface);
		}
	}

	private void showThumb() {
		thumbView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	private void showVideo() {
		thumbView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
	}

	@Override
	public void onPlay() {
		if (player == null)
			return;
		player.play();
		showVideo();
		if (surface != null)
			player.setSurface(surface);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (player != null)
			player.setSurface(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		if (surface != null)
			surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
