/*
 * Runs a multi-scene photo try-on: it downloads a try-on's source picture, template picture and
 * scene pictures, then for each scene zooms in, lets the user shoot or pick a photo, fits and
 * adjusts the face, and pastes the clip into the template. Each scene's result is saved and
 * appended to mResultList, and the next scene is composed on top of it. mCurrentIndex, mForward
 * and the two zoom AnimatorSets drive the page flow through ComposeHandler messages and animator
 * listeners. After the last scene a native merge builds the final picture, which the filter
 * fragment hands to the save, share or upload handlers.
 */
package cn.j.guang.ui.activity.cosplay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.app.camera.CameraUtils;
import cn.j.guang.app.camera.MySurfaceView;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.dressing.TakephotoEntity;
import cn.j.guang.entity.dressing.TakephotoModelBgEntity;
import cn.j.guang.entity.sns.message.HuodongEntity;
import cn.j.guang.entity.sns.message.HuodongResultEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.manager.EventStats;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.jnilib.Myjni;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.NetworkUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.NetClient;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.fragment.LvJingFragment;
import cn.j.guang.ui.presenter.dressing.DressingPresenter;
import cn.j.guang.ui.presenter.dressing.view.ChangeFaceView;
import cn.j.guang.ui.presenter.dressing.view.SceneLoadCallback;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.TouchImageView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 试衣拍照界面.
 */
public class DressingTakePhotoActivity extends BaseFooterActivity implements View.OnClickListener, SceneLoadCallback, ChangeFaceView, TouchImageView.TouchListener {
	/** 当前摄像头: -1 未选择, 1 前置, 2 后置. */
	private int mCameraFacing = -1;
	/** 试衣id. */
	private long mId = 0L;
	/** 系统相机. */
	Camera mCamera = null;
	/** 拍摄的预览. */
	MySurfaceView mSurfaceView = null;
	private SurfaceHolder mSurfaceHolder = null;
	private MySurfaceView mBackupSurfaceView = null;
	/**
	 * Native helper used by fitFace for face detection and by onComposeDone for the final
	 * multi-scene merge.
	 */
	private Myjni mMyJniobj = new Myjni();
	private String mLastPath = null;
	private Gson gson = new Gson();
	/** 返回的实体. */
	private TakephotoEntity mObj = null;
	/** 当前展示的场景. */
	TakephotoModelBgEntity mCurrentBg = null;
	/** 原始人物图下载到本地的地址. */
	private String mSrcImageLocalPath = null;
	/** 当前模板的本地地址. */
	private String mModelImageLocalPath = null;
	/** 每一步合成结果的地址. */
	private String mResultPath = null;
	/** 最终合成的结果. */
	private String finalPath = null;
	/** 闪光灯状态. */
	private TextView mFlashTextView = null;
	/** 正在加载的提示文字. */
	private TextView mLoadingText = null;
	/** 查看试衣详情的文本. */
	private TextView mLookDetailTv = null;
	/** 新手指南TextView */
	private TextView mIntrodutionText = null;
	private TextView mHintTextView = null;
	/** 拍照提示布局. */
	private RelativeLayout mTakePhotoTipLayout = null;
	private RadioButton mTakePhotoTipChB = null;
	/** 拍照. */
	private ImageView mCameraTakeBtn = null;
	/** 从结果页返回. */
	private ImageView mResultBackButton = null;
	/** 完成. */
	private ImageView mFinishBtn = null;
	/** 声音开关. */
	private ImageView audioSwitchBtn = null;
	/** 闪光灯. */
	private LinearLayout mFlashLayout = null;
	/** 切换摄像头. */
	private ImageView mCameraChangeBtn = null;
	/** 场景示例图. */
	ImageView mDressImageView = null;
	/** 调整的页面. */
	RelativeLayout mAdjstLayout;
	/** 非最后一场景的合成按钮. */
	ImageView mFinishBtnHalf = null;
	private TextView mHeChengBar = null;
	AnimationDrawable mLoadingDrawable = null;
	/** 分享的实体. */
	private ShareInfoEntity mShareEntity = null;
	/** 分享出来的图片地址. */
	String mSharePath = null;
	/** 进入的模块名字. */
	private ActionFrom mActionFrom = ActionFrom.Dressing;
	/** 用于调整人脸的视图,需要用双指操作. */
	TouchImageView mTouchImgView;
	/** 人脸定位的动画图片. */
	ImageView mTouchImgviewAnim;
	private RelativeLayout mFrameLayout;
	/** 拍照提示的开关布局. */
	private RelativeLayout mShowTipLayout;
	/** 双指操作提示. */
	private RelativeLayout mZhichiLayout;
	private RelativeLayout mBottomBackgrond;
	/** 是否在最后一页. */
	boolean mLastPage = false;
	/** 合成中的布局. */
	LinearLayout mHechengLayout;
	/**
	 * Loads the try-on entity and uploads campaign pictures; it reports back through this
	 * activity's overridden callbacks (onEntityLoaded, onRequestError, updateProgress,
	 * onUploadSuccess, onUploadFailure).
	 */
	DressingPresenter mPresenter = new DressingPresenter();
	/**
	 * Height handed to the filter fragment along with the final image. It starts at 80, adds 110
	 * when the try-on has a campaign and 40 when its typeId is -1, so both together give 230.
	 */
	private int mContentHeight = 0;
	/** 场景列表. */
	private List<TakephotoModelBgEntity> mList = null;
	/** 场景张数. */
	int mBgCount = 0;
	/** 已经下载场景图片 */
	private int mDownloadImgCount = 0;
	/** 当前场景index */
	int mCurrentIndex = 0;
	/** 活动. */
	HuodongEntity mHuodongEntity = null;
	/** 拍照快门回调. */
	private Camera.ShutterCallback mShutterCallback = new ShutterSoundCallback(this);
	/** 结果页的标题栏. */
	private RelativeLayout mResultActionBar = null;
	/**
	 * Display orientations in degrees, recorded by openCamera for each lens. They rotate the
	 * preview and the captured frames.
	 */
	private int mPreviewRotationFacingFront = 0;
	private int mPreviewRotationFacingBack = 0;
	/** 选择拍照还是相册. */
	private RelativeLayout mSelectLayout = null;
	private ImageView mTakeActionbarBackIv = null;
	/** 主界面布局. */
	private RelativeLayout mMainUILayout;
	/** 加载中的布局. */
	RelativeLayout mLayoutLoading;
	SimpleDraweeView mBgImgLoading;
	SimpleDraweeView mShowResultImageView = null;
	/** 动画图片. */
	private SimpleDraweeView mAnimImage = null;
	private RelativeLayout mFooterLayout = null;
	RelativeLayout mFooterShareLayout = null;
	/** 合成结果的布局. */
	private RelativeLayout mResultLayout = null;
	private ImageView mShareImageView;
	private ImageView mShareSave;
	ImageView mShowResultAnimImageView = null;
	/** 加载失败的布局. */
	private RelativeLayout mLayoutLoadfail;
	/** 声音池. */
	SoundPool mSoundPool = null;
	/** 音效编号. */
	HashMap<Integer, Integer> mSoundMap = null;
	/** 活动布局. */
	private RelativeLayout mActivityLayout = null;
	/** 上传进度展示条. */
	private NumberProgressBar mUploadProgressBar;
	/** 上传失败后取消的按钮. */
	private Button mUpLoadFailCancel;
	/** 上传失败后重试的按钮. */
	private Button mUploadRetryBtn;
	/** 取消上传的按钮. */
	private Button mCancelUploadBtn;
	/** 上传失败的布局. */
	private LinearLayout mUploadFailLayout;
	/** 上传中的布局. */
	private LinearLayout mUploadingLayout;
	/** 活动的title. */
	private TextView mActivityTitle;
	/** 活动的desc. */
	private TextView mActivityDesc;
	private RelativeLayout mTitleBarLayout;
	/** 最后一场景的合成按钮. */
	ImageView mAdjstFinishBtn;
	/** 相机拍照回调. */
	private Camera.PictureCallback mPictureCallback = new CameraPictureCallback(this);
	FrameLayout mTakePhotoPreviewLayout;
	/** 合成的提示文字. */
	private TextView mHechengText;
	/** 上传全部布局. */
	private RelativeLayout mUploadAllLayout;
	private LinearLayout mChooseTakeLayout;
	private LinearLayout mChooseAlbumLayout;
	private ImageView mActionbarBackIv = null;
	/** 白色背板 */
	ImageView mWhipeBg;
	/** 保存. */
	private Handler mSaveHandler = new SaveImageHandler(this);
	/** 分享. */
	private Handler mShareHandler = new ShareImageHandler(this);
	/** 上传. */
	private Handler mUploadHandler = new UploadImageHandler(this);
	/** 前进为 true, 后退为 false. */
	boolean mForward = true;
	/** 照片类型. */
	private String mPhotoType = null;
	/** 动画从小变到大 */
	private boolean animToLarge = true;
	/** 加载大图结束后监听. */
	com.facebook.drawee.controller.ControllerListener animEndListener = new AnimImageLoadListener(this);
	/** 分享渠道. */
	private String mType = "";
	/**
	 * Crop of the source picture that shows the current scene's area; showPreview recycles and
	 * rebuilds it each time.
	 */
	android.graphics.Bitmap mShowBgBitmapCache = null;
	private SrcImageHandler mSrcImageHandler;
	/**
	 * Holds only the last scene download handler. Each download in onEntityLoaded gets a fresh
	 * instance, and all of them update the shared mDownloadImgCount.
	 */
	private BgImageHandler mBgImageHandler;
	private ModelImageHandler mModelImageHandler;
	/** 原始图片. */
	private android.graphics.Bitmap mOriginPhotoBitmap = null;
	/** 样版图片. */
	private android.graphics.Bitmap mModelPhotoBitmap = null;
	private android.graphics.Bitmap mResultBitmap = null;
	/** 手动调整的图片. */
	private android.graphics.Bitmap mAdjustBitmap = null;
	/**
	 * Pixels by which the full-width source picture is centered vertically on screen;
	 * zoomToBackground subtracts it from the zoom's vertical translation.
	 */
	int verticalOffset = 0;
	com.facebook.drawee.controller.ControllerListener mLoadingListener = new HideLoadingListener(this);
	/** 放大的动画. */
	AnimatorSet mAnimSetBig = null;
	/** 缩小的动画. */
	AnimatorSet mAnimSetSmall = null;
	/** 展示模式. */
	int mDisplayMode = -1;
	/**
	 * Each download handler sets its own flag, and checkAllLoaded starts the first scene only once
	 * all three are true.
	 */
	private boolean srcReady = false, modelReady = false, bgReady = false;
	/** 每一步的合成图集合. */
	List<String> mResultList = new ArrayList<String>();
	/** 场景比例. */
	float mRate = 0;
	private LvjingImageEntity lvjingEntity = null;
	/** 每个场景的双眼和嘴的坐标. */
	private int[] mDetectPos;
	/** 合成流程的消息. */
	Handler mComposeHandler = new ComposeHandler(this);
	RelativeLayout mTakePhotoLayout;
	/** 加载失败的重新加载按钮. */
	RelativeLayout mLoadingRetry;
	/** 加载失败的返回按钮. */
	ImageView mLoadReturn;
	/** 滤镜fragment. */
	LvJingFragment mLvJingFragment;
	Bitmap mTmpBitmap;
	/** 选择的图片路径. */
	String mRecentPhotoPath = null;

	/** 选择图片界面. */
	private static final int MODE_CHOOSE_PHOTO = 0;
	/** 拍照界面. */
	private static final int MODE_TAKE_PHOTO = 1;
	/** 调整人脸界面. */
	private static final int MODE_ADJUST_FACE = 2;

	/** 选择图片. */
	private static final int REQUEST_CHOOSE = 3;
	/** 相册. */
	private static final int REQUEST_IMAGE = 4;

	/**
	 * Releases the open lens and opens the other one. While mCameraFacing is still -1 neither
	 * branch runs, so no lens is opened.
	 */
	private void switchCamera() throws IOException {
		releaseCamera();
		if (mCameraFacing == 1) {
			mCamera = openCamera(2);
		} else if (mCameraFacing == 2) {
			mCamera = openCamera(1);
		}
		mSurfaceView.setCamera(mCamera);
	}

	private void updateAudioIcon() {
		// The sound preference counts as on when it has never been stored.
		if (PrefUtil.get("audioswitch", true).booleanValue()) {
			audioSwitchBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_open));
			return;
		}
		audioSwitchBtn.setImageDrawable(getResources().getDrawable(R.drawable.audio_close));
	}

	/**
	 * Loads the first frame of a zoom-in. animToLarge tells onAnimImageLoaded, which
	 * animEndListener calls once the image is set, to start mAnimSetBig. The view is set to
	 * transparent before the new image loads.
	 */
	private void loadBigAnimImage(final String anim, final SimpleDraweeView view) {
		mAnimImage.setVisibility(View.VISIBLE);
		mAnimImage.setImageResource(R.color.transparent);
		animToLarge = true;
		ImageLoader.load(anim, view, animEndListener);
	}

	/**
	 * @param anim 加载图片路径.
	 * @param view 加载后图片的展示View.
	 */
	private void loadSmallAnimImage(final String anim, final SimpleDraweeView view) {
		// Same as loadBigAnimImage, but it flags a zoom-out, so the loaded frame starts
		// mAnimSetSmall.
		mAnimImage.setVisibility(View.VISIBLE);
		mAnimImage.setImageResource(R.color.transparent);
		animToLarge = false;
		ImageLoader.load(anim, view, animEndListener);
	}

	/** 加载试衣数据. */
	public void loadDressing() {
		// Without a network it shows the fail page, with its reload button, and sends no request.
		// Otherwise the loading page stays up until showPreview or a failure callback replaces it.
		if (!NetworkUtils.isConnected(getApplicationContext())) {
			Toast.makeText(DailyNew.appContext, getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
			showFailLayout();
			return;
		}
		mMainUILayout.setVisibility(View.GONE);
		mLayoutLoadfail.setVisibility(View.GONE);
		mLayoutLoading.setVisibility(View.VISIBLE);
		// Results arrive in onEntityLoaded or onRequestError.
		mPresenter.load(this, this, mId);
	}

	/**
	 * 展示加载失败的页面.
	 */
	public void showFailLayout() {
		// Acts only while the fail page is hidden, so repeated failures from the several downloads
		// and image loads switch pages just once.
		if (mLayoutLoadfail.getVisibility() == View.GONE) {
			mLayoutLoadfail.setVisibility(View.VISIBLE);
			mLayoutLoading.setVisibility(View.GONE);
		}
	}

	/** 当前场景. */
	public void loadCurrentBg() {
		LogUtils.debug("---load current img ", "--" + mCurrentIndex);
		// mList must already be filled by onEntityLoaded, and mCurrentIndex must be inside it.
		// runOnUiThread lets callers on any thread start the preview.
		mCurrentBg = mList.get(mCurrentIndex);
		if (mCurrentBg != null) {
			runOnUiThread(new ShowPreviewRunnable(this));
		}
	}

	public void checkAllLoaded() {
		// Locks on the activity, the same lock showPreview takes. The call that finds all three
		// download flags set starts the current scene.
		synchronized (this) {
			if (srcReady && modelReady && bgReady) {
				loadCurrentBg();
			}
		}
	}

	/**
	 * 展示带背景的页面
	 */
	public void showPreview() {
		synchronized (this) {
			// The old crop is detached from the view before it is recycled, so the view is never
			// left holding a recycled bitmap.
			mDressImageView.setImageBitmap(null);
			ImageUtils.recycle(mShowBgBitmapCache);
			if (mCurrentBg != null && (mOriginPhotoBitmap != null && !mOriginPhotoBitmap.isRecycled())) {
				// Crops only when the scene's horizontal extent fits inside the source picture;
				// otherwise the demo view is hidden. Example: in a 720-wide source, a scene at
				// left 100 with width 360 ends at 460, so it is cropped.
				if (mCurrentBg.bgImgLeft + mCurrentBg.bgImgWidth <= mOriginPhotoBitmap.getWidth()) {
					mShowBgBitmapCache = android.graphics.Bitmap.createBitmap(mOriginPhotoBitmap, mCurrentBg.bgImgLeft, mCurrentBg.bgImgTop, (int) mCurrentBg.bgImgWidth, (int) mCurrentBg.bgImgHeight);
					mDressImageView.setImageBitmap(mShowBgBitmapCache);
					mDressImageView.setVisibility(View.VISIBLE);
				} else {
					mDressImageView.setVisibility(View.GONE);
				}
				// The zoom view's height is the source height scaled to screen width: a 720x1280
				// source on a 1080-wide screen gives 1920, and on a 2160-high screen
				// verticalOffset is then (2160-1920)/2 = 120.
				mAnimImage.getLayoutParams().height = (int) (mOriginPhotoBitmap.getHeight() * DensityUtils.getScreenWidth() / mOriginPhotoBitmap.getWidth());
				verticalOffset = (int) ((DensityUtils.getScreenHeight() - mAnimImage.getLayoutParams().height) / 2);
			}
			mLayoutLoading.setVisibility(View.GONE);
			mMainUILayout.setVisibility(View.VISIBLE);
			// Builds both zoom animations for the current scene and starts loading the opening
			// frame; mModelPhotoBitmap must already be decoded.
			zoomToBackground(mModelPhotoBitmap);
		}
	}

	@Override
	public void onImageAdjusted() {
		LogUtils.debug("activity ", "统计这次行为 ---------------------");
		if (mObj != null) {
			// The touch view, given this activity in setImage, calls this after the user adjusts
			// the photo. The event is tagged with the photo source held in mPhotoType.
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "adjust_" + mObj.menuId + "_" + mObj.id + "_null_null_" + mPhotoType, mActionFrom);
		}
	}

	@Override
	protected void initBeforeView() {
	}

	@Override
	public void updateProgress(float rate) {
		// Maps upload rate 0..1 onto 0..80, so rate 0.5 shows 40; onUploadSuccess then jumps to
		// the maximum.
		mUploadProgressBar.setProgress((int) (100.0F * rate * 4.0F / 5.0F));
	}

	/** 放大到屏幕模式. */
	public void zoomToBackground(android.graphics.Bitmap b) {
		float sx_b = 0, sy_b = 0, pivot_x_b = 0, pivot_y_b = 0, tran_x_b = 0, tran_y_b = 0;
		float sx_s = 1.0f, sy_s = 1.0f, pivot_x_s = 0, pivot_y_s = 0, tran_x_s = 0, tran_y_s = 0;
		// sx_b scales the picture so the scene's width fills the view: a 720-wide template with a
		// 360-wide scene zooms by 2. The y scale is kept equal to preserve proportions.
		sx_b = b.getWidth() / mCurrentBg.bgImgWidth;
		sy_b = sx_b;
		pivot_x_b = 0.0f;
		pivot_y_b = 0.0f;
		// With pivots at 0, the scene's top-left moves by its offset times the zoom, converted
		// from bitmap pixels to screen pixels. Example: left 100, zoom 2, and a 1080 screen over a
		// 720 bitmap give -300.
		tran_x_b = -mCurrentBg.bgImgLeft * sx_b * DensityUtils.getScreenWidth() / b.getWidth();
		tran_y_b = -mCurrentBg.bgImgTop * sy_b * DensityUtils.getScreenWidth() / b.getWidth();
		// Removes the centering gap, so the scene's top lands at the view's top.
		tran_y_b -= verticalOffset;

		mAnimSetBig = new AnimatorSet();
		ObjectAnimator oax = ObjectAnimator.ofFloat(mAnimImage, "scaleX", new float[] { sx_b });
		ObjectAnimator oay = ObjectAnimator.ofFloat(mAnimImage, "scaleY", new float[] { sy_b });
		ObjectAnimator oaxp = ObjectAnimator.ofFloat(mAnimImage, "pivotX", new float[] { pivot_x_b });
		ObjectAnimator oayp = ObjectAnimator.ofFloat(mAnimImage, "pivotY", new float[] { pivot_y_b });
		ObjectAnimator oatx = ObjectAnimator.ofFloat(mAnimImage, "translationX", new float[] { tran_x_b });
		ObjectAnimator oaty = ObjectAnimator.ofFloat(mAnimImage, "translationY", new float[] { tran_y_b });
		// Below Honeycomb the set gets no child animators.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mAnimSetBig.playTogether(oaxp, oayp, oatx, oaty, oax, oay);
		}
		mAnimSetBig.setDuration(1000);
		// When the zoom-in ends, the choose-photo page opens for this scene.
		mAnimSetBig.addListener(new ZoomInEndListener(this));

		// The zoom-out returns to scale 1 and zero translation, which shows the whole picture at
		// its laid-out size.
		mAnimSetSmall = new AnimatorSet();
		ObjectAnimator oax2 = ObjectAnimator.ofFloat(mAnimImage, "scaleX", new float[] { sx_s });
		ObjectAnimator oay2 = ObjectAnimator.ofFloat(mAnimImage, "scaleY", new float[] { sy_s });
		ObjectAnimator oaxp2 = ObjectAnimator.ofFloat(mAnimImage, "pivotX", new float[] { pivot_x_s });
		ObjectAnimator oayp2 = ObjectAnimator.ofFloat(mAnimImage, "pivotY", new float[] { pivot_y_s });
		ObjectAnimator oatx2 = ObjectAnimator.ofFloat(mAnimImage, "translationX", new float[] { tran_x_s });
		ObjectAnimator oaty2 = ObjectAnimator.ofFloat(mAnimImage, "translationY", new float[] { tran_y_s });
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mAnimSetSmall.playTogether(oaxp2, oayp2, oatx2, oaty2, oax2, oay2);
		}
		mAnimSetSmall.setDuration(1000);
		// ZoomOutListener plays sound 2 at the start and calls setDisplayMode(3) at the end to
		// advance.
		mAnimSetSmall.addListener(new ZoomOutListener(this));
		// Both sets are rebuilt on every call, so they always describe the mCurrentBg that was
		// current at that moment.
		loadAnimStartFrame();
	}

	/** 合成完成回调. */
	public void onComposeDone(android.graphics.Bitmap result, android.graphics.Bitmap clip) {
		// Runs on the compose thread started by ComposeRunnable. The clip is not needed once it
		// has been pasted.
		ImageUtils.recycle(clip);
		LogUtils.debug("DressingTakePhotoActivity", "合成后" + mModelPhotoBitmap.getWidth() + "---" + mModelPhotoBitmap.getHeight());
		// Each scene's result is saved under hers/takephoto and its path appended, so mResultList
		// index i holds scene i's result, and the next scene is composed on top of it.
		mResultPath = ImageUtils.saveBitmap(result, "", "hers/takephoto", false, 1);
		mResultList.add(mResultPath);
		ImageUtils.recycle(result);
		// 记录当前场景双眼和嘴的位置.
		mDetectPos[mCurrentIndex * 6] = mCurrentBg.eye1Left + mCurrentBg.bgImgLeft;
		mDetectPos[mCurrentIndex * 6 + 1] = mCurrentBg.eye1Top + mCurrentBg.bgImgTop;
		mDetectPos[mCurrentIndex * 6 + 2] = mCurrentBg.eye2Left + mCurrentBg.bgImgLeft;
		mDetectPos[mCurrentIndex * 6 + 3] = mCurrentBg.eye2Top + mCurrentBg.bgImgTop;
		mDetectPos[mCurrentIndex * 6 + 4] = mCurrentBg.mouthLeft + mCurrentBg.bgImgLeft;
		mDetectPos[mCurrentIndex * 6 + 5] = mCurrentBg.mouthTop + mCurrentBg.bgImgTop;
		// Message 0 hides the composing overlay and, when moving forward, starts the zoom-out of
		// this result. It is sent for the last scene too, while the final merge below is still
		// running.
		mComposeHandler.sendEmptyMessage(0);
		// Scenes before the last stop here; only the last scene runs the native merge.
		if (mCurrentIndex < mBgCount - 1) {
			LogUtils.debug("-------------------------", "合成过程");
			return;
		}
		LogUtils.debug("-------------------------", "合成结果");
		finalPath = ImageUtils.buildFilePath("", "hers/takephoto", true, 0);
		// The merge gets the source picture path, the last scene's result, the template path, the
		// output path, and every scene's six positions along with the scene count.
		mMyJniobj.getPicForMany(mSrcImageLocalPath, mResultList.get(mResultList.size() - 1), mModelImageLocalPath, finalPath, mDetectPos, mBgCount);
		lvjingEntity = new LvjingImageEntity(finalPath, "");
		lvjingEntity.id = "YT";
		// The filter entity carries the merged path and a filtered copy made with filter id YT.
		// The fragment receives a one-item list plus the content height computed in
		// onEntityLoaded.
		lvjingEntity.lvjing_img_path = ImageUtils.createFilterImage(finalPath, "hers/lvjing", true, "YT");
		ArrayList<LvjingImageEntity> data = new ArrayList<LvjingImageEntity>();
		data.add(lvjingEntity);
		mLvJingFragment.setImages(data, 0, 1, mContentHeight);
		// One second later, message 1 hides the overlay, re-enables the finish button and shows
		// the share footer.
		mComposeHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onEntityLoaded(TakephotoEntity result) {
		// A null result changes nothing, so the loading page stays up.
		if (result != null) {
			mObj = result;
			mContentHeight = 80;
			if (mObj != null) {
				mHuodongEntity = mObj.dressingActivity;
				if (mHuodongEntity != null) {
					mActivityLayout.setVisibility(View.VISIBLE);
					mContentHeight += 110;
					// The campaign entity carries the try-on id, which the upload and the result
					// page later use.
					mHuodongEntity.dre_id = mObj.id;
					if (!TextUtils.isEmpty(mHuodongEntity.title)) {
						mActivityTitle.setText(mHuodongEntity.title);
					}
					if (!TextUtils.isEmpty(mHuodongEntity.description)) {
						// Literal backslash-n sequences in the description become real line
						// breaks.
						mActivityDesc.setText(mHuodongEntity.description.replace("\\n", "\n"));
					}
				} else {
					mActivityLayout.setVisibility(View.GONE);
				}
				if (mObj.typeId == -1) {
					mLookDetailTv.setVisibility(View.VISIBLE);
					mContentHeight += 40;
				} else {
					mLookDetailTv.setVisibility(View.GONE);
				}
				mSrcImageHandler = new SrcImageHandler(this);
				// The three kinds of download run in parallel. Each handler sets its own ready
				// flag and calls checkAllLoaded.
				NetClient.getInstance().download(mObj.srcImgUrl, mSrcImageHandler);
				// Only the first model and its scene list are used.
				if (mObj.modelList != null && mObj.modelList.size() > 0 && mObj.modelList.get(0) != null) {
					mModelImageHandler = new ModelImageHandler(this);
					NetClient.getInstance().download(mObj.modelList.get(0).modelImgUrl, mModelImageHandler);
					mList = mObj.modelList.get(0).bgList;
					if (mList != null) {
						mBgCount = mList.size();
						// Six position slots per scene, filled by onComposeDone; three scenes give
						// 18.
						mDetectPos = new int[mBgCount * 6];
						for (int i = 0; i < mBgCount; i++) {
							mBgImageHandler = new BgImageHandler(this);
							NetClient.getInstance().download(mList.get(i).bgImgUrl, mBgImageHandler);
						}
					}
				}
			}
		}
	}

	@Override
	public void onUploadSuccess(HuodongResultEntity result) {
		mUploadProgressBar.setProgress(mUploadProgressBar.getMax());
		// Records the upload-success event before acting on the result.
		EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "upload_" + mObj.menuId + "_" + mObj.id + "_success_null_" + mPhotoType, mActionFrom);
		if (result != null) {
			// The server result and the try-on id travel inside the campaign entity, which is
			// passed to WebViewActivity under webview-intent.
			mHuodongEntity.huodongResultEntity = result;
			mHuodongEntity.id = mObj.id;
			Intent intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("webview-intent", mHuodongEntity);
			boolean isWebViewAboveKitkat = false;
			// On KitKat and later the page opens one second later through ComposeHandler message
			// 7; earlier versions open it at once.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				isWebViewAboveKitkat = true;
			}
			mUploadAllLayout.setVisibility(View.GONE);
			if (!isWebViewAboveKitkat) {
				startActivity(intent);
			} else {
				// 延迟打开活动页.
				Message message = new Message();
				message.obj = intent;
				message.what = 7;
				mComposeHandler.sendMessageDelayed(message, 1000);
			}
		}
	}

	@Override
	public void onRequestError(com.android.volley.VolleyError msg) {
		// Any error reported here shows the load-fail page.
		showFailLayout();
	}

	/** 处理拍照得到的数据. */
	public void processCapturedBytes(byte[] capturedBytes) {
		android.graphics.Bitmap preStyleBitmap = null, tempBitmap = null, resizeBitmap = null;
		// Returns without setting mAdjustBitmap, which is null when the call comes from
		// CameraPictureCallback, so the camera goes back to preview.
		if (capturedBytes == null || mCurrentBg == null) {
			return;
		}
		// Height-to-width ratio of the current scene. A 360x480 scene gives 1.333, so every output
		// below keeps width * 1.333 rows.
		mRate = mCurrentBg.bgImgHeight / mCurrentBg.bgImgWidth;
		LogUtils.debug("====", "mrate " + mRate);
		if (capturedBytes != null) {
			preStyleBitmap = BitmapFactory.decodeByteArray(capturedBytes, 0, capturedBytes.length);
		}
		if (preStyleBitmap != null) {
			LogUtils.debug("DressingTakePhotoActivity", "原始图" + preStyleBitmap.getWidth() + "---" + preStyleBitmap.getHeight());
			// A 320x240 frame whose sides match neither screen side is rejected with the
			// camera-error toast.
			if (preStyleBitmap.getWidth() == 320 && preStyleBitmap.getHeight() == 240) {
				if (preStyleBitmap.getWidth() != (int) DensityUtils.getScreenWidth() && preStyleBitmap.getHeight() != (int) DensityUtils.getScreenHeight()) {
					ToastUtils2.showCameraError(DressingTakePhotoActivity.this);
					return;
				}
			}
			// Portrait frames need no rotation. Back-camera frames are cropped from the top to the
			// scene ratio; front-camera frames go through flipBitmap(..., 0) first.
			if (preStyleBitmap.getWidth() < preStyleBitmap.getHeight()) {
				// 后置
				if (mCameraFacing == 2) {
					resizeBitmap = android.graphics.Bitmap.createBitmap(preStyleBitmap, 0, 0, preStyleBitmap.getWidth(), (int) (preStyleBitmap.getWidth() * mRate));
					ImageUtils.recycle(preStyleBitmap);
				} else {
					tempBitmap = ImageUtils.flipBitmap(preStyleBitmap, 0);
					ImageUtils.recycle(preStyleBitmap);
					resizeBitmap = android.graphics.Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), (int) (tempBitmap.getWidth() * mRate));
					ImageUtils.recycle(tempBitmap);
				}
				// Scaled to screen width at the scene ratio, which is the size the touch view
				// works in: 1080x1440 for ratio 1.333.
				mAdjustBitmap = ImageUtils.scaleBitmap(resizeBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * mRate), true);
				mTouchImgView.setImage(mAdjustBitmap, this);
				return;
			}
			// Landscape frames are rotated by the lens orientation recorded in openCamera before
			// cropping. A 1280x720 back-camera frame rotated by 90 becomes 720x1280 and is cropped
			// to 720x960.
			if (mCameraFacing == 2) {
				tempBitmap = ImageUtils.rotateBitmap(preStyleBitmap, mPreviewRotationFacingBack);
				ImageUtils.recycle(preStyleBitmap);
				if (tempBitmap != null) {
					resizeBitmap = android.graphics.Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), (int) (tempBitmap.getWidth() * mRate));
				}
				ImageUtils.recycle(tempBitmap);
				preStyleBitmap = resizeBitmap;
			} else {
				// The sign of the front-lens rotation follows DensityUtils.isRotateClockwise.
				if (DensityUtils.isRotateClockwise()) {
					tempBitmap = ImageUtils.rotateBitmap(preStyleBitmap, mPreviewRotationFacingFront);
				} else {
					tempBitmap = ImageUtils.rotateBitmap(preStyleBitmap, -mPreviewRotationFacingFront);
				}
				ImageUtils.recycle(preStyleBitmap);
				preStyleBitmap = null;
				if (tempBitmap != null) {
					// When the rotated frame is too short for the scene ratio, the whole frame
					// minus its last row is kept instead.
					if ((int) (tempBitmap.getWidth() * mRate) <= tempBitmap.getHeight()) {
						try {
							resizeBitmap = android.graphics.Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), (int) (tempBitmap.getWidth() * mRate));
						} catch (Exception ex) {
							resizeBitmap = tempBitmap;
						}
					} else {
						resizeBitmap = android.graphics.Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight() - 1);
					}
					ImageUtils.recycle(tempBitmap);
					// As in the portrait branch, front-camera output goes through flipBitmap, here
					// after cropping.
					preStyleBitmap = ImageUtils.flipBitmap(resizeBitmap, 0);
					ImageUtils.recycle(resizeBitmap);
				}
			}
			// Both landscape branches end here, with preStyleBitmap holding the cropped, oriented
			// frame.
			mAdjustBitmap = ImageUtils.scaleBitmap(preStyleBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * mRate), true);
			mTouchImgView.setImage(mAdjustBitmap, this);
			LogUtils.debug("-------------------------------------", "" + mAdjustBitmap.getWidth() + "--" + mAdjustBitmap.getHeight());
		}
	}

	@Override
	protected void initLayoutFlags() {
		// Binds the views of every page and attaches most click listeners; initData attaches the
		// rest.
		mLvJingFragment = (LvJingFragment) getSupportFragmentManager().findFragmentById(R.id.lvjing_fragment);
		mHechengText = (TextView) findViewById(R.id.hechengprogressbar);
		mHechengLayout = (LinearLayout) findViewById(R.id.hechengloading);
		mLoadingText = (TextView) findViewById(R.id.loading_progress_txt);
		mLoadingText.setText("努力加载中...");
		mLayoutLoading = (RelativeLayout) findViewById(R.id.layout_common_loaing);
		mLayoutLoadfail = (RelativeLayout) findViewById(R.id.layout_fail);
		mLoadingRetry = (RelativeLayout) findViewById(R.id.layout_fail_reload);
		mLoadingRetry.setOnClickListener(this);
		mLoadReturn = (ImageView) findViewById(R.id.btn_loadfail_actionbar_back);
		mLoadReturn.setOnClickListener(this);
		mMainUILayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui);
		mTakePhotoPreviewLayout = (FrameLayout) mMainUILayout.findViewById(R.id.layout_camera_preview);
		mMainUILayout.setVisibility(View.GONE);
		mSurfaceView = (MySurfaceView) findViewById(R.id.surfaceview);
		mTakePhotoLayout = (RelativeLayout) findViewById(R.id.layout_all_take);

		mTakePhotoTipLayout = (RelativeLayout) findViewById(R.id.layout_take_tip_all);
		mTakePhotoTipLayout.setOnClickListener(this);
		mTakePhotoTipChB = (RadioButton) findViewById(R.id.rap_takephoto_showtip);

		mFlashTextView = (TextView) findViewById(R.id.camera_falsh_text);
		mCameraTakeBtn = (ImageView) findViewById(R.id.camera_take);
		audioSwitchBtn = (ImageView) findViewById(R.id.audio_switch);
		updateAudioIcon();

		mDressImageView = (ImageView) findViewById(R.id.img_demo);
		mFlashLayout = (LinearLayout) findViewById(R.id.camera_flash);
		mTakeActionbarBackIv = (ImageView) findViewById(R.id.btn_take_actionbar_back);
		mCameraChangeBtn = (ImageView) findViewById(R.id.camera_change);

		mBgImgLoading = (SimpleDraweeView) findViewById(R.id.img_backgroud);

		mShowTipLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_showtip);
		mBottomBackgrond = (RelativeLayout) findViewById(R.id.layout_takephoto_bottom_bg);
		mTitleBarLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_actiobar);
		mIntrodutionText = (TextView) findViewById(R.id.btn_takephoto_xinshouzhinan);
		mIntrodutionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAdjstLayout = (RelativeLayout) findViewById(R.id.layout_all_adjust);
		mFrameLayout = (RelativeLayout) findViewById(R.id.kuang);
		mZhichiLayout = (RelativeLayout) findViewById(R.id.layout_shuangzhicaozuotishi);
		mZhichiLayout.setOnClickListener(this);
		mTouchImgView = (TouchImageView) findViewById(R.id.touchimgview);
		mTouchImgviewAnim = (ImageView) findViewById(R.id.touchimgview_anim);
		findViewById(R.id.abulm_back_to_takephoto).setOnClickListener(this);
		mAdjstFinishBtn = (ImageView) findViewById(R.id.camera_adjust_hecheng_finish);
		mFinishBtnHalf = (ImageView) findViewById(R.id.camera_adjust_hecheng_half);
		mAdjstFinishBtn.setOnClickListener(this);
		mFinishBtnHalf.setOnClickListener(this);
		findViewById(R.id.layout_takephoto_adjust_showtip).setOnClickListener(this);
		mSelectLayout = (RelativeLayout) findViewById(R.id.layout_choose_all);
		mChooseTakeLayout = (LinearLayout) findViewById(R.id.btn_choose_take);
		mChooseAlbumLayout = (LinearLayout) findViewById(R.id.btn_choose_ablumb);
		mActionbarBackIv = (ImageView) findViewById(R.id.btn_choose_actionbar_back);
		mWhipeBg = (ImageView) findViewById(R.id.img_choose_bg_white);
		mChooseTakeLayout.setOnClickListener(this);
		mChooseAlbumLayout.setOnClickListener(this);
		mActionbarBackIv.setOnClickListener(this);
		mWhipeBg.setOnClickListener(this);

		mResultLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui_result);
		mResultActionBar = (RelativeLayout) findViewById(R.id.showresult_actionbar);
		mShowResultImageView = (SimpleDraweeView) findViewById(R.id.img_result);
		mShowResultAnimImageView = (ImageView) findViewById(R.id.img_result_anim);
		mResultBackButton = (ImageView) findViewById(R.id.camera_back_result);
		mFooterLayout = (RelativeLayout) findViewById(R.id.layout_bottom_takephoto);
		mFooterShareLayout = (RelativeLayout) findViewById(R.id.layout_bottom_share);
		mShareImageView = (ImageView) findViewById(R.id.camera_share_share);
		mShareSave = (ImageView) findViewById(R.id.camera_share_save);

		mLookDetailTv = (TextView) findViewById(R.id.tv_takephoto_lookdetail);
		mFinishBtn = (ImageView) findViewById(R.id.tv_takephoto_finish);
		mAnimImage = (SimpleDraweeView) findViewById(R.id.img_anim);
		// The frame-animation drawable becomes the background of the result animation view.
		mLoadingDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_takephoto);
		mShowResultAnimImageView.setBackgroundDrawable(mLoadingDrawable);
		// Plays one stream at a time on the system stream. Sound key 1 is played by
		// ShutterSoundCallback and key 2 by ZoomOutListener.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 3);
		mSoundMap = new HashMap<Integer, Integer>();
		mSoundMap.put(1, mSoundPool.load(this, R.raw.sound_takephoto, 1));
		mSoundMap.put(2, mSoundPool.load(this, R.raw.sound_takephoto_anim, 1));
		mUploadingLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_uploading);
		mUploadFailLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_fail);
		mActivityTitle = (TextView) findViewById(R.id.tv_huodong_title);
		mUpLoadFailCancel = (Button) findViewById(R.id.btn_shiyihuodong_fail_quxiao);
		mCancelUploadBtn = (Button) findViewById(R.id.btn_shiyihuodong_quxiaoupload);
		mUploadRetryBtn = (Button) findViewById(R.id.btn_shiyihuodong_fail_tryagain);
		mCancelUploadBtn.setOnClickListener(this);
		mUploadRetryBtn.setOnClickListener(this);
		mUpLoadFailCancel.setOnClickListener(this);
		mActivityDesc = (TextView) findViewById(R.id.tv_huodong_description);
		mActivityLayout = (RelativeLayout) findViewById(R.id.layout_addhuodong);
		mUploadAllLayout = (RelativeLayout) findViewById(R.id.layout_upload_all);
		mUploadProgressBar = (NumberProgressBar) findViewById(R.id.uploadbar);
		// Tapping the campaign panel starts an upload of the filtered result.
		mActivityLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Attaches listeners for the take-photo, result and share controls; every one of them goes
		// to onClick.
		mTakePhotoTipChB.setOnClickListener(this);
		mCameraTakeBtn.setOnClickListener(this);
		audioSwitchBtn.setOnClickListener(this);
		mFlashLayout.setOnClickListener(this);
		mCameraChangeBtn.setOnClickListener(this);
		mTakeActionbarBackIv.setOnClickListener(this);
		mShareImageView.setOnClickListener(this);
		mShareSave.setOnClickListener(this);
		mResultBackButton.setOnClickListener(this);
		mLookDetailTv.setOnClickListener(this);
		mFinishBtn.setOnClickListener(this);
		mIntrodutionText.setOnClickListener(this);
		mShowTipLayout.setOnClickListener(this);
		mBottomBackgrond.setOnClickListener(this);
	}

	/** 打开摄像头, type: -1 自动(优先前置), 1 前置, 2 后置. */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Camera openCamera(int type) {
		// Scans every lens and records the last front and back index with their display
		// orientations, even though only one lens is opened. If the scan fails, both indexes stay
		// at -1.
		Camera camera = null;
		int cameraBackIndex = -1, cameraFrontIndex = -1;
		try {
			int cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int index = 0;
			while (index < cameraCount) {
				Camera.getCameraInfo(index, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraFrontIndex = index;
					mPreviewRotationFacingFront = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, DressingTakePhotoActivity.this, cameraInfo);
					LogUtils.debug("-------------angel front ", "" + mPreviewRotationFacingFront);
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraBackIndex = index;
					mPreviewRotationFacingBack = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, DressingTakePhotoActivity.this, cameraInfo);
					LogUtils.debug("-------------angel back ", "" + mPreviewRotationFacingBack);
				}
				index++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A front-lens request on a device without one falls back to the back lens, with a toast.
		if (type == 1 && cameraFrontIndex == -1) {
			ToastUtils.show(DailyNew.appContext, "未检测到前置摄像头...");
			type = 2;
		}

		// The automatic choice prefers the front lens. With no lens at all, only a toast is shown
		// and null is returned.
		if (type == -1) {
			if (cameraFrontIndex != -1) {
				mCameraFacing = 1;
				// The front lens gets no flash panel, so the panel is hidden and its label reset
				// to OFF.
				mFlashTextView.setText("OFF");
				mFlashLayout.setVisibility(View.GONE);
				try {
					camera = Camera.open(cameraFrontIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(DressingTakePhotoActivity.this);
				}
			} else if (cameraBackIndex != -1) {
				mCameraFacing = 2;
				mFlashLayout.setVisibility(View.VISIBLE);
				try {
					camera = Camera.open(cameraBackIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(DressingTakePhotoActivity.this);
				}
			} else {
				ToastUtils.show(DailyNew.appContext, "您的手机真的有摄像头吗？");
			}
		} else {
			// Explicit requests also set the preview angle on the surface view. An open failure
			// shows the camera-error toast and leaves null to return.
			if (type == 1 && cameraFrontIndex != -1) {
				mCameraFacing = 1;
				mFlashTextView.setText("OFF");
				mFlashLayout.setVisibility(View.GONE);
				try {
					camera = Camera.open(cameraFrontIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(DressingTakePhotoActivity.this);
				}
				if (mSurfaceView != null) {
					mSurfaceView.setAngel(mPreviewRotationFacingFront);
				}
			} else if (type == 2 && cameraBackIndex != -1) {
				mCameraFacing = 2;
				mFlashLayout.setVisibility(View.VISIBLE);
				try {
					camera = Camera.open(cameraBackIndex);
				} catch (Exception ex) {
					ex.printStackTrace();
					ToastUtils2.showCameraError(DressingTakePhotoActivity.this);
				}
				if (mSurfaceView != null) {
					mSurfaceView.setAngel(mPreviewRotationFacingBack);
				}
			}
		}
		return camera;
	}

	/** 关闭相机. */
	public void releaseCamera() {
		// The shutter is re-enabled here, so a reopened camera always starts with a usable button.
		mCameraTakeBtn.setEnabled(true);
		if (mCamera != null) {
			try {
				mCamera.setPreviewCallback(null);
				// The surface view is removed as a holder callback before the preview stops. Any
				// exception makes the method return, leaving mCamera as it was.
				mSurfaceView.getHolder().removeCallback(mSurfaceView);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				mSurfaceView.setCamera(mCamera);
			} catch (Exception ex) {
				return;
			}
		}
	}

	/** 选择该模式. */
	public void setDisplayMode(int displayMode) {
		// Each call first hides every page and tip and shows the camera surface; then each mode
		// shows only its own layers, so pages never stack.
		mDisplayMode = displayMode;
		mAnimImage.setVisibility(View.GONE);
		mTouchImgView.setVisibility(View.GONE);
		mSurfaceView.setVisibility(View.VISIBLE);
		hideTips();
		mLastPage = false;
		mMainUILayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.GONE);
		mSelectLayout.setVisibility(View.GONE);
		mTakePhotoLayout.setVisibility(View.GONE);
		mAdjstLayout.setVisibility(View.GONE);
		mWhipeBg.setVisibility(View.GONE);
		mResultActionBar.setVisibility(View.GONE);
		switch (mDisplayMode) {
		case MODE_CHOOSE_PHOTO:
			mMainUILayout.setVisibility(View.VISIBLE);
			mSelectLayout.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			mWhipeBg.setVisibility(View.VISIBLE);
			releaseCamera();
			break;
		case MODE_TAKE_PHOTO:
			mMainUILayout.setVisibility(View.VISIBLE);
			mTakePhotoLayout.setVisibility(View.VISIBLE);
			// Reset to -1 so openCamera picks a lens again, front first.
			mCameraFacing = -1;
			startPreview();
			break;
		case MODE_ADJUST_FACE:
			// The two-finger tip opens by itself at most three times, counted in a preference, and
			// only when moving forward.
			int showTipsCount = PrefUtil.get("key_shiyi_takephoto_times", 0).intValue();
			if (showTipsCount < 3 && mForward) {
				mZhichiLayout.setVisibility(View.VISIBLE);
				PrefUtil.put("key_shiyi_takephoto_times", Integer.valueOf(showTipsCount + 1));
			}
			mMainUILayout.setVisibility(View.VISIBLE);
			mAdjstLayout.setVisibility(View.VISIBLE);
			// Scenes before the last show the half button, which composes and advances; the last
			// scene shows the finish button, which also merges.
			if (mCurrentIndex < mBgCount - 1) {
				mFinishBtnHalf.setVisibility(View.VISIBLE);
				mAdjstFinishBtn.setVisibility(View.GONE);
			} else {
				mAdjstFinishBtn.setVisibility(View.VISIBLE);
				mFinishBtnHalf.setVisibility(View.GONE);
			}
			// The camera stays released while adjusting; it reopens only through MODE_TAKE_PHOTO.
			releaseCamera();
			mTouchImgView.setVisibility(View.VISIBLE);
			mSurfaceView.setVisibility(View.GONE);
			break;
		// Mode 3 advances after a zoom-out or steps back after a back press, with the result page
		// shown behind.
		case 3:
			if (mForward) {
				// Forward: the next scene loads, which rebuilds the zooms and starts the flow
				// again. On the last scene the result bar shows instead and mLastPage is set.
				if (mCurrentIndex < mBgCount - 1) {
					mCurrentIndex++;
					loadCurrentBg();
					mLastPage = false;
				} else {
					mResultActionBar.setVisibility(View.VISIBLE);
					mLastPage = true;
				}
			} else {
				// Backward: the previous scene loads. Its opening frame is the last saved result,
				// which onAnimImageLoaded then drops.
				mCurrentIndex--;
				if (mCurrentIndex == mBgCount - 1) {
					mResultActionBar.setVisibility(View.VISIBLE);
				}
				loadCurrentBg();
				mLastPage = false;
			}
			mResultLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/** 检测选中图片的人脸, 并把人脸移动到场景中的位置. */
	public void fitFace(String recentPhotoPath) {
		// Needs the entity and a decoded photo; mCurrentBg must also be set.
		if (mObj == null || mAdjustBitmap == null) {
			return;
		}
		int[] detectPos = new int[6];
		int size[] = new int[4];
		String absoluteLibPath = getApplicationContext().getFilesDir().getAbsolutePath();
		// The file's stored rotation is applied to the working bitmap first.
		int degree = ImageUtils.readPictureDegree(recentPhotoPath);
		float show_width = DensityUtils.getScreenWidth();
		// Scene size on screen: a 360x480 scene on a 1080-wide screen is 1080x1440.
		float show_height = (DensityUtils.getScreenWidth() * mCurrentBg.bgImgHeight) / mCurrentBg.bgImgWidth;
		if (degree != 0) {
			mAdjustBitmap = ImageUtils.rotateBitmap(mAdjustBitmap, degree);
		}
		// user_photo_rate is working width over scene width. The photo is shrunk by it for
		// detection, so a 1080-wide photo in a 360-wide scene is detected at 360 wide, and the
		// detected points are multiplied by 3.
		float user_photo_rate = mAdjustBitmap.getWidth() / mCurrentBg.bgImgWidth;
		LogUtils.debug("----", "" + user_photo_rate);
		android.graphics.Bitmap user_bmp = ImageUtils.scaleBitmap(mAdjustBitmap, (int) (mAdjustBitmap.getWidth() / user_photo_rate), (int) (mAdjustBitmap.getHeight() / user_photo_rate), false);
		String user_photo_path = ImageUtils.saveBitmap(user_bmp, "", "hers/takephoto", false, 0);
		ImageUtils.recycle(user_bmp);
		// The native detector reads the saved file and the library path under the app files
		// folder, then fills the six detectPos slots and the four size slots.
		boolean facedetect = mMyJniobj.detectFace(user_photo_path, absoluteLibPath, detectPos, size);
		LogUtils.debug("face detect ", "" + facedetect);
		// If no face is found, the photo is shown unmoved for manual adjustment.
		if (!facedetect) {
			mTouchImgView.setImage(mAdjustBitmap, this);
			return;
		}
		LogUtils.debug("DressingTakePhotoActivity", detectPos[0] + "-----" + detectPos[1] + "-----" + detectPos[2] + "-----" + detectPos[3] + "-----" + detectPos[4] + "-----" + detectPos[5]);
		LogUtils.debug("DressingTakePhotoActivity", size[0] + "-----" + size[1] + "-----" + size[2] + "-----" + size[3] + "-----");
		LogUtils.debug("choose bitmap  ", "" + mAdjustBitmap.getWidth() + "--------" + mAdjustBitmap.getHeight());
		// Target point: the scene's first eye, in screen pixels.
		float ratex = mCurrentBg.eye1Left * show_width / mCurrentBg.bgImgWidth;
		float ratey = mCurrentBg.eye1Top * show_height / mCurrentBg.bgImgHeight;
		LogUtils.debug("ey1  x:y ", ratex + "----------" + ratey);
		// nm scales the detected eye distance to the scene's. Scene eyes at 120 and 200 in a
		// 360-wide scene on a 1080 screen give ex -240; detected eyes at 50 and 90 give fx -120;
		// so nm is 2.
		float ex = (mCurrentBg.eye1Left - mCurrentBg.eye2Left) * (show_width / mCurrentBg.bgImgWidth);
		float fx = (detectPos[0] - detectPos[2]) * user_photo_rate;
		float nm = ex / fx;
		// Translation that puts the detected first eye on the target with pivot 0: ratex 360 minus
		// 50*3*2 = 300 gives movex 60.
		float movex = (ratex - detectPos[0] * user_photo_rate * nm);
		float movey = (ratey - detectPos[1] * user_photo_rate * nm);
		LogUtils.debug("movex,y ", movex + "-------" + movey + "----" + nm);
		// The touch view takes the final transform but stays hidden. An ImageView copy animates
		// there from identity over 1.2 seconds, then FitFaceAnimListener swaps the two views.
		mTouchImgView.setImageWithTransform(mAdjustBitmap, movex, movey, nm, nm, this);
		mTouchImgView.setVisibility(View.GONE);
		mTouchImgviewAnim.getLayoutParams().width = mAdjustBitmap.getWidth();
		mTouchImgviewAnim.getLayoutParams().height = mAdjustBitmap.getHeight();
		mTouchImgviewAnim.setImageBitmap(mAdjustBitmap);
		mTouchImgviewAnim.setVisibility(View.VISIBLE);
		AnimatorSet fitFaceAnimSet = new AnimatorSet();
		fitFaceAnimSet.playTogether(ObjectAnimator.ofFloat(mTouchImgviewAnim, "scaleX", new float[] { nm }), ObjectAnimator.ofFloat(mTouchImgviewAnim, "scaleY", new float[] { nm }), ObjectAnimator.ofFloat(mTouchImgviewAnim, "translationX", new float[] { movex }), ObjectAnimator.ofFloat(mTouchImgviewAnim, "translationY", new float[] { movey }),
				ObjectAnimator.ofFloat(mTouchImgviewAnim, "pivotX", new float[] { 0 }), ObjectAnimator.ofFloat(mTouchImgviewAnim, "pivotY", new float[] { 0 }));
		fitFaceAnimSet.addListener(new FitFaceAnimListener(this));
		fitFaceAnimSet.setDuration(1200);
		fitFaceAnimSet.start();
	}

	/** 打开摄像头并开始预览. */
	public void startPreview() {
		// With mCameraFacing at -1, openCamera picks a lens and updates the field. The surface
		// then gets the rotation of the lens that is actually open.
		mCamera = openCamera(mCameraFacing);
		if (mCameraFacing == 1) {
			mSurfaceView.setCamera(mCamera, mPreviewRotationFacingFront);
			return;
		}
		mSurfaceView.setCamera(mCamera, mPreviewRotationFacingBack);
	}

	@Override
	public void onUploadFailure(String errorString) {
		LogUtils.debug("onFailure", "" + errorString);
		EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "upload_" + mObj.menuId + "_" + mObj.id + "_fail_null_" + mPhotoType, mActionFrom);
		// Shows the retry panel and resets the bar; retry asks the filter fragment for the picture
		// again.
		mUploadFailLayout.setVisibility(View.VISIBLE);
		mUploadProgressBar.setProgress(0);
		mUploadingLayout.setVisibility(View.GONE);
	}

	/** 隐藏帮助信息. */
	public void hideTips() {
		mTakePhotoTipLayout.setVisibility(View.GONE);
		mZhichiLayout.setVisibility(View.GONE);
		mTakePhotoTipChB.setChecked(false);
	}

	/** 传递分享参数. */
	public void applyShareInfo() {
		// Copies the share channel, photo source and entry module into the entity that ShareHelper
		// receives.
		mObj.mShareType = mType;
		mObj.mPhotoType = mPhotoType;
		mObj.actionFrom = mActionFrom;
	}

	/** 显示 anim开始帘幕. */
	public void loadAnimStartFrame() {
		// Hides the pages so only the zoom picture shows while its frame loads.
		mAnimImage.setVisibility(View.VISIBLE);
		mMainUILayout.setVisibility(View.GONE);
		mResultLayout.setVisibility(View.GONE);
		// Forward: the first scene zooms into the downloaded source picture, and later scenes into
		// the previous scene's result. Backward: it zooms into the last saved result, which is
		// removed once it has loaded.
		if (mForward) {
			// 第一页.
			if (mCurrentIndex == 0) {
				loadBigAnimImage(mObj.srcImgUrl, mAnimImage);
			} else {
				loadBigAnimImage("file://" + mResultList.get(mCurrentIndex - 1), mAnimImage);
			}
		} else {
			loadBigAnimImage("file://" + mResultList.get(mResultList.size() - 1), mAnimImage);
		}
	}

	/** 显示 anim 结束帘幕. */
	public void loadAnimEndFrame() {
		// Forward zooms out of the result just composed for this scene; backward uses the previous
		// scene's result.
		if (mForward) {
			loadSmallAnimImage("file://" + mResultList.get(mCurrentIndex), mAnimImage);
		} else {
			loadSmallAnimImage("file://" + mResultList.get(mCurrentIndex - 1), mAnimImage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_IMAGE brings a content Uri that is resolved to a file path. REQUEST_CHOOSE
		// returns result code 200 and a path list under loadimagepath, of which only the first
		// entry is used.
		if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE) {
			try {
				// The touch view drops the old bitmap before it is recycled.
				mTouchImgView.setImageBitmap(null);
				ImageUtils.recycle(mAdjustBitmap);
				if (mObj != null) {
					EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "file_" + mObj.menuId + "_" + mObj.id, mActionFrom);
				}
				Uri uri = data.getData();
				LogUtils.debug("----abulm", "" + uri.toString());
				mRecentPhotoPath = ImageUtils.getPathFromUri(this, uri);
				LogUtils.debug("-------------", "" + mRecentPhotoPath);
				mAdjustBitmap = ImageUtils.decodeFile(mRecentPhotoPath);
				// The adjust page opens first; fitFace then hides the touch view and animates a
				// copy into place.
				setDisplayMode(MODE_ADJUST_FACE);
				fitFace(mRecentPhotoPath);
			} catch (Exception ex) {
				// Any failure is only logged, and the page stays as it is.
				ex.printStackTrace();
			}
		} else if (resultCode == 200 && requestCode == REQUEST_CHOOSE) {
			try {
				mTouchImgView.setImageBitmap(null);
				ImageUtils.recycle(mAdjustBitmap);
				if (mObj != null) {
					EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "file_" + mObj.menuId + "_" + mObj.id, mActionFrom);
				}
				ArrayList<String> pickedPaths = data.getStringArrayListExtra("loadimagepath");
				mRecentPhotoPath = pickedPaths.get(0);
				LogUtils.debug("-------------", "" + mRecentPhotoPath);
				mAdjustBitmap = ImageUtils.decodeFile(mRecentPhotoPath);
				setDisplayMode(MODE_ADJUST_FACE);
				fitFace(mRecentPhotoPath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/** 点击事件监听. */
	@Override
	public void onClick(View v) {
		// A view tagged with a Dialog closes that dialog before its click case runs.
		Object userTag = v.getTag();
		if (userTag != null && userTag instanceof Dialog) {
			((Dialog) userTag).cancel();
		}
		switch (v.getId()) {
		case R.id.img_backgroud:
			// Tapping the background closes the tips only while the frame view is hidden.
			if (mFrameLayout.getVisibility() == View.GONE) {
				hideTips();
			}
			break;
		case R.id.abulm_back_to_takephoto:
			// Going back from adjusting drops the working photo and returns to the choose page.
			ImageUtils.recycle(mAdjustBitmap);
			setDisplayMode(MODE_CHOOSE_PHOTO);
			break;
		case R.id.layout_takephoto_adjust_showtip:
			if (mZhichiLayout.getVisibility() == View.VISIBLE) {
				mZhichiLayout.setVisibility(View.GONE);
			} else {
				// Opening the tip records a tips event; closing it does not.
				EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "tips_" + mObj.menuId + "_" + mObj.id, mActionFrom);
				mZhichiLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.camera_adjust_hecheng_finish:
			// Stays disabled until ComposeHandler message 1 or a compose failure, so a second tap
			// cannot start another compose.
			mAdjstFinishBtn.setEnabled(false);
			if (mHechengLayout != null) {
				mHechengLayout.setVisibility(View.VISIBLE);
				mHechengText.setText(getResources().getString(R.string.hechenging));
			}
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "deal_" + mObj.menuId + "_" + mObj.id + "_null_null_" + mPhotoType, mActionFrom);
			hideTips();
			// The clip is the adjusted image taken from the touch view. Composing runs off the UI
			// thread and reports through onComposeDone.
			android.graphics.Bitmap zoomInBitmap = mTouchImgView.getClipBitmap();
			if (zoomInBitmap != null) {
				new Thread(new ComposeRunnable(zoomInBitmap, 0)).start();
			}
			break;
		case R.id.camera_adjust_hecheng_half:
			try {
				// Ignored while a compose is running; message 0 or a compose failure enables the
				// button again.
				if (!mFinishBtnHalf.isEnabled()) {
					return;
				}
				mFinishBtnHalf.setEnabled(false);
				if (mHechengLayout != null) {
					mHechengLayout.setVisibility(View.VISIBLE);
					mHechengText.setText("");
				}
				hideTips();
				android.graphics.Bitmap zoomInBitmap2 = mTouchImgView.getClipBitmap();
				if (zoomInBitmap2 != null) {
					new Thread(new ComposeRunnable(zoomInBitmap2, 0)).start();
				} else {
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.audio_switch:
			// Flips the stored sound preference, which counts as on by default.
			boolean currAudioSwitch = !PrefUtil.get("audioswitch", true).booleanValue();
			PrefUtil.put("audioswitch", Boolean.valueOf(currAudioSwitch));
			updateAudioIcon();
			break;
		case R.id.layout_shuangzhicaozuotishi:
			hideTips();
			break;
		case R.id.btn_choose_actionbar_back:
			// 第一个场景直接退出, 否则回到上一个场景.
			if (mCurrentIndex == 0) {
				finish();
			} else {
				// With mForward false, message 0 runs setDisplayMode(3), which loads the previous
				// scene.
				mForward = false;
				mComposeHandler.sendEmptyMessage(0);
			}
			break;
		case R.id.btn_choose_take:
			// mPhotoType tags later events as photo or file.
			mPhotoType = "photo";
			setDisplayMode(MODE_TAKE_PHOTO);
			break;
		case R.id.btn_choose_ablumb:
			mPhotoType = "file";
			Intent choosephotoIntent = new Intent(this, SelectPhotoActivity.class);
			choosephotoIntent.putExtra("issns", false);
			// A single pick; the result comes back as REQUEST_CHOOSE.
			choosephotoIntent.putExtra("maxCount", 1);
			startActivityForResult(choosephotoIntent, REQUEST_CHOOSE);
			break;
		case R.id.btn_take_actionbar_back:
			setDisplayMode(MODE_CHOOSE_PHOTO);
			break;
		case R.id.camera_flash:
			hideTips();
			if (mCamera == null) {
				return;
			}
			// The front lens has no flash. On the back lens the mode toggles between OFF and
			// TORCH, a continuous light, and a null mode is written back unchanged.
			if (mCameraFacing == 1) {
				Toast toast = Toast.makeText(getApplicationContext(), "前置摄像头不支持闪光灯", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Camera.Parameters parameters = mCamera.getParameters();
				String flashMode = parameters.getFlashMode();
				LogUtils.debug("DressingTakePhotoActivity", flashMode + "---now modl");
				if (flashMode != null) {
					if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mFlashTextView.setText("ON");
					} else {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mFlashTextView.setText("OFF");
					}
				}
				LogUtils.debug("DressingTakePhotoActivity", parameters.getFlashMode() + "---change modl");
				mCamera.setParameters(parameters);
			}
			break;
		case R.id.camera_change:
			hideTips();
			// Hides the tips and swaps lenses; IO errors are only logged.
			try {
				switchCamera();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.layout_takephoto_showtip:
			// The tip panel and its radio button toggle together; opening the panel records a tips
			// event.
			if (mTakePhotoTipLayout.getVisibility() == View.VISIBLE) {
				mTakePhotoTipChB.setChecked(false);
				mTakePhotoTipLayout.setVisibility(View.GONE);
			} else {
				mTakePhotoTipChB.setChecked(true);
				EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "tips_" + mObj.menuId + "_" + mObj.id, mActionFrom);
				mTakePhotoTipLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.rap_takephoto_showtip:
			if (mTakePhotoTipLayout.getVisibility() == View.VISIBLE) {
				mTakePhotoTipChB.setChecked(false);
				mTakePhotoTipLayout.setVisibility(View.GONE);
			} else {
				mTakePhotoTipChB.setChecked(true);
				mTakePhotoTipLayout.setVisibility(View.VISIBLE);
				if (mObj != null) {
					EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "tips_" + mObj.menuId + "_" + mObj.id, mActionFrom);
				}
			}
			break;
		case R.id.layout_takephoto_bottom_bg:
			hideTips();
			break;
		case R.id.camera_take:
			// The shutter stays disabled until releaseCamera or a failed takePicture
			// re-enables it.
			mCameraTakeBtn.setEnabled(false);
			hideTips();
			if (mCamera != null) {
				try {
					// The shutter callback plays the sound and the picture callback receives the
					// compressed image; no raw callback is given.
					mCamera.takePicture(mShutterCallback, null, mPictureCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DressingTakePhotoActivity.this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
					mCameraTakeBtn.setEnabled(true);
				}
				EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "photo_" + mObj.menuId + "_" + mObj.id, mActionFrom);
			}
			break;
		case R.id.layout_take_tip_all:
			hideTips();
			break;
		case R.id.btn_takephoto_xinshouzhinan:
			hideTips();
			Intent introductionIntent = new Intent();
			introductionIntent.setClass(this, WebViewActivity.class);
			HomeListItemEntity guideItem = new HomeListItemEntity();
			guideItem.typeName = "新手指南";
			guideItem.contentUrl = "http://www.tips.example/jzt/clkd/paizhaojiqiao_";
			guideItem.canShare = 0;
			introductionIntent.putExtra("webview-intent", guideItem);
			startActivity(introductionIntent);
			break;
		case R.id.camera_back_result:
			// Going back from the result page reopens the last scene. Its zoom-in starts from the
			// last result, which is dropped once it has loaded.
			mForward = false;
			loadAnimStartFrame();
			ImageUtils.recycle(mResultBitmap);
			break;
		case R.id.tv_takephoto_finish:
			finish();
			break;
		case R.id.camera_share_share:
			// A non-null mShareEntity marks a share in progress; onResume reads
			// ShareHelper.shareResult and then clears it.
			mShareEntity = new ShareInfoEntity();
			// The reply handlers treat what 0 as success, with a list of filtered images in obj.
			mLvJingFragment.obtainResultImage(mShareHandler);
			break;
		case R.id.camera_share_save:
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "save_" + mObj.menuId + "_" + mObj.id + "_null_null_" + mPhotoType, mActionFrom);
			mLvJingFragment.obtainResultImage(mSaveHandler);
			break;
		case R.id.tv_takephoto_lookdetail:
			// Opens the try-on's item page with its itemId and entry module.
			Intent detailIntent = new Intent();
			detailIntent.setClass(getApplicationContext(), DetailActivity.class);
			detailIntent.putExtra("detail-action-from", mActionFrom.toString());
			detailIntent.putExtra("detail-intent", mObj.itemId);
			startActivity(detailIntent);
			break;
		case R.id.layout_addhuodong:
			mUploadAllLayout.setVisibility(View.VISIBLE);
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "upload_" + mObj.menuId + "_" + mObj.id + "_click_null_" + mPhotoType, mActionFrom);
			mLvJingFragment.obtainResultImage(mUploadHandler);
			break;
		case R.id.btn_loadfail_actionbar_back:
			finish();
			break;
		case R.id.layout_fail_reload:
			loadDressing();
			break;
		case R.id.btn_shiyihuodong_quxiaoupload:
			// Cancels the network requests tagged with this activity and resets the panels for the
			// next attempt.
			NetClient.cancelRequests(this);
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "upload_" + mObj.menuId + "_" + mObj.id + "_cancel_null_" + mPhotoType, mActionFrom);
			mUploadFailLayout.setVisibility(View.GONE);
			mUploadingLayout.setVisibility(View.VISIBLE);
			mUploadAllLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_shiyihuodong_fail_quxiao:
			mUploadAllLayout.setVisibility(View.GONE);
			mUploadFailLayout.setVisibility(View.GONE);
			mUploadingLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_shiyihuodong_fail_tryagain:
			mUploadFailLayout.setVisibility(View.GONE);
			mUploadingLayout.setVisibility(View.VISIBLE);
			// Asks the filter fragment for the image again, which restarts the upload through
			// mUploadHandler.
			mLvJingFragment.obtainResultImage(mUploadHandler);
			break;
		case R.id.layout_dialog_wxcircle:
			mType = "Circle";
			applyShareInfo();
			// Each channel sets mType, copies the share info into mObj and shares the file picked
			// by ShareImageHandler; the number selects the channel in ShareHelper.
			ShareHelper.share(this, 2, new File(mSharePath), mObj);
			break;
		case R.id.layout_dialog_wxfriend:
			mType = "Friend";
			applyShareInfo();
			ShareHelper.share(this, 1, new File(mSharePath), mObj);
			break;
		case R.id.layout_dialog_qqfriend:
			mType = "QQ";
			applyShareInfo();
			ShareHelper.share(this, 3, new File(mSharePath), mObj);
			break;
		case R.id.layout_dialog_sina:
			// This channel records a click event and shares without calling applyShareInfo.
			mType = "Weibo";
			EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "share_" + mObj.menuId + "_" + mObj.id + "_click_" + mType + "_" + mPhotoType, mActionFrom);
			ShareHelper.share(this, 5, new File(mSharePath), mObj);
			break;
		case R.id.layout_dialog_qqzone:
			mType = "Qzone";
			applyShareInfo();
			ShareHelper.share(this, 4, new File(mSharePath), mObj);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setFooterVisible(false);
		ImageLoader.init();
		// 0 when the intent carries no id.
		mId = getIntent().getLongExtra("dressing_id", 0L);
		LogUtils.debug("DressingTakePhotoActivity", mId + "-------");
		setContentView(R.layout.activity_takephoto);
		// Without storage or a camera, the page closes before loading anything.
		if (!CameraUtils.hasSdCard()) {
			Toast.makeText(getApplicationContext(), "SD存储卡不可用，试衣功能无法使用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!CameraUtils.hasCamera(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "未检测到摄像头，试衣功能无法使用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		loadDressing();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles every bitmap the activity keeps, then deletes hers/takephoto with the scene
		// results and the merged picture; copies saved under hers/save stay.
		ImageUtils.recycle(mOriginPhotoBitmap);
		ImageUtils.recycle(mModelPhotoBitmap);
		ImageUtils.recycle(mResultBitmap);
		ImageUtils.recycle(mShowBgBitmapCache);
		ImageUtils.recycle(mAdjustBitmap);
		ImageUtils.recycle(mTmpBitmap);
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		ImageUtils.deleteDir("hers/takephoto");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is freed whenever the page leaves the foreground; onResume reopens it only in
		// take-photo mode.
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.debug("onResume", "" + ShareHelper.shareResult);
		// Share outcome: 1 is success, -1 is failure, 0 means nothing to report. Both fields are
		// reset so each share is counted once.
		if (mShareEntity != null && ShareHelper.shareResult != 0) {
			if (ShareHelper.shareResult == 1) {
				EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "share_" + mObj.menuId + "_" + mObj.id + "_success_" + mType + "_" + mPhotoType, mActionFrom);
			} else if (ShareHelper.shareResult == -1) {
				EventStats.onEvent("dressing", mObj.menuId, mObj.typeId + "", mObj.id + "", "share_" + mObj.menuId + "_" + mObj.id + "_fail_" + mType + "_" + mPhotoType, mActionFrom);
			}
			mShareEntity = null;
			ShareHelper.shareResult = 0;
		}
		if (mDisplayMode == MODE_TAKE_PHOTO) {
			startPreview();
		}
	}

	/** 动画图片加载完成后开始放大或缩小动画. */
	public void onAnimImageLoaded() {
		// Runs when a zoom frame has finished loading into mAnimImage.
		if (animToLarge) {
			LogUtils.debug("anim view", "AnimImgBigListener");
			mAnimSetBig.start();
			// Once a backward zoom-in starts, the result it shows is dropped, so mResultList again
			// holds one entry per finished scene before the current one.
			if (!mForward) {
				mResultList.remove(mResultList.size() - 1);
				mForward = true;
			}
		} else {
			LogUtils.debug("anim view", "AnimImgSmallListener");
			mAnimImage.setVisibility(View.VISIBLE);
			mResultLayout.setVisibility(View.GONE);
			mMainUILayout.setVisibility(View.GONE);
			mAnimSetSmall.start();
		}
		// The listener is removed from the controller; each new load passes it again.
		com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) mAnimImage.getController();
		if (controller != null) {
			LogUtils.debug("anim view", "remove listener");
			controller.removeControllerListener(this.animEndListener);
		}
	}

	/**
	 * Composes the adjusted clip into the chain of scene results on a worker thread.
	 */
	class ComposeRunnable implements Runnable {
		Bitmap source;
		int mode;

		ComposeRunnable(Bitmap source, int type) {
			this.source = source;
			this.mode = type;
		}

		@Override
		public void run() {
			android.graphics.Bitmap composedBitmap = null;
			// The clip is scaled to the scene's size in template pixels and pasted at the scene's
			// offset: a 1080x1440 clip becomes 360x480.
			android.graphics.Bitmap scaledClip = ImageUtils.scaleBitmap(source, (int) mCurrentBg.bgImgWidth, (int) mCurrentBg.bgImgHeight, true);
			// Scene 0 is pasted onto the template; later scenes are pasted onto the previous
			// scene's saved result, so earlier faces stay.
			if (mCurrentIndex == 0) {
				composedBitmap = CameraUtils.composeBitmap(mModelPhotoBitmap, scaledClip, mCurrentBg.bgImgLeft, mCurrentBg.bgImgTop);
				onComposeDone(composedBitmap, scaledClip);
			} else {
				try {
					android.graphics.Bitmap tmpBmp = ImageUtils.decodeFile(mResultList.get(mCurrentIndex - 1));
					composedBitmap = CameraUtils.composeBitmap(tmpBmp, scaledClip, mCurrentBg.bgImgLeft, mCurrentBg.bgImgTop);
					ImageUtils.recycle(tmpBmp);
					onComposeDone(composedBitmap, scaledClip);
				} catch (Exception ex) {
					// If the previous result cannot be read, the overlay is hidden and both
					// compose buttons are re-enabled on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHechengLayout.setVisibility(View.GONE);
							mFinishBtnHalf.setEnabled(true);
							mAdjstFinishBtn.setEnabled(true);
						}
					});
					return;
				}
			}
		}
	}

	/** 场景图片下载回调. */
	private class BgImageHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {
		public BgImageHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Counts successful scene downloads; the count reaching mBgCount marks the scenes
			// ready.
			if (file != null) {
				try {
					mDownloadImgCount++;
					LogUtils.debug("download img", mBgCount + "---" + mDownloadImgCount);
					if (mDownloadImgCount == mBgCount) {
						bgReady = true;
						LogUtils.debug("download img", "download  all ");
						checkAllLoaded();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				showFailLayout();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			// Any failed scene download shows the fail page.
			showFailLayout();
		}
	}

	/** 模板图片下载回调. */
	private class ModelImageHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

		public ModelImageHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			if (file == null) {
				showFailLayout();
				return;
			}
			try {
				// Keeps the path for the native merge and decodes the template for composing and
				// zooming.
				mModelImageLocalPath = file.getAbsolutePath();
				mModelPhotoBitmap = ImageUtils.decodeFile(mModelImageLocalPath);
				modelReady = true;
				checkAllLoaded();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			showFailLayout();
		}
	}

	/** 原始图片下载回调. */
	private class SrcImageHandler extends com.loopj.android.http.FileAsyncHttpResponseHandler {

		public SrcImageHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			if (file == null) {
				showFailLayout();
				return;
			}
			try {
				// The path feeds the native merge; the decoded picture feeds showPreview's crop
				// and the zoom height.
				mSrcImageLocalPath = file.getAbsolutePath();
				mOriginPhotoBitmap = ImageUtils.decodeFile(mSrcImageLocalPath);
				srcReady = true;
				checkAllLoaded();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			showFailLayout();
		}
	}

	/** Plays the shutter sound when sound is on. */
	static class ShutterSoundCallback implements Camera.ShutterCallback {
		private final DressingTakePhotoActivity activity;

		ShutterSoundCallback(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onShutter() {
			// Plays sound 1 at the shutter moment while the sound preference is on.
			if (PrefUtil.get("audioswitch", true).booleanValue()) {
				activity.mSoundPool.play(activity.mSoundMap.get(1), 1f, 1f, 0, 0, 1f);
			}
		}
	}

	/** The captured frame goes to the adjust page; a frame that could not be used keeps the camera. */
	static class CameraPictureCallback implements Camera.PictureCallback {
		private final DressingTakePhotoActivity activity;

		CameraPictureCallback(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Releases the previous working bitmap before the new frame is decoded.
			activity.mTouchImgView.setImageBitmap(null);
			ImageUtils.recycle(activity.mAdjustBitmap);
			activity.mAdjustBitmap = null;
			activity.processCapturedBytes(data);
			// A null working bitmap means the frame was not used, so the preview restarts and the
			// shutter is enabled again.
			if (activity.mAdjustBitmap != null) {
				activity.setDisplayMode(MODE_ADJUST_FACE);
			} else {
				if (activity.mCamera != null) {
					activity.mCamera.startPreview();
				}
				activity.mCameraTakeBtn.setEnabled(true);
			}
		}
	}

	/** Saves the filtered result as a kept picture. */
	static class SaveImageHandler extends Handler {
		private final Context activity;

		SaveImageHandler(Context activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 means a filtered image is ready; anything else shows the failure toast.
			if (msg.what != 0) {
				Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			String path = ((List<LvjingImageEntity>) msg.obj).get(0).getPreferedPath();
			android.graphics.Bitmap bitmap = ImageUtils.decodeFile(path);
			// Copies the filtered picture to hers/save, a folder onDestroy does not delete.
			String saved = ImageUtils.saveBitmap(bitmap, "", "hers/save", false, 0);
			ImageUtils.recycle(bitmap);
			Toast.makeText(activity, saved != null ? "已保存到 " + saved : "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Opens the share dialog for the filtered result. */
	static class ShareImageHandler extends Handler {
		private final DressingTakePhotoActivity activity;

		ShareImageHandler(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				return;
			}
			// Keeps the path for the share channel cases in onClick.
			activity.mSharePath = ((List<LvjingImageEntity>) msg.obj).get(0).getPreferedPath();
			ToastUtils2.showShareDialog(activity, activity);
		}
	}

	/** Sends the filtered result to the try-on's campaign. */
	static class UploadImageHandler extends Handler {
		private final DressingTakePhotoActivity activity;

		UploadImageHandler(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				activity.onUploadFailure("no picture");
				return;
			}
			String path = ((List<LvjingImageEntity>) msg.obj).get(0).getPreferedPath();
			// Progress and the outcome arrive in updateProgress, onUploadSuccess or
			// onUploadFailure.
			activity.mPresenter.upload(path, activity.mObj.id, activity);
		}
	}

	/** The zoom frame has loaded: its animation can play. */
	static class AnimImageLoadListener implements com.facebook.drawee.controller.ControllerListener<Object> {
		private final DressingTakePhotoActivity activity;

		AnimImageLoadListener(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, android.graphics.drawable.Animatable animatable) {
			// Every zoom-frame load reaches onAnimImageLoaded; a failed load shows the fail page.
			activity.onAnimImageLoaded();
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			activity.showFailLayout();
		}
	}

	/** The scene's background has loaded: the loading page goes away. */
	static class HideLoadingListener implements com.facebook.drawee.controller.ControllerListener<Object> {
		private final DressingTakePhotoActivity activity;

		HideLoadingListener(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFinalImageSet(String id, Object imageInfo, android.graphics.drawable.Animatable animatable) {
			activity.mLayoutLoading.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			activity.showFailLayout();
		}
	}

	/**
	 * The compose flow: 0 a scene is done (forward: zoom out of its result, then the next scene;
	 * back: the previous scene), 1 the final merge is in the filter panel, 7 open the campaign's
	 * page (obj the intent).
	 */
	static class ComposeHandler extends Handler {
		private final DressingTakePhotoActivity activity;

		ComposeHandler(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activity.mHechengLayout.setVisibility(View.GONE);
				activity.mFinishBtnHalf.setEnabled(true);
				if (activity.mForward) {
					activity.loadAnimEndFrame();
				} else {
					activity.setDisplayMode(3);
				}
				break;
			case 1:
				activity.mHechengLayout.setVisibility(View.GONE);
				activity.mAdjstFinishBtn.setEnabled(true);
				activity.mFooterShareLayout.setVisibility(View.VISIBLE);
				break;
			case 7:
				activity.startActivity((Intent) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posted by loadCurrentBg so that showPreview runs on the UI thread.
	 */
	static class ShowPreviewRunnable implements Runnable {
		private final DressingTakePhotoActivity activity;

		ShowPreviewRunnable(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.showPreview();
		}
	}

	/** The zoom into the scene has ended: the user picks a photo for it. */
	static class ZoomInEndListener extends android.animation.AnimatorListenerAdapter {
		private final DressingTakePhotoActivity activity;

		ZoomInEndListener(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(android.animation.Animator animation) {
			activity.setDisplayMode(MODE_CHOOSE_PHOTO);
		}
	}

	/** The zoom out of a scene's result has ended: on to the next scene or the result. */
	static class ZoomOutListener extends android.animation.AnimatorListenerAdapter {
		private final DressingTakePhotoActivity activity;

		ZoomOutListener(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(android.animation.Animator animation) {
			if (PrefUtil.get("audioswitch", true).booleanValue()) {
				// Sound 2 plays at the start of each zoom-out while the sound preference is on.
				activity.mSoundPool.play(activity.mSoundMap.get(2), 1f, 1f, 0, 0, 1f);
			}
		}

		@Override
		public void onAnimationEnd(android.animation.Animator animation) {
			activity.setDisplayMode(3);
		}
	}

	/** The photo has moved onto the scene's face: the adjustable view takes over. */
	static class FitFaceAnimListener extends android.animation.AnimatorListenerAdapter {
		private final DressingTakePhotoActivity activity;

		FitFaceAnimListener(DressingTakePhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(android.animation.Animator animation) {
			activity.mTouchImgviewAnim.setVisibility(View.GONE);
			activity.mTouchImgView.setVisibility(View.VISIBLE);
		}
	}

}
