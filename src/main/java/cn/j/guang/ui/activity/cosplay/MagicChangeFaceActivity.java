/*
 * Shows the chosen photo, finds the face in it and runs FaceChanger to produce changed pictures,
 * with scan, progress and switch animations between the steps. onViewReady builds views and
 * animations and starts the scan animation; onContentReady reads the extras and starts
 * ImageLoadThread, which saves a scaled copy and, on the UI thread, shows it and starts
 * FaceDetectThread. Detection either stops the scan and calls releaseMagic or shows the no-face
 * choices. FaceChanger answers through onFaceResult or onChangeError, which post runnables to the
 * UI thread; the result plays the switch and fade animations, whose end listener swaps the picture
 * in. Threads and listeners share state through package-level fields such as tempFilePath, bitmap,
 * landmarks and faceResultCallback.
 */
package cn.j.guang.ui.activity.cosplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.jnilib.Myjni;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.manager.ShareHelper;
import cn.image.guang.utils.ToastUtils2;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.presenter.face.FaceChanger;
import cn.j.guang.ui.presenter.face.FaceContract;
import cn.j.guang.ui.view.LoadingButton;
import cn.j.guang.library.util.FileCacheUtils;
import cn.image.guang.utils.ImageUtils;

import java.io.File;

/**
 * 变脸--变脸
 */
public class MagicChangeFaceActivity extends BaseActivity implements OnClickListener, FaceContract.BaseView {
	private View tabLayout;
	private View picLayout;
	private View cameraLayout;
	private View resultLayout;
	private View changeLayout;
	private View shareLayout;
	private View maskLayout;
	private View bianPointView;
	private TextView allTipView;
	private TextView changeTipView;
	private LoadingButton loadingButton;
	private ImageView magicAnimView;
	private ImageView magicChangeView;
	private ImageView photoView;
	View magicSwitchView;
	private TranslateAnimation translateAnim;
	private AnimationDrawable frameAnim;
	private RotateAnimation rotateAnim;
	private ObjectAnimator hideAnim;
	private ObjectAnimator fadeOutAnim;
	ObjectAnimator showAnim;
	private String imagePath;
	String itemId;
	String shareUrl;
	String shareTitle;
	String shareDesc;
	Bitmap bitmap;
	FaceChanger.FaceResultCallback faceResultCallback;
	/**
	 * Passed to FaceChanger; FaceDetectThread copies the six detector values into the first six
	 * entries.
	 */
	float[] landmarks = new float[154];
	String photoPath;
	String faceImagePath;
	String tempFilePath;

	/**
	 * Ends the scanning line once detection has finished and puts the loading button into its
	 * success state.
	 */
	final void stopMagicAnim() {
		magicAnimView.setVisibility(View.GONE);
		translateAnim.cancel();
		loadingButton.showSuccess();
		magicAnimView.setAnimation(null);
	}

	/**
	 * Undoes showProgress: hides the mask and tip, stops the frame animation, restarts the
	 * rotating point and makes change and share clickable again.
	 */
	final void showChangeFinished() {
		maskLayout.setVisibility(View.GONE);
		magicChangeView.setVisibility(View.GONE);
		changeTipView.setVisibility(View.GONE);
		loadingButton.stopRotate();
		frameAnim.stop();
		rotateAnim.start();
		changeLayout.setClickable(true);
		shareLayout.setClickable(true);
	}

	/**
	 * Both animators start together: the switch overlay grows from 0 to 4 times while fading out
	 * over 600 ms, and the photo dims to half over 300 ms, so FadeOutListener swaps the picture
	 * while the overlay is still running.
	 */
	final void playSwitchAnim() {
		magicSwitchView.setVisibility(View.VISIBLE);
		hideAnim.start();
		fadeOutAnim.start();
	}

	final void detectFaceAsync() {
		new FaceDetectThread(MagicChangeFaceActivity.this).start();
	}

	public View.OnClickListener shareClickListener = new ShareClickListener(this);

	private FaceChanger faceChanger;

	/**
	 * FaceChanger is built once from the first photoPath, faceImagePath and landmarks, and later
	 * calls, such as from the change button, start that same instance again.
	 */
	final void releaseMagic() {
		showProgress("正在释放魔法...");
		if (faceChanger == null) {
			faceChanger = new FaceChanger(photoPath, faceImagePath, landmarks, MagicChangeFaceActivity.this, 1, itemId);
		}
		faceChanger.start();
	}

	public View.OnClickListener changeClickListener = new ChangeClickListener(this);

	private void showTabLayout() {
		hideAllViews();
		tabLayout.setVisibility(View.VISIBLE);
		((ViewGroup) loadingButton.getParent()).setVisibility(View.VISIBLE);
	}

	private void loadImageAsync(String imagePath) {
		new ImageLoadThread(this, imagePath).start();
	}

	/**
	 * Locks change and share until showChangeFinished unlocks them, so no second run or share
	 * starts during processing.
	 */
	private void showProgress(String tip) {
		allTipView.setVisibility(View.GONE);
		maskLayout.setVisibility(View.VISIBLE);
		magicChangeView.setVisibility(View.VISIBLE);
		changeTipView.setVisibility(View.VISIBLE);
		changeTipView.setText(tip);
		loadingButton.startRotate();
		frameAnim.start();
		rotateAnim.cancel();
		changeLayout.setClickable(false);
		shareLayout.setClickable(false);
	}

	/**
	 * Hides the loading button's parent and offers picking or taking another photo; new listeners
	 * are attached on each call.
	 */
	final void showNoFace() {
		maskLayout.setVisibility(View.VISIBLE);
		tabLayout.setVisibility(View.VISIBLE);
		((ViewGroup) loadingButton.getParent()).setVisibility(View.GONE);
		allTipView.setVisibility(View.VISIBLE);
		allTipView.setText("无法识别脸部\n小主,再拍张照片试试吧~");
		picLayout.setVisibility(View.VISIBLE);
		cameraLayout.setVisibility(View.VISIBLE);
		picLayout.setOnClickListener(new PicLayoutClickListener(this));
		cameraLayout.setOnClickListener(new CameraLayoutClickListener(this));
	}

	final void showResult() {
		tabLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.common_right_button).setVisibility(View.VISIBLE);
	}

	private void hideAllViews() {
		tabLayout.setVisibility(View.GONE);
		picLayout.setVisibility(View.GONE);
		cameraLayout.setVisibility(View.GONE);
		maskLayout.setVisibility(View.GONE);
		((ViewGroup) loadingButton.getParent()).setVisibility(View.GONE);
		changeTipView.setVisibility(View.GONE);
		allTipView.setVisibility(View.GONE);
		magicChangeView.setVisibility(View.GONE);
		magicAnimView.setVisibility(View.GONE);
		magicSwitchView.setVisibility(View.GONE);
	}

	private void showScanAnim() {
		magicAnimView.setVisibility(View.VISIBLE);
		magicAnimView.startAnimation(translateAnim);
		loadingButton.showLoading();
	}

	public void showPhoto(String imagePath, Bitmap photo) {
		photoView.setImageBitmap(photo);
	}

	/**
	 * Posts to the UI thread, because the views and animators below may only be touched there.
	 */
	@Override
	public void onFaceResult(String imagePath, Bitmap photo, final FaceChanger.FaceResultCallback callback) {
		runOnUiThread(new FaceResultRunnable(this, callback, imagePath, photo));
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_change_face);
	}

	/**
	 * Counts failures reported through onChangeError; from the third one on the message changes.
	 * It is never reset.
	 */
	int retryCount = 0;

	@Override
	protected void onViewReady() {
		setTitleVisible(false);
		photoView = (ImageView) findViewById(R.id.iv_photo_show);
		findViewById(R.id.common_left_button).setOnClickListener(this);
		findViewById(R.id.common_right_button).setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.iv_photo_show);
		photoView.setImageBitmap(null);
		picLayout = findViewById(R.id.layout_pic);
		cameraLayout = findViewById(R.id.layout_camera);
		loadingButton = (LoadingButton) findViewById(R.id.layout_center);
		shareLayout = findViewById(R.id.layout_share);
		changeLayout = findViewById(R.id.layout_change);
		magicSwitchView = findViewById(R.id.magic_switch);
		shareLayout.setOnClickListener(shareClickListener);
		changeLayout.setOnClickListener(changeClickListener);
		tabLayout = findViewById(R.id.layout_tab);
		resultLayout = findViewById(R.id.layout_result);
		maskLayout = findViewById(R.id.layout_mengceng);
		bianPointView = findViewById(R.id.iv_bian_point);
		magicAnimView = (ImageView) findViewById(R.id.magic_anim);
		magicChangeView = (ImageView) findViewById(R.id.magic_change);
		changeTipView = ((TextView) findViewById(R.id.magic_tip_change));
		allTipView = ((TextView) findViewById(R.id.magic_tip_all));
		// Moves the scan line from the top of its parent to its full height in 2 s, restarting
		// without end.
		translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
		translateAnim.setDuration(2000);
		translateAnim.setRepeatCount(Animation.INFINITE);
		translateAnim.setInterpolator(new LinearInterpolator());
		translateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		rotateAnim.setDuration(2000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setRepeatMode(Animation.RESTART);
		// Attached here but started only by showChangeFinished, which shows the rotating point
		// once a change has finished.
		bianPointView.setAnimation(rotateAnim);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 4f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 4f);
		hideAnim = ObjectAnimator.ofPropertyValuesHolder(magicSwitchView, alpha, scaleX, scaleY);
		hideAnim.setDuration(600);
		hideAnim.addListener(new HideAnimListener(this));
		fadeOutAnim = ObjectAnimator.ofFloat(photoView, "alpha", 1f, 0.5f);
		fadeOutAnim.setDuration(300);
		fadeOutAnim.addListener(new FadeOutListener(this));
		showAnim = ObjectAnimator.ofFloat(photoView, "alpha", 0.5f, 1f);
		fadeOutAnim.setDuration(300);
		// The drawable must be an AnimationDrawable for the cast below to work.
		magicChangeView.setImageResource(R.drawable.magic_anim);
		frameAnim = (AnimationDrawable) magicChangeView.getDrawable();
		// Starting state: tab bar and loading button visible, scan running while the photo loads.
		showTabLayout();
		showScanAnim();
	}

	/**
	 * The message is ignored; ImageLoadThread also calls this when decoding fails.
	 */
	@Override
	public void onChangeError(String msg) {
		runOnUiThread(new ChangeErrorRunnable(this));
	}

	/**
	 * Deletes the saved picture and the "hers/takephoto" folder only when a picture was saved.
	 * After a result tempFilePath holds the result's path, so that file is the one deleted.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			if (tempFilePath != null) {
				FileCacheUtils.delete(new File(tempFilePath));
				ImageUtils.deleteDir("hers/takephoto");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (faceChanger != null)
			faceChanger.release();
	}

	public void showResultMessage(String resultString) {
		showResult();
		showChangeFinished();
		maskLayout.setVisibility(View.VISIBLE);
		allTipView.setVisibility(View.VISIBLE);
		allTipView.setText(resultString);
	}

	/**
	 * Without imagePath nothing loads and the scan animation keeps running.
	 */
	@Override
	protected void onContentReady() {
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		imagePath = intent.getStringExtra("imagePath");
		itemId = intent.getStringExtra("itemId");
		shareUrl = intent.getStringExtra("shareUrl");
		shareTitle = intent.getStringExtra("shareTitle");
		shareDesc = intent.getStringExtra("shareDesc");
		if (!TextUtils.isEmpty(imagePath)) {
			loadImageAsync(imagePath);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.common_left_button) {
			finish();
		} else if (id == R.id.common_right_button) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved extras are merged into the intent before super.onCreate, so whatever the base
		// class runs from it reads the restored data.
		if (savedInstanceState != null) {
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}
			setIntent(intent);
			intent.putExtras(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			outState.putAll(extras);
		}
		super.onSaveInstanceState(outState);
	}

	/** Finds the face in the photo; found: the magic starts, not found: the retry choices show. */
	static class FaceDetectThread extends Thread {
		private final MagicChangeFaceActivity activity;

		FaceDetectThread(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			int[] points = new int[6];
			int[] box = new int[4];
			final boolean found = new Myjni().detectFace(activity.faceImagePath,
					activity.getFilesDir().getAbsolutePath(), points, box);
			for (int i = 0; i < points.length; i++) {
				activity.landmarks[i] = points[i];
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (found) {
						activity.stopMagicAnim();
						activity.releaseMagic();
					} else {
						activity.showNoFace();
					}
				}
			});
		}
	}

	/** Decodes the photo at screen size, keeps a copy for the face work and shows it. */
	static class ImageLoadThread extends Thread {
		private final MagicChangeFaceActivity activity;
		private final String path;

		ImageLoadThread(MagicChangeFaceActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public void run() {
			final Bitmap photo = ImageUtils.decodeScaledBitmap(path, DensityUtils.getScreenHeight());
			if (photo == null) {
				activity.onChangeError("no photo");
				return;
			}
			activity.photoPath = path;
			activity.tempFilePath = ImageUtils.saveBitmap(photo, "", "hers/takephoto", true, 0);
			activity.faceImagePath = activity.tempFilePath;
			activity.bitmap = photo;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showPhoto(path, photo);
					activity.detectFaceAsync();
				}
			});
		}
	}

	/** Shares the result picture with the page's share texts. */
	static class ShareClickListener implements View.OnClickListener {
		private final MagicChangeFaceActivity activity;

		ShareClickListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			final ShareInfoEntity info = new ShareInfoEntity();
			info.itemId = activity.itemId;
			info.shareTitle = activity.shareTitle;
			info.shareDesc = activity.shareDesc;
			info.shareUrl = activity.shareUrl;
			info.shareImage = activity.tempFilePath;
			ToastUtils2.showShareDialog(activity, new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					ShareHelper.share(activity, (Integer) button.getTag(), new File(activity.tempFilePath), info);
				}
			});
		}
	}

	/** Another change: the next template. */
	static class ChangeClickListener implements View.OnClickListener {
		private final MagicChangeFaceActivity activity;

		ChangeClickListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Runs the same FaceChanger again without a new face detection.
			activity.releaseMagic();
		}
	}

	/** No face: pick another photo. */
	static class PicLayoutClickListener implements View.OnClickListener {
		private final MagicChangeFaceActivity activity;

		PicLayoutClickListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Extras are passed forward and this screen closes, so its finish cleanup runs.
			Intent intent = new Intent(activity, MagicSelectPhotoActivity.class);
			intent.putExtras(activity.getIntent());
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/** No face: take another photo. */
	static class CameraLayoutClickListener implements View.OnClickListener {
		private final MagicChangeFaceActivity activity;

		CameraLayoutClickListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MagicCameraActivity.class);
			intent.putExtras(activity.getIntent());
			activity.startActivity(intent);
			activity.finish();
		}
	}

	/** A result is ready: the switch animation plays, and the picture changes when the photo has dimmed. */
	static class FaceResultRunnable implements Runnable {
		private final MagicChangeFaceActivity activity;
		private final FaceChanger.FaceResultCallback callback;
		private final String path;
		private final Bitmap photo;

		FaceResultRunnable(MagicChangeFaceActivity activity, FaceChanger.FaceResultCallback callback, String path,
				Bitmap photo) {
			this.activity = activity;
			this.callback = callback;
			this.path = path;
			this.photo = photo;
		}

		@Override
		public void run() {
			activity.faceResultCallback = callback;
			activity.tempFilePath = path;
			activity.bitmap = photo;
			activity.playSwitchAnim();
		}
	}

	static class HideAnimListener extends AnimatorListenerAdapter {
		private final MagicChangeFaceActivity activity;

		HideAnimListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			activity.magicSwitchView.setVisibility(View.GONE);
		}
	}

	/** The photo has dimmed: the result replaces it, brightens back and the result page shows. */
	static class FadeOutListener extends AnimatorListenerAdapter {
		private final MagicChangeFaceActivity activity;

		FadeOutListener(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			activity.showPhoto(activity.tempFilePath, activity.bitmap);
			// showAnim brightens the photo from half back to full; the callback hears about the
			// result only after it is on screen.
			activity.showAnim.start();
			activity.showResult();
			activity.showChangeFinished();
			if (activity.faceResultCallback != null) {
				activity.faceResultCallback.onResultShown();
			}
		}
	}

	/** The change failed: the controls come back; after three failures the user is told. */
	static class ChangeErrorRunnable implements Runnable {
		private final MagicChangeFaceActivity activity;

		ChangeErrorRunnable(MagicChangeFaceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.retryCount++;
			activity.showChangeFinished();
			// Two failures show the retry message; from the third the user is advised to change
			// the photo.
			activity.showToast(activity.retryCount >= 3 ? "魔法失灵了，换张照片试试吧" : "变脸失败，请再试一次");
		}
	}
}
