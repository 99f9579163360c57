/*
 * Edits one picture out of a list of LvjingImageEntity items passed in the intent. The user can
 * open one of three option modes (MODE_BEAUTY, MODE_LVJING, MODE_WATERMARK) on the
 * ImageOptionsFragment panel, or delete the picture. The static start helpers write the list, the
 * index and the flags under extra keys that shouldContinueWithIntent reads back. Confirm either
 * hands the handler to the fragment's applyEffect or, for the watermark mode, runs SubmitTask on
 * DailyNew's executor. ImageEditHandler then replaces the list and currentEntity and may return
 * the list with result code 200 and close. The click handlers, the handler and the checkbox
 * listener all share the list, position and currentEntity.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.FileCacheUtils;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.fragment.ImageOptionsFragment;
import cn.j.guang.ui.task.SubmitTask;
import cn.j.guang.ui.view.LargeDraweeView;
import cn.j.guang.ui.view.TextViewPlus;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片编辑界面，包含绿镜，美颜滤镜等效果的对图片操作界面
 * 
 */

public class ImageEditActivity extends BaseActivity implements OnClickListener {

    /**
     * Mode codes kept in mode; these are not the tab indexes passed to showOptions (MODE_LVJING
     * opens tab 0, MODE_BEAUTY tab 1, MODE_WATERMARK tab 2).
     */
    static final int MODE_BEAUTY = 1;
    static final int MODE_LVJING = 2;
    static final int MODE_WATERMARK = 3;
    /**
     * Set only by the watermark checkbox listener; in the watermark mode it decides whether
     * confirm runs SubmitTask or returns the list as it is.
     */
    boolean needSave;
    /**
     * Copied from PostEditActivity.anonymous in onContentReady and passed on to SubmitTask.
     */
    boolean fromPostEdit;
    /**
     * Always entities.get(position) at first; ImageEditHandler swaps it for the entity at msg.arg1
     * when a result arrives.
     */
    LvjingImageEntity currentEntity;
    /**
     * Stays 0 until setMode runs; with 0, onConfirm falls through to default and does nothing.
     */
    private int mode;
    Handler handler = new ImageEditHandler(this);
    int position;
    private boolean fromCamera;
    /**
     * When true, onViewReady opens MODE_LVJING at once, without the bottom buttons.
     */
    private boolean lvJingOnly;
    private ArrayList<LvjingImageEntity> entities;
    private ImageView backButton;
    private TextViewPlus titleView;
    private TextView beautyButton;
    private TextView filterButton;
    private TextView closeButton;
    private TextView deleteButton;
    private TextView confirmButton;
    private TextView watermarkButton;
    private ViewGroup bottomButtonLayout;
    private ViewGroup confirmLayout;
    LargeDraweeView previewView;
    private ViewGroup watermarkLayout;
    private CheckBox watermarkCheckBox;
    ImageOptionsFragment optionsFragment;
    LinearLayout progressBar;

    /**
     * Wraps the single path in a one-element list at index 0 and sets both the camera and the
     * lvjingOnly flags, so the editor opens straight in MODE_LVJING with the retake and use
     * labels. The context is cast to Activity, so it must be one.
     */
    public static void startFromCamera(Context context, String path, int requestCode) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        ArrayList<LvjingImageEntity> list = new ArrayList<LvjingImageEntity>();
        list.add(new LvjingImageEntity(path, ""));
        intent.putExtra("lvjingimgentitylist", list);
        intent.putExtra("pos", 0);
        intent.putExtra("isFromCamera", true);
        intent.putExtra("lvjingOnly", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the same extra keys as startFromCamera but sets no camera flag, so fromCamera reads
     * back as false.
     */
    public static void startWithList(Context context, ArrayList<LvjingImageEntity> data, int pos, boolean lvjingOnly, int requestCode) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("lvjingOnly", lvjingOnly);
        intent.putExtra("lvjingimgentitylist", data);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Starts through the fragment, so the result goes to that fragment's onActivityResult rather
     * than its activity's.
     */
    public static void startFromFragment(Fragment frag, ArrayList<LvjingImageEntity> data, int pos, boolean lvjingOnly, int requestCode) {
        Intent intent = new Intent(frag.getActivity(), ImageEditActivity.class);
        intent.putExtra("pos", pos);
        intent.putExtra("lvjingOnly", lvjingOnly);
        intent.putExtra("lvjingimgentitylist", data);
        frag.startActivityForResult(intent, requestCode);
    }

    private void setTitleWithIcon(String text, int drawable) {
        titleView.setText(text);
        titleView.setDrawableLeft(this.getResources().getDrawable(drawable));
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Each known mode hides the back button and the bottom bar, shows the confirm bar, opens the
     * panel on its tab and shrinks the preview. The mode is stored after the switch, so an unknown
     * value changes no views but is still kept.
     */
    private void setMode(int mode) {
        switch (mode) {
            case MODE_LVJING:
                backButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                setTitleWithIcon(getString(R.string.image_edit_lvjing), R.drawable.ltj_bianjtp_lvjing_bai);
                optionsFragment.setPanelVisibility(View.VISIBLE);
                optionsFragment.showOptions(entities, position, 0);
                adjustPreviewMargins();
                // Statistics event with a map payload; the beauty case below sends a plain string
                // value instead.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "open");
                StatisticsUtils.onEvent(DailyNew.appContext, "pic_filter", map);
                break;
            case MODE_BEAUTY:
                backButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                setTitleWithIcon(getString(R.string.image_edit_onekey_beautify), R.drawable.ltj_bianjtp_meiyan_bai);
                optionsFragment.setPanelVisibility(View.VISIBLE);
                optionsFragment.showOptions(entities, position, 1);

                adjustPreviewMargins();
                StatisticsUtils.onEvent(DailyNew.appContext, "pic_onekeybeauty", "open");
                break;
            case MODE_WATERMARK:
                backButton.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                // The watermark layout is shown only here, and nothing in this class hides it
                // again.
                watermarkLayout.setVisibility(View.VISIBLE);
                setTitleWithIcon(getString(R.string.image_edit_watermark), R.drawable.ltj_bianjtp_shuiyin_bai);
                optionsFragment.setPanelVisibility(View.VISIBLE);
                optionsFragment.showOptions(entities, position, 2);

                adjustPreviewMargins();
                break;
        }
        this.mode = mode;
    }

    private void bindTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_deal_iv_back);
        backButton.setOnClickListener(this);

        titleView = (TextViewPlus) findViewById(R.id.img_deal_tv_title);

    }

    /**
     * Gate for the three mode buttons: when the origin path is not supported, a toast is shown and
     * the mode stays as it was.
     */
    private boolean isImageSupported() {
        boolean ok = ImageUtils.isSupported(currentEntity.origin_img_path);
        if (!ok) {
            showToast(getString(R.string.image_edit_unsupport_tip));
        }
        return ok;
    }

    private void onConfirm() {
        switch (mode) {
            case MODE_LVJING:
                optionsFragment.applyEffect(handler);
                break;
            case MODE_BEAUTY:
                optionsFragment.applyEffect(handler);
                break;
            case MODE_WATERMARK:
                // The progress bar shows only when the watermark is on; ImageEditHandler hides it
                // again when SubmitTask reports.
                if (currentEntity.hasShuiyin) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Without a checkbox change there is nothing to save, so the current list is
                // returned at once and the screen closes.
                if (needSave) {
                    SubmitTask task = new SubmitTask(this, entities, position, true, fromPostEdit, handler);
                    DailyNew.getExecutor().submit(task);
                } else {
                    returnResult();
                    finish();
                }
                if (currentEntity.hasShuiyin) {
                    StatisticsUtils.onEvent(DailyNew.appContext, "pic_watermark", "confirm");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cast needs the preview's parent to be a RelativeLayout. It leaves 10dp at each side and
     * 144dp below the preview.
     */
    private void adjustPreviewMargins() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
        params.setMargins(DensityUtils.dpToPx(10f), 0, DensityUtils.dpToPx(10f), DensityUtils.dpToPx(144f));
        previewView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWindowBeforeCreate();
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses result code 200 rather than RESULT_OK, so callers must test for 200. It only sets the
     * result; callers call finish themselves.
     */
    final void returnResult() {
        Intent i = new Intent();
        i.putExtra("lvjingimgentitylist", entities);
        this.setResult(200, i);
    }

    @Override
    protected boolean shouldContinueWithIntent(Intent intent) {
        // A missing list finishes the screen and returns false. There is no range check on pos, so
        // an index beyond the list makes get throw.
        entities = (ArrayList<LvjingImageEntity>) intent.getSerializableExtra("lvjingimgentitylist");
        position = intent.getIntExtra("pos", 0);
        lvJingOnly = intent.getBooleanExtra("lvjingOnly", false);
        fromCamera = intent.getBooleanExtra("isFromCamera", false);
        if (entities == null) {
            finish();
            return false;
        } else {
            currentEntity = entities.get(position);
        }
        return true;
    }

    @Override
    protected void initListeners() {
        // The layout is set here, so the findViewById and fragment lookups in onViewReady depend
        // on this running first.
        setContentView(R.layout.activity_post_img_deal);
    }

    @Override
    protected void onViewReady() {
        bindTitleBar();

        confirmButton = (TextView) findViewById(R.id.img_deal_iv_confirm);
        confirmButton.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.img_deal_iv_close);
        closeButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.img_deal_tv_shanchu);
        deleteButton.setOnClickListener(this);
        beautyButton = (TextView) findViewById(R.id.img_deal_tv_meiyan);
        beautyButton.setOnClickListener(this);
        filterButton = (TextView) findViewById(R.id.img_deal_tv_lvjing);
        filterButton.setOnClickListener(this);
        watermarkButton = (TextView) findViewById(R.id.img_deal_tv_shuiyin);
        watermarkButton.setOnClickListener(this);
        bottomButtonLayout = (ViewGroup) findViewById(R.id.img_deal_layout_bottom_btn);
        confirmLayout = (ViewGroup) findViewById(R.id.img_deal_layout_confirm);
        watermarkLayout = (ViewGroup) findViewById(R.id.img_deal_layout_shuiyin);
        watermarkCheckBox = (CheckBox) findViewById(R.id.img_deal_ck_shuiyin);
        // The state is set before the listener is attached, so the initial value neither triggers
        // the listener nor sets needSave.
        watermarkCheckBox.setChecked(currentEntity.hasShuiyin);
        watermarkCheckBox.setOnCheckedChangeListener(new WatermarkCheckListener(this));

        previewView = (LargeDraweeView) findViewById(R.id.img_deal_iv_preview);
        progressBar = (LinearLayout) findViewById(R.id.probar);
        optionsFragment = (ImageOptionsFragment) getSupportFragmentManager().findFragmentById(R.id.img_deal_lvjing_fragment);
        optionsFragment.setPanelVisibility(View.GONE);
        // The fragment gets the same handler that onConfirm passes to applyEffect and that
        // SubmitTask posts to.
        optionsFragment.setHandler(handler);

        optionsFragment.setPreviewViews(previewView, progressBar);
        // In the camera flow the close and confirm buttons are relabelled and lose their
        // backgrounds, and confirm is widened to 90dp to fit its text.
        if (fromCamera) {
            closeButton.setText(getString(R.string.post_takephoto_retry));
            closeButton.setBackgroundResource(0);
            ViewGroup.LayoutParams l = confirmButton.getLayoutParams();
            l.width = DensityUtils.dpToPx(90f);
            confirmButton.setLayoutParams(l);
            confirmButton.setText(getString(R.string.post_takephoto_use));
            confirmButton.setBackgroundResource(0);
        }
        if (lvJingOnly) {
            setMode(MODE_LVJING);
        }
    }

    @Override
    protected void onContentReady() {
        if (currentEntity != null) {
            // getPreferedPath is turned into a file URI before loading.
            String imagePath = FileCacheUtils.toFileUri(currentEntity.getPreferedPath());
            previewView.loadImage(imagePath);
        }
        // The static flag is read once here; onConfirm later uses this copy.
        fromPostEdit = PostEditActivity.anonymous;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and close both finish without calling setResult, so the caller gets the default
            // cancelled result.
            case R.id.img_deal_iv_back:
                finish();
                break;
            case R.id.img_deal_iv_close:
                finish();
                break;
            case R.id.img_deal_iv_confirm:
                onConfirm();
                break;
            case R.id.img_deal_tv_meiyan:
                if (isImageSupported()) {
                    setMode(MODE_BEAUTY);
                }
                break;
            case R.id.img_deal_tv_lvjing:
                if (isImageSupported()) {
                    setMode(MODE_LVJING);
                }
                break;
            case R.id.img_deal_tv_shuiyin:
                if (isImageSupported()) {
                    setMode(MODE_WATERMARK);
                }
                break;
            // The entity is flagged, not removed, so the list keeps its size and the caller finds
            // the deleted flag at the same index.
            case R.id.img_deal_tv_shanchu:
                currentEntity.deleted = true;
                entities.set(position, currentEntity);
                returnResult();
                finish();
                StatisticsUtils.onEvent(DailyNew.appContext, "pic_delete");
                break;

        }
    }

    /** Full screen, set before the window is created. */
    private void initWindowBeforeCreate() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Results of SubmitTask and of the options panel: MSG_SUBMIT_DONE with arg1 the index, arg2 1
     * to return the list and close, obj the list; MSG_SUBMIT_FAILED keeps the editor open.
     */
    static class ImageEditHandler extends Handler {
        private final ImageEditActivity activity;

        ImageEditHandler(ImageEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // On both done and failed the progress bar is hidden, matching the one shown in
            // onConfirm.
            if (msg.what == SubmitTask.MSG_SUBMIT_DONE) {
                activity.progressBar.setVisibility(View.GONE);
                activity.entities = (ArrayList<LvjingImageEntity>) msg.obj;
                activity.currentEntity = activity.entities.get(msg.arg1);
                // With any other arg2, the editor stays open on the updated entity.
                if (msg.arg2 == 1) {
                    activity.returnResult();
                    activity.finish();
                }
            } else if (msg.what == SubmitTask.MSG_SUBMIT_FAILED) {
                activity.progressBar.setVisibility(View.GONE);
                activity.showToast(activity.getString(R.string.image_edit_unsupport_tip));
            }
        }
    }

    /** The watermark switch: marks the picture and that it must be saved again. */
    static class WatermarkCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final ImageEditActivity activity;

        WatermarkCheckListener(ImageEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the flag on the shared entity; it is saved only when confirm runs SubmitTask.
            activity.currentEntity.hasShuiyin = isChecked;
            activity.needSave = true;
        }
    }
}
