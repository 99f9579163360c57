package cn.j.guang.ui.activity.cosplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import java.util.List;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.app.camera.CameraUtils;
import cn.j.guang.app.camera.MySurfaceView;
import cn.j.guang.manager.EventStats;
import cn.j.guang.manager.ShareHelper;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.config.ShareInfoEntity;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.entity.sns.message.HuodongEntity;
import cn.j.guang.entity.sns.message.HuodongResultEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.jnilib.Myjni;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.NetClient;
import cn.j.guang.ui.activity.BaseFooterActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.mixin.DetailActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;
import cn.j.guang.ui.fragment.LvJingFragment;
import cn.j.guang.ui.presenter.dressing.DressingPresenter;
import cn.j.guang.ui.presenter.dressing.view.ChangeFaceView;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PreviewViewRound2;
import cn.j.guang.ui.view.TouchImageViewWithoutRotation;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.ToastUtils;
import cn.j.guang.DailyNew;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 换脸拍照界面
 */
public class DressingChangeFaceActivity extends BaseFooterActivity implements OnClickListener, ChangeFaceView, TouchImageViewWithoutRotation.TouchCallback {

    /**
     * Camera held while the take screen is showing; restartPreview and switchCamera assign it and
     * releaseCamera sets it back to null, so a null value means no camera is open.
     */
    Camera camera = null;
    MySurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private MySurfaceView previewSurface = null;
    /**
     * Native helper used twice per session: detectFace once per step in detectFaces, and
     * getPicForChangeFace once in FaceStepTask to merge both saved photos.
     */
    private Myjni jni = new Myjni();
    private String faceImagePath = null;
    private String bitmapPath = null;
    private String resultPath = null;
    private String changeFaceResultPath = null;
    /**
     * 1 means front camera, 2 means back camera, -1 means none chosen yet; setViewState picks 1
     * for step 0 and 2 for step 1, and openCamera overwrites it with the camera it actually
     * opened.
     */
    private int cameraFacing = -1;
    private TextView flashText = null;
    private TextView loadingProgressText = null;

    private TextView detailText = null;

    private TextView beginnerGuideText = null;
    private TextView hintText = null;
    private RelativeLayout tipAllLayout = null;
    private RadioButton tipCheckBox = null;
    private ImageView takeButton = null;
    private ImageView backResultButton = null;
    private ImageView finishButton = null;
    private ImageView audioSwitchIcon = null;
    private LinearLayout flashLayout = null;
    private ImageView changeCameraButton = null;
    private ImageView demoImage = null;

    private ImageView actionbarBackButton = null;

    private RelativeLayout takePhotoMainLayout = null;
    RelativeLayout commonLoadingLayout = null;
    private ImageView backgroundImage = null;
    private ImageView animImage = null;
    /**
     * Display orientation of the front camera, filled in by openCamera while it scans cameras;
     * onPictureTaken rotates landscape front frames by it, and the surface view gets it with the
     * front camera.
     */
    int frontAngle = 0;
    private int backAngle = 0;
    private RelativeLayout bottomTakePhotoLayout = null;

    RelativeLayout bottomShareLayout = null;

    private RelativeLayout resultMainLayout = null;

    private ImageView shareButton = null;
    private ImageView saveButton = null;

    LvJingFragment lvJingFragment = null;

    /**
     * View states handled by setViewState. The value 4, used only by initDressingInfo, shows the
     * choose screen like STATE_MAIN but with the bottom choose bar hidden.
     */
    private final int STATE_MAIN = 0;
    private final int STATE_TAKE = 1;
    private final int STATE_ADJUST = 2;
    private final int STATE_RESULT = 3;

    TouchImageViewWithoutRotation touchImageView = null;
    ImageView adjustAnimImage = null;

    private RelativeLayout faceFrameLayout = null;

    private RelativeLayout showTipLayout = null;

    private RelativeLayout adjustTipLayout = null;

    private RelativeLayout takePhotoBottomBg = null;

    /**
     * True only while STATE_RESULT is showing; every setViewState call clears it first.
     */
    private boolean resultShowing = false;
    LinearLayout hechengLoadingLayout = null;

    private RelativeLayout resultActionbarLayout = null;
    private MenuDetialEntity menuDetail = null;


    private LinearLayout chooseTakeXuanfuLayout = null;
    private LinearLayout chooseAlbumXuanfuLayout = null;

    private ImageView backXuanfuTipButton = null;
    private RelativeLayout xuanfuTipLayout = null;

    /**
     * Mark drawables loaded in initLayoutFlags. detectFaces reads only their width and height, to
     * center each mark view on its landmark.
     */
    Bitmap leftEyeBitmap = null;
    Bitmap rightEyeBitmap = null;
    Bitmap mouthBitmap = null;

    private ImageView bodyBgImage = null;
    private ImageView faceBgImage = null;

    private RelativeLayout animAfterRightLayout = null;
    private RelativeLayout animAfterLeftSmallLayout = null;

    private ImageView plusAfterLeftImage = null;
    private ImageView plusAfterRightImage = null;

    private ImageView plusBeforeImage = null;

    private FrameLayout cameraPreviewLayout = null;

    private RelativeLayout defaultAllLayout = null;


    ImageView resultAnimImage = null;

    TouchImageViewWithoutRotation resultImageView = null;
    private RelativeLayout failLayout = null;

    private RelativeLayout adjustAllLayout = null;
    private RelativeLayout takeAllLayout = null;
    private RelativeLayout failReloadLayout = null;
    private ImageView loadFailBackButton = null;
    SoundPool soundPool = null;
    HashMap<Integer, Integer> soundIds = null;
    private RelativeLayout addHuodongLayout = null;

    private NumberProgressBar uploadProgressBar = null;

    private Button failCancelButton = null;
    private Button failRetryButton = null;
    private Button cancelUploadButton = null;
    private LinearLayout uploadFailLayout = null;
    private LinearLayout uploadingLayout = null;

    private TextView huodongTitleText = null;
    private TextView huodongDescText = null;

    private RelativeLayout takePhotoActionbarLayout = null;

    private TextView finishChangeFaceButton = null;
    private TextView halfChangeFaceButton = null;

    private TextView actionbarText = null;

    AnimationDrawable animationDrawable = null;


    /**
     * Non-null while a share started from the result screen is pending; onResume reads
     * ShareHelper.shareResult, logs the outcome and clears it.
     */
    private ShareInfoEntity shareInfo = null;
    /**
     * Path of the filtered result set by ShareHandler; each share-dialog button in onClick wraps
     * it in a File for ShareHelper.
     */
    String sharePicPath = null;

    private ActionFrom actionFrom = ActionFrom.Dressing;


    private Bitmap halfResultBitmap = null;
    private Bitmap shareBitmap = null;
    private Bitmap resultBitmapC = null;
    private Bitmap resultBitmap = null;

    /**
     * Photo for step 0 and step 1. In the camera path both are scaled to screen width by width ×
     * 1.25; in the gallery path they come from decodeScaledBitmap. onDestroy recycles both.
     */
    Bitmap stepOneBitmap = null;
    Bitmap stepTwoBitmap = null;

    /**
     * Files written by detectFaces for each step; FaceStepTask passes both to the native merge, so
     * both steps must have been detected first.
     */
    private String stepOnePath = null;
    private String stepTwoPath = null;

    private boolean firstStep = true;

    /**
     * "photo" for camera or "file" for gallery, set by the choose buttons and appended to event
     * labels.
     */
    private String photoType = null;
    private String shareType = "";

    /**
     * Last state given to setViewState; onResume reopens the camera preview only when this is
     * STATE_TAKE.
     */
    private int viewState = -1;

    private String imagePath = null;

    private String filesDirPath = null;

    private float scaleFactor = 0.0f;

    /**
     * Filled by the native detector in detectFaces and allocated again on each detection;
     * copyFacePoints copies the landmark part into the current step's float array.
     */
    private int[] detectedPoints = null;
    private int[] faceBox = null;

    /**
     * Landmark positions relative to the face box, in view pixels, set in detectFaces;
     * zoomFacePoints uses entries 0 and 1 (the left eye) as the anchor that maps a gesture point
     * back to image pixels.
     */
    float[] eyeOffsets = null;


    private TextView loadingText = null;


    ImageView stepAnimImage = null;

    DressingPresenter presenter = new DressingPresenter();

    private Camera.ShutterCallback shutterCallback = new ShutterListener(this);

    /**
     * Height handed to the filter fragment with the merged result: 100, or 210 when an event entry
     * exists.
     */
    private int contentHeight = 0;

    View.OnTouchListener touchListener = new TouchListener(this);

    ImageView resultBeforeAnimImage = null;


    /**
     * Each handler receives the filtered result from lvJingFragment.obtainResultImage, so one
     * fragment call serves save, share and upload depending on which handler is passed in.
     */
    private Handler saveHandler = new SaveHandler(this);
    private Handler shareHandler = new ShareHandler(this);
    private Handler uploadHandler = new UploadHandler(this);

    private RelativeLayout animAfterBigAllLayout = null;

    RelativeLayout chooseBottomLayout = null;

    private RelativeLayout animAfterBigLeftLayout = null;

    SimpleDraweeView defaultFaceImage = null;
    private SimpleDraweeView defaultBgImage = null;

    RelativeLayout defaultFaceLayout = null;
    RelativeLayout defaultBgLayout = null;

    private RelativeLayout chooseAllLayout = null;
    private RelativeLayout uploadAllLayout = null;
    private LinearLayout chooseTakeLayout = null;
    private LinearLayout chooseAlbumLayout = null;

    private ImageView chooseBackButton = null;
    private ImageView chooseBgWhiteImage = null;


    ImageView leftEyeView = null;
    ImageView rightEyeView = null;

    ImageView mouthView = null;

    PreviewViewRound2 xuanfuPreview;

    private boolean firstFocus = true;

    /**
     * View pixels per image pixel for the current step. detectFaces starts it at scaleFactor,
     * zoomFacePoints multiplies it by each pinch, and every drag divides by it; it is 0 until the
     * first detection.
     */
    volatile float faceScale = 0f;

    /**
     * Landmarks of step 0 (left) and step 1 (right) in image pixels: left eye x,y, right eye x,y,
     * mouth x,y in entries 0..5; entries 6 and 7 are never written.
     */
    float[] leftFacePoints = new float[8];
    float[] rightFacePoints = new float[8];

    private int previewHeight = 0;
    private int bottomHeight = 0;

    /**
     * stepCount is set to 2 in onCreate; currentStep moves from 0 to 1 with the half button and
     * back to 0 with the choose-screen back button.
     */
    private int stepCount = 0;
    int currentStep = 0;

    HuodongEntity huodongEntity = null;

    /**
     * Slot animations built once by initAnimations and started in groups of three by
     * startStepAnimation.
     */
    private AnimatorSet animSetStep1;
    private AnimatorSet animSetReset1;
    private AnimatorSet animSetShrink1;
    private AnimatorSet animSetStep2;
    private AnimatorSet animSetBg1;
    private AnimatorSet animSetBgReset;
    private AnimatorSet animSetBgShrink1;
    private AnimatorSet animSetBgShrink2;
    private AnimatorSet animSetPlus1;
    private AnimatorSet animSetPlusReset;
    private AnimatorSet animSetPlus2;
    private AnimatorSet animSetPlus3;

    private LvjingImageEntity lvjingEntity = null;

    Bitmap lastBitmap;


    /**
     * Builds the slot animations from the current layout positions, so it must run after layout;
     * onWindowFocusChanged calls it on the first focus. Every set scales from the top-left corner
     * (pivot 0,0) and translates by the gap between a slot's layout position and its target's, so
     * the slot lands on the target's corner. A scale of 1.25 makes the slot big and 0.625 makes it
     * half that size, so a 100-pixel slot becomes 125 or 62.5 pixels wide. The face slot grows to
     * the big left spot, returns to its own spot or shrinks to the small left spot; the background
     * slot grows to the big left spot, returns or shrinks to the right spot; the plus sign moves
     * to the right or left spot.
     */
    public void initAnimations() {

        LogUtils.debug("++++initAnim+++++++", "" + defaultFaceLayout.getLeft() + "----------" + animAfterBigLeftLayout.getLeft());


        // Translation is target position minus own position: with the big left spot at 40 and the
        // face slot at 200, translationX becomes -160.
        float xOffset = animAfterBigLeftLayout.getLeft() - defaultFaceLayout.getLeft();
        float yOffset = animAfterBigLeftLayout.getTop() - defaultFaceLayout.getTop();

        animSetStep1 = new AnimatorSet();
        ObjectAnimator animStep1scaleX = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleX", 1.25f);
        ObjectAnimator animStep1scaleY = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleY", 1.25f);
        ObjectAnimator animStep1pivotX = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotX", 0);
        ObjectAnimator animStep1pivotY = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotY", 0);
        ObjectAnimator animStep1trX = ObjectAnimator.ofFloat(defaultFaceLayout, "translationX", xOffset);
        ObjectAnimator animStep1trY = ObjectAnimator.ofFloat(defaultFaceLayout, "translationY", yOffset);
        // playTogether is only called from Honeycomb on, matching the API level of the property
        // animators.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetStep1.playTogether(animStep1pivotX, animStep1pivotY, animStep1scaleX, animStep1scaleY, animStep1trX, animStep1trY);
        }
        animSetStep1.setDuration(1200);

        animSetStep1.addListener(new StepOneAnimListener(this));


        // Same motion as animSetStep1 but with its own listener, used when the user comes back
        // from step 1 to step 0.
        animSetStep2 = new AnimatorSet();
        ObjectAnimator animStep2scaleX = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleX", 1.25f);
        ObjectAnimator animStep2scaleY = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleY", 1.25f);
        ObjectAnimator animStep2pivotX = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotX", 0);
        ObjectAnimator animStep2pivotY = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotY", 0);
        ObjectAnimator animStep2trX = ObjectAnimator.ofFloat(defaultFaceLayout, "translationX", xOffset);
        ObjectAnimator animStep2trY = ObjectAnimator.ofFloat(defaultFaceLayout, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetStep2.playTogether(animStep2pivotX, animStep2pivotY, animStep2scaleX, animStep2scaleY, animStep2trX, animStep2trY);
        }
        animSetStep2.setDuration(1200);

        animSetStep2.addListener(new StepTwoAnimListener(this));

        animSetReset1 = new AnimatorSet();
        ObjectAnimator animReset1scaleX = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleX", 1.0f);
        ObjectAnimator animReset1scaleY = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleY", 1.0f);
        ObjectAnimator animReset1pivotX = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotX", 0);
        ObjectAnimator animReset1pivotY = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotY", 0);
        ObjectAnimator animReset1trX = ObjectAnimator.ofFloat(defaultFaceLayout, "translationX", 0);
        ObjectAnimator animReset1trY = ObjectAnimator.ofFloat(defaultFaceLayout, "translationY", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetReset1.playTogether(animReset1pivotX, animReset1pivotY, animReset1trX, animReset1trY, animReset1scaleX, animReset1scaleY);
        }
        animSetReset1.setDuration(1200);

        // The offsets are measured again against the small left spot, where the face slot goes
        // once the first photo is done.
        xOffset = animAfterLeftSmallLayout.getLeft() - defaultFaceLayout.getLeft();
        yOffset = animAfterLeftSmallLayout.getTop() - defaultFaceLayout.getTop();


        animSetShrink1 = new AnimatorSet();
        ObjectAnimator animShrink1scaleX = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleX", 0.625f);
        ObjectAnimator animShrink1scaleY = ObjectAnimator.ofFloat(defaultFaceLayout, "scaleY", 0.625f);
        ObjectAnimator animShrink1pivotX = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotX", 0);
        ObjectAnimator animShrink1pivotY = ObjectAnimator.ofFloat(defaultFaceLayout, "pivotY", 0);
        ObjectAnimator animShrink1trX = ObjectAnimator.ofFloat(defaultFaceLayout, "translationX", xOffset);
        ObjectAnimator animShrink1trY = ObjectAnimator.ofFloat(defaultFaceLayout, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetShrink1.playTogether(animShrink1pivotX, animShrink1pivotY, animShrink1trX, animShrink1trY, animShrink1scaleX, animShrink1scaleY);
        }
        animSetShrink1.setDuration(1200);

        animSetShrink1.addListener(new HalfAnimListener(this));


        //背景图片的动画

        xOffset = animAfterBigLeftLayout.getLeft() - defaultBgLayout.getLeft();
        // From here on the offsets belong to the background slot, measured from its own layout
        // position.
        yOffset = animAfterBigLeftLayout.getTop() - defaultBgLayout.getTop();


        animSetBg1 = new AnimatorSet();
        ObjectAnimator animBg1scaleX = ObjectAnimator.ofFloat(defaultBgLayout, "scaleX", 1.25f);
        ObjectAnimator animBg1scaleY = ObjectAnimator.ofFloat(defaultBgLayout, "scaleY", 1.25f);
        ObjectAnimator animBg1pivotX = ObjectAnimator.ofFloat(defaultBgLayout, "pivotX", 0);
        ObjectAnimator animBg1pivotY = ObjectAnimator.ofFloat(defaultBgLayout, "pivotY", 0);
        ObjectAnimator animBg1trX = ObjectAnimator.ofFloat(defaultBgLayout, "translationX", xOffset);
        ObjectAnimator animBg1trY = ObjectAnimator.ofFloat(defaultBgLayout, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetBg1.playTogether(animBg1pivotX, animBg1pivotY, animBg1trX, animBg1trY, animBg1scaleX, animBg1scaleY);
        }
        animSetBg1.setDuration(1200);


        animSetBgReset = new AnimatorSet();
        ObjectAnimator animBgResetscaleX = ObjectAnimator.ofFloat(defaultBgLayout, "scaleX", 1.0f);
        ObjectAnimator animBgResetscaleY = ObjectAnimator.ofFloat(defaultBgLayout, "scaleY", 1.0f);
        ObjectAnimator animBgResetpivotX = ObjectAnimator.ofFloat(defaultBgLayout, "pivotX", 0);
        ObjectAnimator animBgResetpivotY = ObjectAnimator.ofFloat(defaultBgLayout, "pivotY", 0);
        ObjectAnimator animBgResettrX = ObjectAnimator.ofFloat(defaultBgLayout, "translationX", 0);
        ObjectAnimator animBgResettrY = ObjectAnimator.ofFloat(defaultBgLayout, "translationY", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetBgReset.playTogether(animBgResetpivotX, animBgResetpivotY, animBgResettrX, animBgResettrY, animBgResetscaleX, animBgResetscaleY);
        }
        animSetBgReset.setDuration(1200);


        // Both background shrink sets use these offsets, so step 0 and the return to step 0 place
        // the background slot in the same right spot.
        xOffset = animAfterRightLayout.getLeft() - defaultBgLayout.getLeft();
        yOffset = animAfterRightLayout.getTop() - defaultBgLayout.getTop();


        animSetBgShrink1 = new AnimatorSet();
        ObjectAnimator animShrinkBg1scaleX = ObjectAnimator.ofFloat(defaultBgLayout, "scaleX", 0.625f);
        ObjectAnimator animShrinkBg1scaleY = ObjectAnimator.ofFloat(defaultBgLayout, "scaleY", 0.625f);
        ObjectAnimator animShrinkBg1pivotX = ObjectAnimator.ofFloat(defaultBgLayout, "pivotX", 0);
        ObjectAnimator animShrinkBg1pivotY = ObjectAnimator.ofFloat(defaultBgLayout, "pivotY", 0);
        ObjectAnimator animShrinkBg1trX = ObjectAnimator.ofFloat(defaultBgLayout, "translationX", xOffset);
        ObjectAnimator animShrinkBg1trY = ObjectAnimator.ofFloat(defaultBgLayout, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetBgShrink1.playTogether(animShrinkBg1scaleX, animShrinkBg1scaleY, animShrinkBg1pivotX, animShrinkBg1pivotY, animShrinkBg1trX, animShrinkBg1trY);
        }
        animSetBgShrink1.setDuration(1200);




        animSetBgShrink2 = new AnimatorSet();
        ObjectAnimator animShrinkBg2scaleX = ObjectAnimator.ofFloat(defaultBgLayout, "scaleX", 0.625f);
        ObjectAnimator animShrinkBg2scaleY = ObjectAnimator.ofFloat(defaultBgLayout, "scaleY", 0.625f);
        ObjectAnimator animShrinkBg2pivotX = ObjectAnimator.ofFloat(defaultBgLayout, "pivotX", 0);
        ObjectAnimator animShrinkBg2pivotY = ObjectAnimator.ofFloat(defaultBgLayout, "pivotY", 0);
        ObjectAnimator animShrinkBg2trX = ObjectAnimator.ofFloat(defaultBgLayout, "translationX", xOffset);
        ObjectAnimator animShrinkBg2trY = ObjectAnimator.ofFloat(defaultBgLayout, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetBgShrink2.playTogether(animShrinkBg2scaleX, animShrinkBg2scaleY,animShrinkBg2pivotX
                    , animShrinkBg2pivotY, animShrinkBg2trX, animShrinkBg2trY);
        }
        animSetBgShrink2.setDuration(1200);


        //加号动效
        LogUtils.debug("----------move---", "" + plusAfterRightImage.getLeft() + "---" + plusBeforeImage.getLeft());
        // Plus sign offsets toward the right position, shared by animSetPlus1 and animSetPlus3.
        xOffset = plusAfterRightImage.getLeft() - plusBeforeImage.getLeft();
        yOffset = plusAfterRightImage.getTop() - plusBeforeImage.getTop();


        animSetPlus1 = new AnimatorSet();
        ObjectAnimator animPlus1TransX = ObjectAnimator.ofFloat(plusBeforeImage, "translationX", xOffset);
        ObjectAnimator animPlus1TransY = ObjectAnimator.ofFloat(plusBeforeImage, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetPlus1.playTogether(animPlus1TransX, animPlus1TransY);
        }
        animSetPlus1.setDuration(1200);

        animSetPlus3 = new AnimatorSet();
        ObjectAnimator animPlus3TransX = ObjectAnimator.ofFloat(plusBeforeImage, "translationX", xOffset);
        ObjectAnimator animPlus3TransY = ObjectAnimator.ofFloat(plusBeforeImage, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetPlus3.playTogether(animPlus3TransX, animPlus3TransY);
        }
        animSetPlus3.setDuration(1200);


        animSetPlusReset = new AnimatorSet();
        ObjectAnimator animPlusResetTransX = ObjectAnimator.ofFloat(plusBeforeImage, "translationX", 0);
        ObjectAnimator animPlusResetTransY = ObjectAnimator.ofFloat(plusBeforeImage, "translationY", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetPlusReset.playTogether(animPlusResetTransX, animPlusResetTransY);
        }
        animSetPlusReset.setDuration(1200);


        // Plus sign offsets toward the left position, used once the face slot has shrunk to the
        // small left spot.
        xOffset = plusAfterLeftImage.getLeft() - plusBeforeImage.getLeft();
        yOffset = plusAfterLeftImage.getTop() - plusBeforeImage.getTop();

        animSetPlus2 = new AnimatorSet();
        ObjectAnimator animPlus2TransX = ObjectAnimator.ofFloat(plusBeforeImage, "translationX", xOffset);
        ObjectAnimator animPlus2TransY = ObjectAnimator.ofFloat(plusBeforeImage, "translationY", yOffset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            animSetPlus2.playTogether(animPlus2TransX, animPlus2TransY);
        }
        animSetPlus2.setDuration(1200);
    }

    /**
     * 第一张图片缩放移到左侧的动画
     */
    public void playResultAnimation() {
        // Flies the first photo from full width down into the big left spot, then
        // ResultAnimListener moves on to the second step. Height keeps the slot's 140:200
        // proportion at screen width: with dpToPx(140) = 420, dpToPx(200) = 600 and a 1080-pixel
        // screen, height = 1080 × 600 / 420 ≈ 1542.
        stepAnimImage.getLayoutParams().height = (int) (DensityUtils.getScreenWidth() * DensityUtils.dpToPx(200.0f)
                / DensityUtils.dpToPx(140.0f));
        stepAnimImage.setImageBitmap(stepOneBitmap);
        stepAnimImage.setVisibility(View.VISIBLE);

        // Both scales shrink the image to 140 by 200 dp: with the numbers above, 420 / 1080 ≈
        // 0.389 and 600 / 1542 ≈ 0.389.
        float animScaleX = DensityUtils.dpToPx(140.0f) / DensityUtils.getScreenWidth();
        float animScaleY = 1.0f * DensityUtils.dpToPx(200.0f) / stepAnimImage.getLayoutParams().height;
        float animTransX = animAfterBigLeftLayout.getLeft();
        float animTransY = animAfterBigLeftLayout.getTop();

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(stepAnimImage, "scaleX", animScaleX),
                ObjectAnimator.ofFloat(stepAnimImage, "scaleY", animScaleY),
                ObjectAnimator.ofFloat(stepAnimImage, "translationX", animTransX),
                ObjectAnimator.ofFloat(stepAnimImage, "translationY", animTransY),
                ObjectAnimator.ofFloat(stepAnimImage, "pivotX", 0),
                ObjectAnimator.ofFloat(stepAnimImage, "pivotY", 0));
        animSet.addListener(new ResultAnimListener(this));
        animSet.setDuration(1200);
        animSet.start();
    }

    @Override
    public void onAdjustEnd() {
        LogUtils.debug("activity ", "统计这次行为 ---------------------");
        if (menuDetail != null) {
            EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "",
                    "adjust" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_null_null_" + photoType + "_" + (currentStep + 1), actionFrom);
        }
    }

    @Override
    protected void initBeforeView() {

    }

    @Override
    public void updateProgress(float progress) {
        // Upload progress fills at most 80 percent of the bar: progress 0.5 shows 40 and 1.0 shows
        // 80; onUploadSuccess then jumps to the maximum.
        uploadProgressBar.setProgress((int) (progress * 100 * 4 / 5));
    }

    @Override
    public void moveFacePoints(float dx, float dy) {
        if (currentStep == 0) {
            leftFacePoints[0] = leftFacePoints[0] - dx / faceScale;
            leftFacePoints[1] = leftFacePoints[1] - dy / faceScale;

            leftFacePoints[2] = leftFacePoints[2] - dx / faceScale;
            leftFacePoints[3] = leftFacePoints[3] - dy / faceScale;


            leftFacePoints[4] = leftFacePoints[4] - dx / faceScale;
            leftFacePoints[5] = leftFacePoints[5] - dy / faceScale;

        } else {
            rightFacePoints[0] = rightFacePoints[0] - dx / faceScale;
            rightFacePoints[1] = rightFacePoints[1] - dy / faceScale;

            rightFacePoints[2] = rightFacePoints[2] - dx / faceScale;
            rightFacePoints[3] = rightFacePoints[3] - dy / faceScale;


            rightFacePoints[4] = rightFacePoints[4] - dx / faceScale;
            rightFacePoints[5] = rightFacePoints[5] - dy / faceScale;


        }
    }

    @Override
    public void zoomFacePoints(float scale, float x, float y) {
        if (currentStep == 0) {

            float xCenter = leftFacePoints[0] + (x - eyeOffsets[0]) / faceScale;
            float yCenter = leftFacePoints[1] + (y - eyeOffsets[1]) / faceScale;


            leftFacePoints[0] = (leftFacePoints[0] - xCenter) / scale + xCenter;
            leftFacePoints[1] = (leftFacePoints[1] - yCenter) / scale + yCenter;

            leftFacePoints[2] = (leftFacePoints[2] - xCenter) / scale + xCenter;
            leftFacePoints[3] = (leftFacePoints[3] - yCenter) / scale + yCenter;


            leftFacePoints[4] = xCenter + (leftFacePoints[4] - xCenter) / scale;
            leftFacePoints[5] = yCenter + (leftFacePoints[5] - yCenter) / scale;


        } else {
            float xCenter = rightFacePoints[0] + (x - eyeOffsets[0]) / faceScale;
            float yCenter = rightFacePoints[1] + (y - eyeOffsets[1]) / faceScale;

            rightFacePoints[0] = (rightFacePoints[0] - xCenter) / scale + xCenter;
            rightFacePoints[1] = (rightFacePoints[1] - yCenter) / scale + yCenter;

            rightFacePoints[2] = (rightFacePoints[2] - xCenter) / scale + xCenter;
            rightFacePoints[3] = (rightFacePoints[3] - yCenter) / scale + yCenter;

            rightFacePoints[4] = xCenter + (rightFacePoints[4] - xCenter) / scale;
            rightFacePoints[5] = yCenter + (rightFacePoints[5] - yCenter) / scale;

        }
        // Updated after the points so the center above is computed with the zoom that was in
        // effect before this pinch.
        faceScale = faceScale * scale;
    }

    @Override
    public void onUploadSuccess(HuodongResultEntity entity) {
        uploadProgressBar.setProgress(uploadProgressBar.getMax());
        EventStats.onEvent("dressing", menuDetail.menuId, ""
                + menuDetail.typeId, menuDetail.id + "", "upload" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "success" + "_null_" + photoType, actionFrom);
        if (entity != null) {
            huodongEntity.huodongResultEntity = entity;
            huodongEntity.id = menuDetail.id;
            Intent intentWeb = new Intent();
            intentWeb.setClass(DressingChangeFaceActivity.this, WebViewActivity.class);
            intentWeb.putExtra("webview-intent", huodongEntity);

            // From KitKat on, the web page is started through mainHandler (what 7) one second
            // later instead of at once; the upload overlay is hidden either way.
            boolean openWebLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
            uploadAllLayout.setVisibility(View.GONE);
            if (!openWebLater) {
                startActivity(intentWeb);
            } else {
                Message msg = new Message();
                msg.obj = intentWeb;
                msg.what = 7;
                mainHandler.sendMessageDelayed(msg, 1000);
            }
        }

    }

    /**
     * Height to width ratio of every captured crop; 1.25 matches previewHeight = width × 2.5 / 2
     * set in initLayoutFlags.
     */
    float ratio = 0f;

    /**
     * Turns a captured JPEG into the current step's bitmap, cropped to width × 1.25 and scaled to
     * screen width, then runs detection. PictureCallbackImpl has already switched to STATE_ADJUST
     * before this runs, so the camera is released by now. A null frame or one that cannot be
     * decoded returns without detection.
     */
    public void onPictureTaken(byte[] data) {

        if (data == null) {
            return;
        }

        ratio = 1.25f;
        LogUtils.debug("====", "mrate " + ratio);
        Bitmap myBitmap = null;

        if (data != null) {
            myBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (null != myBitmap) {
            LogUtils.debug("DressingChangeFaceActivity", "原始图" + myBitmap.getWidth() + "---" + myBitmap.getHeight());
            // A 320×240 frame on a screen of another size is treated as a camera failure: an error
            // is shown and no photo is kept.
            if (myBitmap.getWidth() == 320 && myBitmap.getHeight() == 240 && myBitmap.getWidth() != (int) (DensityUtils.getScreenWidth()) && myBitmap.getHeight() != (int) (DensityUtils.getScreenHeight())) {
                ToastUtils2.showCameraError(DressingChangeFaceActivity.this);
                return;
            }
            Bitmap cutBitmap = null;

            // A frame that is already taller than it is wide is only cropped from the top, and
            // mirrored for the front camera. Bitmap.createBitmap needs the source to be at least
            // width*1.25 tall. This branch shows the image and then runs face detection.
            if (myBitmap.getWidth() < myBitmap.getHeight()) {

                if (cameraFacing == 2) {

                    cutBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), (int) (myBitmap.getWidth() * ratio));
                    ImageUtils.recycle(myBitmap);
                    if (currentStep == 0) {
                        // scaleBitmap with recycle true frees cutBitmap. Only the returned bitmap may be
                        // used after this call.
                        stepOneBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);
                        touchImageView.setBitmap(stepOneBitmap, DressingChangeFaceActivity.this);
                    } else {
                        stepTwoBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);
                        touchImageView.setBitmap(stepTwoBitmap, DressingChangeFaceActivity.this);
                    }




                } else {

                    Bitmap flipBitmap  = ImageUtils.flipBitmap(myBitmap, 0);
                    ImageUtils.recycle(myBitmap);

                    cutBitmap = Bitmap.createBitmap(flipBitmap, 0, 0, flipBitmap.getWidth(), (int) (flipBitmap.getWidth() * ratio));

                    ImageUtils.recycle(flipBitmap);

                    if (currentStep == 0) {
                        stepOneBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);
                        touchImageView.setBitmap(stepOneBitmap, DressingChangeFaceActivity.this);
                    } else {
                        stepTwoBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);
                        touchImageView.setBitmap(stepTwoBitmap, DressingChangeFaceActivity.this);
                    }
                }


                // The portrait path also goes on to detection.
                detectFaces(null);
                return;

            } else {
                // Landscape frame: it is turned upright first, then cropped from the top and, for
                // the front camera, mirrored. For example a 1280×960 frame turned 90° becomes
                // 960×1280, and its crop is 960 × 1200.
                Bitmap rotatedBitmap = null;


                // Back camera: rotated by backAngle and cropped without a height check, so the
                // rotated frame must be at least width × 1.25 tall.
                if (cameraFacing == 2) {
                    rotatedBitmap = ImageUtils.rotateBitmap(myBitmap, backAngle);
                    ImageUtils.recycle(myBitmap);
                    cutBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), (int) (rotatedBitmap.getWidth() * ratio));
                    ImageUtils.recycle(rotatedBitmap);

                } else {


                    // The direction of the front rotation depends on
                    // DensityUtils.isRotateClockwise, so the same frontAngle turns either way.
                    if (DensityUtils.isRotateClockwise()) {
                        rotatedBitmap = ImageUtils.rotateBitmap(myBitmap, frontAngle);
                    } else {
                        rotatedBitmap = ImageUtils.rotateBitmap(myBitmap, -frontAngle);
                    }
                    ImageUtils.recycle(myBitmap);

                    // When the frame is shorter than width × 1.25, the crop takes the full height
                    // minus one row instead.
                    if ((int) (rotatedBitmap.getWidth() * ratio) <= rotatedBitmap.getHeight()) {
                        cutBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), (int) (rotatedBitmap.getWidth() * ratio));
                    } else {
                        cutBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight() - 1);
                    }

                    ImageUtils.recycle(rotatedBitmap);

                    // Front photos are mirrored after cropping; the old crop is recycled and
                    // replaced by the mirrored copy.
                    rotatedBitmap = ImageUtils.flipBitmap(cutBitmap, 0);
                    ImageUtils.recycle(cutBitmap);
                    cutBitmap = rotatedBitmap;

                }

                if (currentStep == 0) {

                    // Scaled to screen width by width × 1.25, for example 1080 × 1350; scaleBitmap
                    // frees cutBitmap because of the true flag.
                    stepOneBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);

                    LogUtils.debug("-------------------------------------",
                            "" + stepOneBitmap.getWidth() + "--" + stepOneBitmap.getHeight());


                } else {
                    stepTwoBitmap = ImageUtils.scaleBitmap(cutBitmap, (int) DensityUtils.getScreenWidth(), (int) (DensityUtils.getScreenWidth() * ratio), true);


                }

                // No path is passed because the frame is already upright, so no EXIF rotation is
                // read.
                detectFaces(null);
            }

        } else {
            return;
        }

    }


    /**
     * Created with the activity on the main thread, so FaceStepTask can post to it from its worker
     * thread and its messages run on the UI thread.
     */
    Handler mainHandler = new MainHandler(this);

    @Override
    protected void initLayoutFlags() {

        loadingText = (TextView) findViewById(R.id.hechengprogressbar);
        hechengLoadingLayout = (LinearLayout) findViewById(R.id.hechengloading);
        loadingProgressText = (TextView) findViewById(R.id.loading_progress_txt);
        loadingProgressText.setText("努力加载中...");

        commonLoadingLayout = (RelativeLayout) findViewById(R.id.layout_common_loaing);
        commonLoadingLayout.setVisibility(View.GONE);

        failLayout = (RelativeLayout) findViewById(R.id.layout_fail);

        failReloadLayout = (RelativeLayout) findViewById(R.id.layout_fail_reload);
        failReloadLayout.setOnClickListener(this);

        loadFailBackButton = (ImageView) findViewById(R.id.btn_loadfail_actionbar_back);
        loadFailBackButton.setOnClickListener(this);

        takePhotoMainLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui);
        surfaceView = (MySurfaceView) findViewById(R.id.surfaceview);
        takeAllLayout = (RelativeLayout) findViewById(R.id.layout_all_take);

        tipAllLayout = (RelativeLayout) findViewById(R.id.layout_take_tip_all);
        tipAllLayout.setOnClickListener(this);
        tipCheckBox = (RadioButton) findViewById(R.id.rap_takephoto_showtip);

        flashText = (TextView) findViewById(R.id.camera_falsh_text);
        takeButton = (ImageView) findViewById(R.id.camera_take);
        demoImage = (ImageView) findViewById(R.id.img_demo);

        flashLayout = (LinearLayout) findViewById(R.id.camera_flash);
        actionbarBackButton = (ImageView) findViewById(R.id.btn_take_actionbar_back);
        changeCameraButton = (ImageView) findViewById(R.id.camera_change);
        backgroundImage = (ImageView) findViewById(R.id.img_backgroud);
        showTipLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_showtip);
        takePhotoBottomBg = (RelativeLayout) findViewById(R.id.layout_takephoto_bottom_bg);
        takePhotoActionbarLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_actiobar);
        beginnerGuideText = (TextView) findViewById(R.id.btn_takephoto_xinshouzhinan);
        beginnerGuideText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        faceBgImage = (ImageView) findViewById(R.id.bg_changeface_takephoto_face);
        bodyBgImage = (ImageView) findViewById(R.id.bg_changeface_takephoto_body);


        adjustAllLayout = (RelativeLayout) findViewById(R.id.layout_all_adjust);
        faceFrameLayout = (RelativeLayout) findViewById(R.id.kuang2);
        adjustTipLayout = (RelativeLayout) findViewById(R.id.layout_shuangzhicaozuotishi);
        touchImageView = (TouchImageViewWithoutRotation) findViewById(R.id.touchimgview);
        adjustAnimImage = (ImageView) findViewById(R.id.touchimgview_anim);


        ImageView abulmBackButton = (ImageView) findViewById(R.id.abulm_back_to_takephoto);
        abulmBackButton.setOnClickListener(this);

        finishChangeFaceButton = (TextView) findViewById(R.id.camera_adjust_hecheng_finish_changeface);
        halfChangeFaceButton = (TextView) findViewById(R.id.camera_adjust_hecheng_half_changeface);
        finishChangeFaceButton.setOnClickListener(this);
        halfChangeFaceButton.setOnClickListener(this);


        TextView actionbarTextView = (TextView) findViewById(R.id.tv_actionbar_adjust);
        actionbarTextView.setText(menuDetail.miscConf.promptTitle + "");

        TextView resultTextView = (TextView) findViewById(R.id.tv_actionbar_result);
        resultTextView.setText(menuDetail.miscConf.successTitle + "");

        RelativeLayout adjustShowTipLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_adjust_showtip);
        adjustShowTipLayout.setOnClickListener(this);

        chooseAllLayout = (RelativeLayout) findViewById(R.id.layout_choose_all);
        chooseTakeLayout = (LinearLayout) findViewById(R.id.btn_choose_take);
        chooseAlbumLayout = (LinearLayout) findViewById(R.id.btn_choose_ablumb);
        chooseBackButton = (ImageView) findViewById(R.id.btn_choose_actionbar_back);
        chooseBgWhiteImage = (ImageView) findViewById(R.id.img_choose_bg_white);

        chooseTakeLayout.setOnClickListener(this);
        chooseAlbumLayout.setOnClickListener(this);
        chooseBackButton.setOnClickListener(this);
        chooseBgWhiteImage.setOnClickListener(this);

        resultMainLayout = (RelativeLayout) findViewById(R.id.layout_takephoto_mainui_result);
        resultActionbarLayout = (RelativeLayout) findViewById(R.id.showresult_actionbar);
        resultImageView = (TouchImageViewWithoutRotation) findViewById(R.id.img_result);
        resultAnimImage = (ImageView) findViewById(R.id.img_result_anim);
        backResultButton = (ImageView) findViewById(R.id.camera_back_result);
        bottomTakePhotoLayout = (RelativeLayout) findViewById(R.id.layout_bottom_takephoto);
        bottomShareLayout = (RelativeLayout) findViewById(R.id.layout_bottom_share);

        shareButton = (ImageView) findViewById(R.id.camera_share_share);
        saveButton = (ImageView) findViewById(R.id.camera_share_save);
        detailText = (TextView) findViewById(R.id.tv_takephoto_lookdetail);
        finishButton = (ImageView) findViewById(R.id.tv_takephoto_finish);
        animImage = (ImageView) findViewById(R.id.img_anim);


        // The frame animation is installed as the background of the result animation view here;
        // nothing in this class starts it.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_takephoto);
        resultAnimImage.setBackgroundDrawable(animationDrawable);


        // One stream at a time on the system stream; key 1 maps to the shutter sound that
        // ShutterListener plays, and key 2 to the second loaded sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 3);
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(1, soundPool.load(this, R.raw.sound_takephoto, 1));
        soundIds.put(2, soundPool.load(this, R.raw.sound_takephoto_anim, 1));

        uploadingLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_uploading);
        uploadFailLayout = (LinearLayout) findViewById(R.id.layout_addhuodong_uploadimg_fail);
        huodongTitleText = (TextView) findViewById(R.id.tv_huodong_title);


        failCancelButton = (Button) findViewById(R.id.btn_shiyihuodong_fail_quxiao);
        cancelUploadButton = (Button) findViewById(R.id.btn_shiyihuodong_quxiaoupload);
        failRetryButton = (Button) findViewById(R.id.btn_shiyihuodong_fail_tryagain);

        cancelUploadButton.setOnClickListener(this);
        failRetryButton.setOnClickListener(this);
        failCancelButton.setOnClickListener(this);

        huodongDescText = (TextView) findViewById(R.id.tv_huodong_description);

        addHuodongLayout = (RelativeLayout) findViewById(R.id.layout_addhuodong);
        uploadAllLayout = (RelativeLayout) findViewById(R.id.layout_upload_all);
        uploadProgressBar = (NumberProgressBar) findViewById(R.id.uploadbar);

        addHuodongLayout.setOnClickListener(this);

        animAfterBigAllLayout = (RelativeLayout) findViewById(R.id.layout_animafterbig_all);
        animAfterBigLeftLayout = (RelativeLayout) findViewById(R.id.layout_animafterbig_left);

        chooseBottomLayout = (RelativeLayout) findViewById(R.id.canzhaowu_choose_bottomalllayout);

        defaultAllLayout = (RelativeLayout) findViewById(R.id.layout_default_all);
        defaultFaceLayout = (RelativeLayout) findViewById(R.id.btn_default_face);
        defaultBgLayout = (RelativeLayout) findViewById(R.id.btn_default_bg);

        defaultFaceLayout.setOnClickListener(this);
        defaultBgLayout.setOnClickListener(this);

        defaultFaceImage = (SimpleDraweeView) findViewById(R.id.img_default_face);
        defaultBgImage = (SimpleDraweeView) findViewById(R.id.img_default_bg);
        ImageLoader.load(defaultFaceImage, menuDetail.miscConf.picUrl1);
        ImageLoader.load(defaultBgImage, menuDetail.miscConf.picUrl2);

        cameraPreviewLayout = (FrameLayout) findViewById(R.id.layout_camera_preview);

        // Preview height is width × 1.25, for example 1080 → 1350, and the bottom bar takes the
        // rest, for example 1920 - 1350 = 570.
        previewHeight = (int) (DensityUtils.getScreenWidth() * 2.5 / 2.0);
        bottomHeight = (int) (DensityUtils.getScreenHeight() - previewHeight);

        findViewById(R.id.kuang2).getLayoutParams().height = (previewHeight);
        cameraPreviewLayout.getLayoutParams().height = (previewHeight);
        touchImageView.getLayoutParams().height = (previewHeight);
        // The touch view needs the display size to place the bitmap and matrix that detectFaces
        // passes later.
        touchImageView.setDisplaySize((int) (DensityUtils.getScreenWidth()), previewHeight);

        bottomTakePhotoLayout.getLayoutParams().height = (bottomHeight);

        faceFrameLayout.getLayoutParams().height = (previewHeight);

        animAfterRightLayout = (RelativeLayout) findViewById(R.id.layout_animafterbig_right);
        animAfterLeftSmallLayout = (RelativeLayout) findViewById(R.id.layout_animafterbig_left_small);

        plusAfterRightImage = (ImageView) findViewById(R.id.jiahao_animafter_right);
        plusAfterLeftImage = (ImageView) findViewById(R.id.jiahao_animafter_left);
        plusBeforeImage = (ImageView) findViewById(R.id.jiahao_animbefore);

        leftEyeView = (ImageView) findViewById(R.id.eye_left);
        rightEyeView = (ImageView) findViewById(R.id.eye_right);
        mouthView = (ImageView) findViewById(R.id.mouth);

        xuanfuPreview = (PreviewViewRound2) findViewById(R.id.show_xuanfu);

        // One listener instance serves all three marks; it tells them apart by comparing the
        // touched view with each mark field.
        leftEyeView.setOnTouchListener(touchListener);
        rightEyeView.setOnTouchListener(touchListener);
        mouthView.setOnTouchListener(touchListener);


        // Bitmaps are taken from the drawables only to know the mark sizes for centering in
        // detectFaces.
        leftEyeBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_lefteye)).getBitmap();
        rightEyeBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_righteye)).getBitmap();
        mouthBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xuanfu_mouth)).getBitmap();

        xuanfuTipLayout = (RelativeLayout) findViewById(R.id.layout_xuanfu_tip);
        backXuanfuTipButton = (ImageView) findViewById(R.id.btn_back_xuanfutip);
        chooseTakeXuanfuLayout = (LinearLayout) findViewById(R.id.btn_choose_take_xuanfu);
        chooseAlbumXuanfuLayout = (LinearLayout) findViewById(R.id.btn_choose_ablumb_xuanfu);
        chooseAlbumXuanfuLayout.setOnClickListener(this);
        chooseTakeXuanfuLayout.setOnClickListener(this);
        backXuanfuTipButton.setOnClickListener(this);
        xuanfuTipLayout.setOnClickListener(this);


        resultBeforeAnimImage = (ImageView) findViewById(R.id.img_result_anim_before);
        stepAnimImage = (ImageView) findViewById(R.id.img_anim_hechengstep1);
        audioSwitchIcon = (ImageView) findViewById(R.id.audio_switch);
        // The speaker icon reflects the stored "audioswitch" preference, which defaults to on.
        updateAudioSwitchIcon();
    }



    @Override
    protected void initData() {
        audioSwitchIcon.setOnClickListener(this);
        tipCheckBox.setOnClickListener(this);
        takeButton.setOnClickListener(this);
        flashLayout.setOnClickListener(this);
        changeCameraButton.setOnClickListener(this);
        actionbarBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backResultButton.setOnClickListener(this);
        detailText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        beginnerGuideText.setOnClickListener(this);
        showTipLayout.setOnClickListener(this);
        takePhotoBottomBg.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public Camera openCamera(int facing) {

        int numberOfCameras = 0;
        Camera camera = null;

        int frontFacing = -1;
        int backFacing = -1;
        //获得摄像头的数量
        try {
            // Any failure while scanning is only printed; the indices stay -1 and the cases below
            // then find no camera.
            numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontFacing = i;
                    frontAngle = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT, this, cameraInfo);
                    LogUtils.debug("-------------angel front ", "" + frontAngle);
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backFacing = i;
                    backAngle = CameraUtils.getDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, this, cameraInfo);
                    LogUtils.debug("-------------angel back ", "" + backAngle);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: facing 1 on a phone with only a back camera shows a toast and continues as
        // facing 2.
        if (facing == 1 && frontFacing == -1) {
            ToastUtils.show(DailyNew.appContext, "未检测到前置摄像头...");
            facing = 2;
        }

        if (facing == -1) {
            if (frontFacing != -1) {
                cameraFacing = 1;
                flashText.setText("OFF");
                flashLayout.setVisibility(View.GONE);
                try {
                    camera = Camera.open(frontFacing);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showCameraError(DressingChangeFaceActivity.this);
                    return null;
                }
                return camera;
            }
            if (backFacing != -1) {
                cameraFacing = 2;
                flashLayout.setVisibility(View.VISIBLE);
                try {
                    camera = Camera.open(backFacing);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showCameraError(DressingChangeFaceActivity.this);
                    return null;
                }
                return camera;
            }
            ToastUtils.show(DailyNew.appContext, "您的手机真的有摄像头吗？");
            return null;

        } else if (facing == 1) {
            if (frontFacing != -1) {
                cameraFacing = 1;
                flashText.setText("OFF");
                flashLayout.setVisibility(View.GONE);
                try {
                    camera = Camera.open(frontFacing);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showCameraError(DressingChangeFaceActivity.this);
                    return null;
                }
                return camera;
            }
        } else if (facing == 2) {
            if (backFacing != -1) {
                cameraFacing = 2;
                flashLayout.setVisibility(View.VISIBLE);
                try {
                    camera = Camera.open(backFacing);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.showCameraError(DressingChangeFaceActivity.this);
                    return null;
                }
                return camera;
            }
        }

        return null;

    }


    /**
     * Re-enables the take button even when no camera is open, so a button disabled by a shot
     * always becomes usable again after the state changes. The surface callback is removed before
     * the preview stops and the camera is released, and the surface view is given a null camera.
     * An exception part way through returns at once and leaves the later steps undone.
     */
    public void releaseCamera() {
        takeButton.setEnabled(true);
        // 关闭摄像头
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                surfaceView.getHolder().removeCallback(surfaceView);
                camera.stopPreview();
                camera.release();
                camera = null;
                flashText.setText("OFF");
                surfaceView.setCamera(camera, frontAngle);
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Every view group is hidden first and only the ones for the requested state are shown, so
     * states never stack. TAKE picks the camera by step and opens the preview; MAIN, ADJUST and 4
     * release the camera. Any other value leaves everything hidden except the surface view.
     */
    public void setViewState(int state) {
        viewState = state;
        animImage.setVisibility(View.GONE);
        touchImageView.setVisibility(View.GONE);

        surfaceView.setVisibility(View.VISIBLE);
        hideTips();
        resultShowing = false;
        takePhotoMainLayout.setVisibility(View.GONE);

        resultMainLayout.setVisibility(View.GONE);
        chooseAllLayout.setVisibility(View.GONE);
        takeAllLayout.setVisibility(View.GONE);
        adjustAllLayout.setVisibility(View.GONE);
        chooseBgWhiteImage.setVisibility(View.GONE);
        defaultAllLayout.setVisibility(View.GONE);
        resultActionbarLayout.setVisibility(View.GONE);
        switch (state) {
            case STATE_RESULT:

                resultActionbarLayout.setVisibility(View.VISIBLE);
                resultShowing = true;

                resultMainLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_TAKE:
                takePhotoMainLayout.setVisibility(View.VISIBLE);
                takeAllLayout.setVisibility(View.VISIBLE);

                // Step 0 shows the face outline and asks for the front camera, step 1 shows the
                // body outline and asks for the back camera.
                if (currentStep == 0) {
                    faceBgImage.setVisibility(View.VISIBLE);
                    bodyBgImage.setVisibility(View.GONE);
                    cameraFacing = 1;

                } else {
                    faceBgImage.setVisibility(View.GONE);
                    bodyBgImage.setVisibility(View.VISIBLE);
                    cameraFacing = 2;
                }
                restartPreview();

                break;
            case STATE_MAIN:


                takePhotoMainLayout.setVisibility(View.VISIBLE);
                chooseAllLayout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);

                releaseCamera();
                defaultAllLayout.setVisibility(View.VISIBLE);
                animAfterBigAllLayout.setVisibility(View.INVISIBLE);
                chooseBottomLayout.setVisibility(View.VISIBLE);

                break;
            case STATE_ADJUST:
                chooseAllLayout.setVisibility(View.INVISIBLE);
                defaultAllLayout.setVisibility(View.INVISIBLE);
                animAfterBigAllLayout.setVisibility(View.INVISIBLE);
                adjustTipLayout.setVisibility(View.VISIBLE);
                takePhotoMainLayout.setVisibility(View.VISIBLE);
                adjustAllLayout.setVisibility(View.VISIBLE);
                // With stepCount 2, step 0 shows the half button (go on to the second photo) and
                // step 1 shows the finish button (merge).
                if(currentStep < stepCount -1){
                    halfChangeFaceButton.setVisibility(View.VISIBLE);
                    finishChangeFaceButton.setVisibility(View.GONE);

                }else{
                    finishChangeFaceButton.setVisibility(View.VISIBLE);
                    halfChangeFaceButton.setVisibility(View.GONE);

                }
                releaseCamera();
                touchImageView.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                break;
            case 4:
                // 与主界面相同，但隐藏底部选择栏
                takePhotoMainLayout.setVisibility(View.VISIBLE);
                chooseAllLayout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                releaseCamera();
                defaultAllLayout.setVisibility(View.VISIBLE);
                animAfterBigAllLayout.setVisibility(View.INVISIBLE);
                chooseBottomLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Runs native detection on the current step's bitmap and zooms onto the found face. A non-null
     * imagePath marks a gallery photo whose EXIF rotation is applied first. The bitmap is saved to
     * a file because the detector reads from a path; when no face or an empty box is found, the
     * user gets a toast and returns to STATE_MAIN. Otherwise the landmarks are copied, the face
     * box is fitted to the preview and the three marks are placed, and EyeAnimListener reveals the
     * adjustable view when the zoom ends.
     */
    public void detectFaces(String imagePath) {
        LogUtils.debug("++++++++++++", "lookingforeye");

        // Returns early when the current step has no bitmap, for example when decoding a picked
        // file failed.
        if (currentStep == 0 ? stepOneBitmap == null : stepTwoBitmap == null) {
            return;
        }


        if (imagePath != null) {

            int angle = ImageUtils.readPictureDegree(imagePath);
            if (angle != 0) {
                if (currentStep == 0) {
                    stepOneBitmap = ImageUtils.rotateBitmap(stepOneBitmap, angle);
                } else {
                    stepTwoBitmap = ImageUtils.rotateBitmap(stepTwoBitmap, angle);
                }
            }

        }


        // The native detector fills these arrays. detectedPoints holds left eye, right eye and mouth
        // as x,y pairs. faceBox holds the box left, top, width and height in entries 0..3. They
        // are allocated again on every detection.
        detectedPoints = new int[6];
        faceBox = new int[6];
        boolean faceFound;

        if (currentStep == 0) {
            stepOnePath = ImageUtils.saveBitmap(stepOneBitmap, "", "hers/takephoto", true, 0);
            faceFound = jni.detectFace(stepOnePath, filesDirPath, detectedPoints, faceBox);

        } else {
            stepTwoPath = ImageUtils.saveBitmap(stepTwoBitmap, "", "hers/takephoto", true, 0);
            faceFound = jni.detectFace(stepTwoPath, filesDirPath, detectedPoints, faceBox);
        }


        LogUtils.debug("face detect ", faceFound + "" + "---" + filesDirPath);
        // A box with zero width or height counts as no face, which also keeps the scale division
        // below from dividing by zero.
        if (!faceFound || faceBox[2] <= 0 || faceBox[3] <= 0) {
            ToastUtils.show(DailyNew.appContext, "未检测到人脸，请换一张照片");
            setViewState(STATE_MAIN);
            return;
        }


        LogUtils.debug("DressingChangeFaceActivity", "" + detectedPoints[0] + "-----"
                + detectedPoints[1] + "-----" + detectedPoints[2] + "-----" + detectedPoints[3] + "-----" + detectedPoints[4] + "-----" + detectedPoints[5]);

        LogUtils.debug("DressingChangeFaceActivity", "" + faceBox[0] + "-----"
                + faceBox[1] + "-----" + faceBox[2] + "-----" + faceBox[3]);

        // Must run before any drag or zoom, since those adjust the float arrays that
        // copyFacePoints fills.
        copyFacePoints();


        touchImageView.setVisibility(View.GONE);


        // The box is fitted to the preview: factor1 fits its width to the screen, factor2 fits its
        // height to the preview height minus 45 dp, and the smaller wins. With a 1080-pixel
        // screen, a 400×500 box and 45 dp = 135 px: factor1 = 2.7, factor2 = (1350 - 135) / 500 =
        // 2.43, so scaleFactor = 2.43.
        float factor1 = DensityUtils.getScreenWidth() / faceBox[2];
        float factor2 =
                (float) ((DensityUtils.getScreenWidth() * 1.25 - DensityUtils.dpToPx(45.0f))
                        / faceBox[3]);

        scaleFactor = factor1 < factor2 ? factor1 : factor2;

        faceScale = scaleFactor;

        // Shifts the picture so the box's top-left corner lands on the view's top-left corner: a
        // box left of 300 at scale 2.43 gives offsetX = -729.
        float offsetX = 0 - faceBox[0] * scaleFactor;
        float offsetY = 0 - faceBox[1] * scaleFactor;
        if (currentStep == 0) {
            touchImageView.setBitmapWithMatrix(stepOneBitmap, offsetX, offsetY, scaleFactor, scaleFactor, this);

        } else {
            touchImageView.setBitmapWithMatrix(stepTwoBitmap, offsetX, offsetY, scaleFactor, scaleFactor, this);

        }

        // Landmark offsets from the box corner in view pixels; zoomFacePoints relies on entries 0
        // and 1 as its anchor.
        eyeOffsets = new float[6];
        eyeOffsets[0] = (detectedPoints[0] - faceBox[0]) * scaleFactor;
        eyeOffsets[1] = (detectedPoints[1] - faceBox[1]) * scaleFactor;

        eyeOffsets[2] = (detectedPoints[2] - faceBox[0]) * scaleFactor;
        eyeOffsets[3] = (detectedPoints[3] - faceBox[1]) * scaleFactor;

        eyeOffsets[4] = (detectedPoints[4] - faceBox[0]) * scaleFactor;
        eyeOffsets[5] = (detectedPoints[5] - faceBox[1]) * scaleFactor;


        // Each mark's right and bottom margins are set from the gap between its declared and
        // measured size before the translations below position it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftEyeView.getLayoutParams();
        layoutParams.setMargins(0, 0, layoutParams.width - leftEyeView.getWidth(), layoutParams.height - leftEyeView.getHeight());

        leftEyeView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) rightEyeView.getLayoutParams();
        layoutParams.setMargins(0, 0, layoutParams.width - rightEyeView.getWidth(), layoutParams.height - rightEyeView.getHeight());

        rightEyeView.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) mouthView.getLayoutParams();
        layoutParams.setMargins(0, 0, layoutParams.width - mouthView.getWidth(), layoutParams.height -
                mouthView.getHeight());
        mouthView.setLayoutParams(layoutParams);

        // Each mark is centered on its landmark: a left eye at x 500 with box left 300 and scale
        // 2.43 lands at 486, minus half the mark width.
        leftEyeView.setTranslationX((float) ((detectedPoints[0] - faceBox[0]) * scaleFactor - leftEyeBitmap.getWidth() / 2.0));
        leftEyeView.setTranslationY((float) ((detectedPoints[1] - faceBox[1]) * scaleFactor - leftEyeBitmap.getHeight() / 2.0));

        rightEyeView.setTranslationX((detectedPoints[2] - faceBox[0]) * scaleFactor - rightEyeBitmap.getWidth() / 2);
        rightEyeView.setTranslationY((detectedPoints[3] - faceBox[1]) * scaleFactor - rightEyeBitmap.getHeight() / 2);

        mouthView.setTranslationX((detectedPoints[4] - faceBox[0]) * scaleFactor - mouthBitmap.getWidth() / 2);
        mouthView.setTranslationY((detectedPoints[5] - faceBox[1]) * scaleFactor - mouthBitmap.getHeight() / 2);

        LogUtils.debug("------lookforeye-------", scaleFactor + "---" + offsetX + "----------" + offsetY + "---" + leftEyeView.getWidth() +
                "----" + leftEyeView.getLeft());

        if (currentStep == 0) {
            adjustAnimImage.getLayoutParams().width = (stepOneBitmap.getWidth());
            adjustAnimImage.getLayoutParams().height = (stepOneBitmap.getHeight());
            adjustAnimImage.setImageBitmap(stepOneBitmap);
        } else {
            adjustAnimImage.getLayoutParams().width = (stepTwoBitmap.getWidth());
            adjustAnimImage.getLayoutParams().height = (stepTwoBitmap.getHeight());
            adjustAnimImage.setImageBitmap(stepTwoBitmap);

        }


        adjustAnimImage.setVisibility(View.VISIBLE);


        // The plain copy zooms from the full bitmap to the same matrix as the touch view over 1200
        // ms, so the swap in EyeAnimListener does not jump.
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(adjustAnimImage, "scaleX", scaleFactor);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(adjustAnimImage, "scaleY", scaleFactor);
        ObjectAnimator animTansX = ObjectAnimator.ofFloat(adjustAnimImage, "translationX", offsetX);
        ObjectAnimator animTansY = ObjectAnimator.ofFloat(adjustAnimImage, "translationY", offsetY);
        ObjectAnimator animPivoX = ObjectAnimator.ofFloat(adjustAnimImage, "pivotX", 0);
        ObjectAnimator animPivoY = ObjectAnimator.ofFloat(adjustAnimImage, "pivotY", 0);
        animSet.playTogether(animScaleX, animScaleY, animTansX, animTansY, animPivoX, animPivoY);
        animSet.setDuration(1200);

        animSet.addListener(new EyeAnimListener(this));
        animSet.start();
    }


    /**
     * Opens the camera for cameraFacing and gives it to the surface view. The angle is chosen
     * after openCamera returns because openCamera may have switched cameraFacing, for example from
     * front to back on a phone without a front camera.
     */
    public void restartPreview() {
        camera = openCamera(cameraFacing);
        if (cameraFacing == 1) {
            surfaceView.setCamera(camera, frontAngle);
        } else {
            surfaceView.setCamera(camera, backAngle);
        }
    }

    /**
     * Starts the face, background and plus animations for one layout: 0 on first focus (face big
     * left, background small right), 1 after the first photo (face small left, background big
     * left), 2 when going back from step 1 (same target as 0), 3 everything back to its own
     * position.
     */
    public void startStepAnimation(int animType) {
        switch (animType) {
            case 0:
                animSetStep1.start();
                animSetBgShrink1.start();
                animSetPlus1.start();
                break;
            case 1:
                animSetShrink1.start();
                animSetBg1.start();
                animSetPlus2.start();
                break;
            case 2:
                animSetStep2.start();
                animSetBgShrink2.start();
                animSetPlus3.start();
                break;
            case 3:
                animSetReset1.start();
                animSetBgReset.start();
                animSetPlusReset.start();
                break;
        }
    }

    /**
     * 试衣实验室上传失败
     */
    @Override
    public void onUploadFailure(String result) {
        LogUtils.debug("onFailure", "" + result);
        EventStats.onEvent("dressing", menuDetail.menuId, ""
                + menuDetail.typeId, menuDetail.id + "", "upload" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "fail" + "_null_" + photoType, actionFrom);
        uploadFailLayout.setVisibility(View.VISIBLE);
        uploadProgressBar.setProgress(0);
        uploadingLayout.setVisibility(View.GONE);
    }


    /**
     * Also unchecks the tip toggle, so the checkbox and panel agree after any screen change.
     */
    public void hideTips() {
        tipAllLayout.setVisibility(View.GONE);
        adjustTipLayout.setVisibility(View.GONE);
        tipCheckBox.setChecked(false);
    }

    /**
     * Copies the native int landmarks of the current step into its float array, which the drag and
     * pinch handlers then edit in place; entries 6 and 7 are left alone.
     */
    public void copyFacePoints() {
        if (currentStep == 0) {
            leftFacePoints[0] = detectedPoints[0];
            leftFacePoints[1] = detectedPoints[1];

            leftFacePoints[2] = detectedPoints[2];
            leftFacePoints[3] = detectedPoints[3];

            leftFacePoints[4] = detectedPoints[4];
            leftFacePoints[5] = detectedPoints[5];
        } else {
            rightFacePoints[0] = detectedPoints[0];
            rightFacePoints[1] = detectedPoints[1];

            rightFacePoints[2] = detectedPoints[2];
            rightFacePoints[3] = detectedPoints[3];

            rightFacePoints[4] = detectedPoints[4];
            rightFacePoints[5] = detectedPoints[5];
        }
    }

    /**
     * Releases the current camera and opens the other facing; openCamera updates cameraFacing only
     * on success. If the open fails, cameraFacing keeps its old value and the surface view gets a
     * null camera.
     */
    private void switchCamera() throws IOException {
        releaseCamera();
        if (cameraFacing == 1) {
            camera = openCamera(2);
        } else if (cameraFacing == 2) {
            camera = openCamera(1);
        }


        if (cameraFacing == 1) {
            surfaceView.setCamera(camera, frontAngle);
        } else if (cameraFacing == 2) {
            surfaceView.setCamera(camera, backAngle);
        }

    }

    /**
     * Copies the share labels onto menuDetail just before ShareHelper.share receives it.
     */
    public void fillShareInfo() {
        menuDetail.mShareType = shareType;
        menuDetail.mPhotoType = photoType;
        menuDetail.actionFrom = actionFrom;
    }

    /**
     * Prepares the start screen: the event entry and its texts when menuDetail carries one, then
     * the choose screen without its bottom bar, which the slot animations show when they finish.
     * It also serves the reload button, so contentHeight is reset first rather than added to.
     */
    public void initDressingInfo() {
        // The base content height is 100, plus 110 when an event entry exists, giving 210.
        contentHeight = 100;
        huodongEntity = menuDetail.dressingActivity;
        if (huodongEntity != null) {
            addHuodongLayout.setVisibility(View.VISIBLE);
            contentHeight += 110;
            huodongEntity.dre_id = menuDetail.id;
            if (!TextUtils.isEmpty(huodongEntity.title)) {
                huodongTitleText.setText(huodongEntity.title);
            }
            if (!TextUtils.isEmpty(huodongEntity.description)) {
                // Descriptions store line breaks as a backslash followed by n, so they are turned
                // into real newlines before display.
                huodongDescText.setText(huodongEntity.description.replace("\\n", "\n"));
            }
        } else {
            addHuodongLayout.setVisibility(View.GONE);
        }

        detailText.setVisibility(View.GONE);


        setViewState(4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == 4) {
            try {


                touchImageView.setImageBitmap(null);

                // In step 0 the face slot is reset to its default picture because the old first
                // photo is being replaced.
                if (currentStep == 0) {
                    ImageLoader.load(defaultFaceImage, menuDetail.miscConf.picUrl1);
                    ImageUtils.recycle(stepOneBitmap);
                } else {
                    ImageUtils.recycle(stepTwoBitmap);
                }

                if (menuDetail != null) {
                    EventStats.onEvent("dressing", menuDetail.menuId, ""
                            + menuDetail.typeId, menuDetail.id + "", "file" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "null" + "_null_null_" + (currentStep + 1), actionFrom);
                }
                Uri uri = intent.getData();
                LogUtils.debug("----abulm", "" + uri.toString());
                imagePath = ImageUtils.getPathFromUri(this, uri);
                LogUtils.debug("-------------","" + imagePath);
                if(currentStep == 0){
                    stepOneBitmap = ImageUtils.decodeScaledBitmap(imagePath);
                }else{
                    stepTwoBitmap = ImageUtils.decodeScaledBitmap(imagePath);

                }
                setViewState(STATE_ADJUST);
                detectFaces(imagePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 200 && requestCode == 3) {
            try {


                touchImageView.setImageBitmap(null);

                if (currentStep == 0) {
                    ImageLoader.load(defaultFaceImage, menuDetail.miscConf.picUrl1);
                    ImageUtils.recycle(stepOneBitmap);
                } else {
                    ImageUtils.recycle(stepTwoBitmap);
                }

                if (menuDetail != null) {
                    EventStats.onEvent("dressing", menuDetail.menuId, ""
                            + menuDetail.typeId, menuDetail.id + "", "file" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_null_null_null_" + (currentStep + 1), actionFrom);
                }


                ArrayList<String> loadImagePaths = intent.getStringArrayListExtra("loadimagepath");
                imagePath = loadImagePaths.get(0);
                LogUtils.debug("-------------","" + imagePath);
                if(currentStep == 0){
                    stepOneBitmap = ImageUtils.decodeScaledBitmap(imagePath);
                }else{
                    stepTwoBitmap = ImageUtils.decodeScaledBitmap(imagePath);

                }
                setViewState(STATE_ADJUST);
                detectFaces(imagePath);

            } catch (Exception e) {
                e.printStackTrace();

            }

        }



    }

    @Override
    public void onClick(View v) {
        // Views inside a dialog carry the dialog as their tag, so the dialog is cancelled before
        // the click is handled.
        Object tag = v.getTag();
        if (tag != null && tag instanceof Dialog) {
            ((Dialog) tag).cancel();
        }
        switch (v.getId()) {
            case R.id.abulm_back_to_takephoto:
                // Leaving the picked-photo adjust screen drops that step's bitmap and returns to
                // the choose screen.
                if (currentStep == 0) {
                    ImageUtils.recycle(stepOneBitmap);
                } else {
                    ImageUtils.recycle(stepTwoBitmap);
                }


                setViewState(STATE_MAIN);
                break;
            case R.id.img_backgroud:
                if (faceFrameLayout.getVisibility() == View.GONE) {
                    hideTips();
                }
                break;
            case R.id.layout_takephoto_adjust_showtip:
                if (adjustTipLayout.getVisibility() == View.VISIBLE) {
                    adjustTipLayout.setVisibility(View.GONE);
                } else {
                    EventStats.onEvent("dressing", menuDetail.menuId, ""
                            + menuDetail.typeId, menuDetail.id + "", "tips" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "null" + "_null" + "_null_" + (currentStep + 1), actionFrom);

                    adjustTipLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.audio_switch:
                // Flips the stored sound preference; ShutterListener reads it on each shot.
                boolean originValue = PrefUtil.get("audioswitch", true);
                PrefUtil.put("audioswitch", Boolean.valueOf(!originValue));
                updateAudioSwitchIcon();
                break;
            case R.id.layout_shuangzhicaozuotishi:
                hideTips();
                break;
            case R.id.btn_choose_actionbar_back:
                // In step 0 back closes the screen; in step 1 it drops the second photo, resets
                // the face slot image, steps back to 0 and plays layout 2, whose listener shows
                // the choose bar again.
                if(currentStep == 0){
                    finish();
                }else{
                    ImageLoader.load(defaultFaceImage, menuDetail.miscConf.picUrl1);
                    ImageUtils.recycle(stepTwoBitmap);
                    currentStep = currentStep-1;
                    startStepAnimation(2);
                }
                break;
            case R.id.btn_choose_take:

                photoType = "photo";

                setViewState(STATE_TAKE);
                break;
            case R.id.btn_choose_ablumb:

                photoType = "file";

                Intent intentGallery = new Intent(DressingChangeFaceActivity.this,
                        SelectPhotoActivity.class);
                intentGallery.putExtra("issns", false);
                intentGallery.putExtra("maxCount", 1);
                startActivityForResult(intentGallery, 3);
                break;
            case R.id.btn_take_actionbar_back:
                setViewState(STATE_MAIN);
                break;
            case R.id.camera_flash:
                hideTips();
                // Flash only works with the back camera; a camera that reports no flash mode
                // leaves the toggle as it is.
                if (camera != null) {
                    if (cameraFacing == 1) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "前置摄像头不支持闪光灯", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    Camera.Parameters parameters = camera.getParameters();
                    if (parameters.getFlashMode() == null) {
                        break;
                    }
                    // Toggles between torch and off rather than auto, so the light stays on while
                    // the user frames the shot.
                    if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashText.setText("ON");
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashText.setText("OFF");
                    }
                    camera.setParameters(parameters);
                }
                break;
            case R.id.camera_change:

                hideTips();
                try {
                    switchCamera();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.layout_takephoto_showtip:
                if (tipAllLayout.getVisibility() == View.VISIBLE) {
                    tipCheckBox.setChecked(false);
                    tipAllLayout.setVisibility(View.GONE);
                    return;
                }
                tipCheckBox.setChecked(true);
                EventStats.onEvent("dressing", menuDetail.menuId, ""
                        + menuDetail.typeId, menuDetail.id + "", "tips" + "_" + menuDetail.menuId + "_" + menuDetail.id, actionFrom);
                tipAllLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rap_takephoto_showtip:
                if (tipAllLayout.getVisibility() == View.VISIBLE) {
                    tipCheckBox.setChecked(false);
                    tipAllLayout.setVisibility(View.GONE);
                    return;
                }
                tipCheckBox.setChecked(true);
                tipAllLayout.setVisibility(View.VISIBLE);
                if (menuDetail != null) {
                    EventStats.onEvent("dressing", menuDetail.menuId, ""
                            + menuDetail.typeId, menuDetail.id + "", "tips" + "_" + menuDetail.menuId + "_" + menuDetail.id, actionFrom);
                }
                break;

            case R.id.layout_takephoto_bottom_bg:
                hideTips();
                break;

            case R.id.camera_take:
                // The button stays disabled until releaseCamera runs, which every state change
                // away from the take screen does, so a second tap cannot start another capture.
                takeButton.setEnabled(false);
                // get an image from the camera
                hideTips();
                if (camera != null) {

                    try {
                        // Shutter sound plays from shutterCallback; the JPEG arrives in
                        // pictureCallback, which moves on to adjustment.
                        camera.takePicture(shutterCallback, null, pictureCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "拍照失败,请重试", Toast.LENGTH_SHORT).show();
                        takeButton.setEnabled(true);
                    }
                    EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "", "photo" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_null" + "_null_null_" + (currentStep + 1), actionFrom);

                }
                break;
            case R.id.layout_take_tip_all:
                hideTips();
                break;
            case R.id.btn_takephoto_xinshouzhinan:
                hideTips();

                Intent intentBeginnerGuide = new Intent();
                intentBeginnerGuide.setClass(DressingChangeFaceActivity.this, WebViewActivity.class);
                HomeListItemEntity entity = new HomeListItemEntity();
                entity.typeName = "新手指南";
                entity.contentUrl = "http://www.guide.example/jzt/clkd/paizhaojiqiao_";
                entity.canShare = 0;
                intentBeginnerGuide.putExtra("webview-intent", entity);
                startActivity(intentBeginnerGuide);
                break;
            // Leaving the result drops the second photo and the result bitmap and goes back to the
            // choose screen.
            case R.id.camera_back_result:
                ImageUtils.recycle(resultBitmap);
                ImageUtils.recycle(stepTwoBitmap);
                setViewState(STATE_MAIN);
                break;
            case R.id.tv_takephoto_finish:
                finish();
                break;
            case R.id.camera_share_share: {
                shareInfo = new ShareInfoEntity();
                // The fragment delivers the filtered image to shareHandler, which stores its path
                // and opens the share dialog.
                lvJingFragment.obtainResultImage(shareHandler);
            }
            break;
            case R.id.camera_share_save:
                EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "", "save" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_null_null_" + photoType, actionFrom);
                lvJingFragment.obtainResultImage(saveHandler);
                break;
            case R.id.tv_takephoto_lookdetail:
                Intent detailIntent = new Intent();
                detailIntent.setClass(getApplicationContext(), DetailActivity.class);
                detailIntent.putExtra("detail-action-from", actionFrom.toString());
                detailIntent.putExtra("detail-intent", menuDetail.itemId);
                startActivity(detailIntent);
                break;
            case R.id.layout_addhuodong:
                // The upload overlay opens first, then the filtered image goes to uploadHandler,
                // which passes it to the presenter.
                uploadAllLayout.setVisibility(View.VISIBLE);
                EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "", "upload" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "click" + "_null_" + photoType, actionFrom);
                lvJingFragment.obtainResultImage(uploadHandler);
                break;
            case R.id.btn_loadfail_actionbar_back:
                finish();
                break;
            case R.id.layout_fail_reload:
                initDressingInfo();
                break;
            case R.id.btn_shiyihuodong_quxiaoupload:
                // Cancels this screen's pending requests and resets the panels, so the next upload
                // opens on the uploading view.
                NetClient.cancelRequests(DressingChangeFaceActivity.this);
                EventStats.onEvent("dressing", menuDetail.menuId, ""
                        + menuDetail.typeId, menuDetail.id + "", "upload" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "cancel" + "_null_" + photoType, actionFrom);
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                uploadAllLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_shiyihuodong_fail_quxiao:
                uploadAllLayout.setVisibility(View.GONE);
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_shiyihuodong_fail_tryagain:
                uploadFailLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                lvJingFragment.obtainResultImage(uploadHandler);
                break;
            case R.id.camera_adjust_hecheng_finish_changeface:
                LogUtils.debug("--------------------", "hecheng");

                // Disabled here and enabled again by MainHandler when the result is shown, so
                // repeated taps do not start several merges.
                finishChangeFaceButton.setEnabled(false);
                if (hechengLoadingLayout != null) {
                    loadingText.setText(getResources().getString(R.string.hechengingchangeface));
                    hechengLoadingLayout.setVisibility(View.VISIBLE);
                }
                EventStats.onEvent("dressing", menuDetail.menuId, ""
                        + menuDetail.typeId, menuDetail.id + "", "deal" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_null_null_" + photoType, actionFrom);
                hideTips();
                // The merge runs on a new thread. The button is enabled again when the result
                // is shown.
                new Thread(new FaceStepTask(touchImageView.getDisplayBitmap(), 0)).start();
                break;
            case R.id.camera_adjust_hecheng_half_changeface:

                LogUtils.debug("--------------------", "half");

                try {
                    // The enabled check stops repeated taps; the button is enabled again right
                    // away because nothing runs in the background here.
                    if (halfChangeFaceButton.isEnabled()) {
                        halfChangeFaceButton.setEnabled(false);
                        if (hechengLoadingLayout != null) {
                            hechengLoadingLayout.setVisibility(View.VISIBLE);
                        }
                        hideTips();

                        ImageUtils.recycle(halfResultBitmap);

                        hechengLoadingLayout.setVisibility(View.GONE);
                        halfChangeFaceButton.setEnabled(true);
                        loadingText.setText("");
                        // Returns to the choose screen, advances to step 1 and flies the first
                        // photo aside; ResultAnimListener then plays layout 1.
                        setViewState(STATE_MAIN);
                        currentStep = currentStep + 1;
                        playResultAnimation();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_default_face:
                xuanfuTipLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_default_bg:
                xuanfuTipLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_xuanfu_tip:
                xuanfuTipLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_back_xuanfutip:
                xuanfuTipLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_choose_take_xuanfu:
                xuanfuTipLayout.setVisibility(View.GONE);
                photoType = "photo";

                setViewState(STATE_TAKE);
                break;
            case R.id.btn_choose_ablumb_xuanfu:
                xuanfuTipLayout.setVisibility(View.GONE);

                photoType = "file";

                Intent intentGallery2 = new Intent(DressingChangeFaceActivity.this,
                        SelectPhotoActivity.class);
                intentGallery2.putExtra("issns", false);
                intentGallery2.putExtra("maxCount", 1);
                startActivityForResult(intentGallery2, 3);
                break;
            // Share-dialog buttons: each sets the label, copies it onto menuDetail and calls
            // ShareHelper with its platform code (2, 1, 3, 5 or 4) and the file from sharePicPath.
            case R.id.layout_dialog_wxcircle:
                shareType = "Circle";
                fillShareInfo();
                ShareHelper.share(this, 2, new File(sharePicPath), menuDetail);
                break;
            case R.id.layout_dialog_wxfriend:
                shareType = "Friend";
                fillShareInfo();
                ShareHelper.share(this, 1, new File(sharePicPath), menuDetail);
                break;
            case R.id.layout_dialog_qqfriend:
                //分享到qq好友
                shareType = "QQ";
                fillShareInfo();
                ShareHelper.share(this, 3, new File(sharePicPath), menuDetail);
                break;
            case R.id.layout_dialog_sina:
                //分享到新浪微博
                shareType = "Weibo";
                fillShareInfo();

                EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "",
                        "share" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "click" + "_" + shareType + "_" + photoType, actionFrom);

                ShareHelper.share(this, 5, new File(sharePicPath), menuDetail);
                break;
            case R.id.layout_dialog_qqzone:
                //分享到qq空间
                shareType = "Qzone";
                fillShareInfo();


                ShareHelper.share(this, 4, new File(sharePicPath), menuDetail);
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFooterVisible(false);

        // The extra must be present: menuDetail is used right after this and while the layout is
        // bound.
        menuDetail = (MenuDetialEntity) getIntent().getSerializableExtra("bean");
        menuDetail.menuId = "33";
        menuDetail.typeId = "31";
        menuDetail.itemId = "0";


        stepCount = 2;
        currentStep = 0;
        firstFocus = true;

        setContentView(R.layout.activity_takephoto_changeface);

        lvJingFragment = (LvJingFragment) getSupportFragmentManager().findFragmentById(R.id.lvjing_fragment);


        EventStats.onEvent("dressing", menuDetail.menuId, menuDetail.typeId, String.valueOf(menuDetail.id), "enter" + "_" + menuDetail.menuId + "_" + menuDetail.id, actionFrom);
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

        filesDirPath = getApplicationContext().getFilesDir().getAbsolutePath();

        initDressingInfo();
    }


    /**
     * Speaker icon follows the "audioswitch" preference, which defaults to true.
     */
    private void updateAudioSwitchIcon() {
        if (PrefUtil.get("audioswitch", true)) {
            audioSwitchIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.audio_open));
        } else {
            audioSwitchIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.audio_close));

        }
    }



    /**
     * Shared by every shot; it switches to STATE_ADJUST and then processes the frame.
     */
    private Camera.PictureCallback pictureCallback = new PictureCallbackImpl(this);


    /*
     * 合成两张图片的换脸结果
     */
    class FaceStepTask implements Runnable {

        Bitmap faceBitmap = null;

        int faceIndex = 0;

        FaceStepTask(Bitmap bitmap, int index) {
            faceBitmap = bitmap;
            faceIndex = index;
        }

        @Override
        public void run() {
            mainHandler.sendEmptyMessage(0);

            LogUtils.debug("-------------------------", "合成结果");


            // Output goes into the same "hers/takephoto" directory that onDestroy deletes.
            changeFaceResultPath = ImageUtils.buildFilePath("", "hers/takephoto", true, 0);

            LogUtils.debug("-------------------------", "" + stepOnePath + "---" + stepTwoPath + "---" + changeFaceResultPath + "");


            for (int i = 0; i < 6; i++) {
                LogUtils.debug("-------------------------", "" + leftFacePoints[i] + "-----" + rightFacePoints[i]);
            }


            int[] leftFacePointsInt = new int[6];
            int[] rightFacePointsInt = new int[6];
            for (int i = 0; i < leftFacePointsInt.length; i++) {
                leftFacePointsInt[i] = (int) leftFacePoints[i];
                rightFacePointsInt[i] = (int) rightFacePoints[i];
            }

            jni.getPicForChangeFace(stepOnePath, stepTwoPath, changeFaceResultPath, leftFacePointsInt, rightFacePointsInt);


            // The merged file becomes the single entry in the filter list, with a filtered copy in
            // "hers/lvjing" created through createFilterImage.
            lvjingEntity = new LvjingImageEntity(changeFaceResultPath, "");
            lvjingEntity.id = "YT";
            lvjingEntity.lvjing_img_path = ImageUtils.createFilterImage(changeFaceResultPath, "hers/lvjing", true, "YT");
            ArrayList<LvjingImageEntity> imglets = new ArrayList<>();
            imglets.add(lvjingEntity);
            // contentHeight is 100, or 210 when an event entry exists (see initDressingInfo).
            lvJingFragment.setImages(imglets, 0, 1, contentHeight);

            // The one-second delay gives the fragment time to take the images before the result
            // screen shows.
            mainHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug("+++++++++++++++++", "++++++++++++");
        ImageUtils.recycle(shareBitmap);
        ImageUtils.recycle(resultBitmapC);
        ImageUtils.recycle(resultBitmap);
        ImageUtils.recycle(halfResultBitmap);
        ImageUtils.recycle(stepOneBitmap);
        ImageUtils.recycle(stepTwoBitmap);
        ImageUtils.recycle(lastBitmap);
        ImageUtils.deleteDir("hers/takephoto");
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }


    /**
     * 获取分享结果
     */
    @Override
    protected void onResume() {
        // After returning from a share app, ShareHelper.shareResult holds 1 for success, -1 for
        // failure or 0 for no answer; a non-zero result is logged once and then reset to 0 along
        // with shareInfo.
        super.onResume();
        LogUtils.debug("----", "onresume");

        if (shareInfo != null) {
            if (ShareHelper.shareResult != 0) {
                if (ShareHelper.shareResult == 1) {
                    EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "",
                            "share" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "success" + "_" + shareType + "_" + photoType, actionFrom);

                } else if (ShareHelper.shareResult == (-1)) {
                    EventStats.onEvent("dressing", menuDetail.menuId, "" + menuDetail.typeId, menuDetail.id + "", "share" + "_" + menuDetail.menuId + "_" + menuDetail.id + "_" + "fail" + "_" + shareType + "_" + photoType, actionFrom);
                }
                shareInfo = null;
                ShareHelper.shareResult = 0;
            }
        }
        if (viewState == STATE_TAKE) {
            restartPreview();
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.debug("------------", "onWindowFocusChanged " + hasFocus + "-----------" + firstFocus);

        if (hasFocus && firstFocus) {
            initAnimations();
            startStepAnimation(0);
            firstFocus = false;
        }
    }

    /**
     * Plays the shutter sound at full volume when the sound preference is on; the sound id comes
     * from the pool loaded in initLayoutFlags.
     */
    static class ShutterListener implements Camera.ShutterCallback {
        private final DressingChangeFaceActivity activity;

        ShutterListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onShutter() {
            if (PrefUtil.get("audioswitch", true)) {
                activity.soundPool.play(activity.soundIds.get(1), 1f, 1f, 0, 0, 1f);
            }
        }
    }

    /**
     * Dragging an eye or mouth mark moves it and the landmark under it (view pixels / faceScale),
     * with the magnifier showing the picture around it.
     */
    static class TouchListener implements View.OnTouchListener {
        private final DressingChangeFaceActivity activity;
        private float lastX;
        private float lastY;

        TouchListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Left eye uses points 0,1, right eye 2,3 and mouth 4,5 of the current step's array.
            int index = v == activity.leftEyeView ? 0 : (v == activity.rightEyeView ? 2 : 4);
            float[] points = activity.currentStep == 0 ? activity.leftFacePoints : activity.rightFacePoints;
            Bitmap source = activity.currentStep == 0 ? activity.stepOneBitmap : activity.stepTwoBitmap;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    activity.xuanfuPreview.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas use raw screen coordinates because the view itself moves during the
                    // drag, which would shift view-relative coordinates.
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    v.setTranslationX(v.getTranslationX() + dx);
                    v.setTranslationY(v.getTranslationY() + dy);
                    // Before the first detection faceScale is 0; the mark still moves but the
                    // landmark is left alone to avoid dividing by zero. With dx = 24 and faceScale
                    // = 2.4 the landmark moves 10 image pixels.
                    if (activity.faceScale > 0) {
                        points[index] += dx / activity.faceScale;
                        points[index + 1] += dy / activity.faceScale;
                    }
                    // The magnifier gets the mark's center in view pixels, the step's source
                    // bitmap, the feature number (index / 2 gives 0, 1 or 2) and the landmark in
                    // image pixels.
                    activity.xuanfuPreview.setPreviewFeature(v.getTranslationX() + v.getWidth() / 2f,
                            v.getTranslationY() + v.getHeight() / 2f, source, index / 2, activity.faceScale,
                            points[index], points[index + 1]);
                    break;
                default:
                    // Any other action, including up and cancel, hides the magnifier and logs the
                    // adjustment.
                    activity.xuanfuPreview.setVisibility(View.GONE);
                    activity.onAdjustEnd();
                    break;
            }
            return true;
        }
    }

    /** Saves the filtered result as a kept picture. */
    static class SaveHandler extends DressingTakePhotoActivity.SaveImageHandler {
        /**
         * Passes this activity to the shared save handler of DressingTakePhotoActivity, which does
         * all the work.
         */
        SaveHandler(DressingChangeFaceActivity activity) {
            super(activity);
        }
    }

    /** Opens the share dialog for the filtered result. */
    static class ShareHandler extends Handler {
        private final DressingChangeFaceActivity activity;

        ShareHandler(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 0 carries the image list; any other message is ignored.
            if (msg.what != 0) {
                return;
            }
            activity.sharePicPath = ((List<LvjingImageEntity>) msg.obj).get(0).getPreferedPath();
            // The activity is also the click listener, so the dialog's buttons come back to
            // onClick by id.
            ToastUtils2.showShareDialog(activity, activity);
        }
    }

    /** Sends the filtered result to the campaign. */
    static class UploadHandler extends Handler {
        private final DressingChangeFaceActivity activity;

        UploadHandler(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // A non-zero what means the fragment produced no image, which is reported as an upload
            // failure.
            if (msg.what != 0) {
                activity.onUploadFailure("no picture");
                return;
            }
            // The activity is the view for the presenter, so progress, success and failure come
            // back through updateProgress, onUploadSuccess and onUploadFailure.
            activity.presenter.upload(((List<LvjingImageEntity>) msg.obj).get(0).getPreferedPath(),
                    activity.menuDetail.id, activity);
        }
    }

    /** The face slot is in place: the choice of taking or picking a photo shows. */
    static class StepOneAnimListener extends AnimatorListenerAdapter {
        private final DressingChangeFaceActivity activity;

        StepOneAnimListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.chooseBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the slots are back in the step-0 layout after the user returns from step 1; it
     * shows the choose bar again.
     */
    static class StepTwoAnimListener extends AnimatorListenerAdapter {
        private final DressingChangeFaceActivity activity;

        StepTwoAnimListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.chooseBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /** The face has shrunk aside and the body slot is in place: the choice shows for the body. */
    static class HalfAnimListener extends AnimatorListenerAdapter {
        private final DressingChangeFaceActivity activity;

        HalfAnimListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.chooseBottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /** The first photo has flown into the left slot: the slots move on to the body step. */
    static class ResultAnimListener extends AnimatorListenerAdapter {
        private final DressingChangeFaceActivity activity;

        ResultAnimListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            activity.stepAnimImage.setVisibility(View.GONE);
            // The face slot now shows the first photo itself, and layout 1 moves the slots on for
            // the second photo.
            activity.defaultFaceImage.setImageBitmap(activity.stepOneBitmap);
            activity.startStepAnimation(1);
        }
    }

    /** The zoom onto the detected face has ended: the adjustable view and marks take over. */
    static class EyeAnimListener extends AnimatorListenerAdapter {
        private final DressingChangeFaceActivity activity;

        EyeAnimListener(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The animated copy is hidden and the touch view, which holds the same bitmap and
            // matrix, takes its place together with the three marks.
            activity.adjustAnimImage.setVisibility(View.GONE);
            activity.touchImageView.setVisibility(View.VISIBLE);
            activity.leftEyeView.setVisibility(View.VISIBLE);
            activity.rightEyeView.setVisibility(View.VISIBLE);
            activity.mouthView.setVisibility(View.VISIBLE);
        }
    }

    /** 0 merging starts, 1 the result is in the filter panel, 7 open the campaign's page (obj). */
    static class MainHandler extends Handler {
        private final DressingChangeFaceActivity activity;

        MainHandler(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    activity.hechengLoadingLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    activity.hechengLoadingLayout.setVisibility(View.GONE);
                    activity.setViewState(activity.STATE_RESULT);
                    activity.bottomShareLayout.setVisibility(View.VISIBLE);
                    // The finish button disabled in onClick becomes usable again once the result
                    // screen is up.
                    activity.finishChangeFaceButton.setEnabled(true);
                    break;
                case 7:
                    // Delivered by onUploadSuccess from KitKat on, one second after the upload
                    // overlay closes.
                    activity.startActivity((Intent) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /** A captured frame goes to the adjust page. */
    static class PictureCallbackImpl implements Camera.PictureCallback {
        private final DressingChangeFaceActivity activity;

        PictureCallbackImpl(DressingChangeFaceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The state switch releases the camera and shows the touch view before the frame is
            // decoded; if detection then fails, detectFaces switches on to STATE_MAIN.
            activity.setViewState(activity.STATE_ADJUST);
            activity.onPictureTaken(data);
        }
    }

}
