/*
 * Runs the bottom input bar of a post editor, where tabs swap the soft keyboard for picture,
 * emoji, video, voice, link and vote panels sized to the measured keyboard height. The integer
 * inputState records which panel is shown or pending. KeyboardLayoutListener measures the window
 * on each layout pass, and its onKeyboardShown and onKeyboardHidden turn pending states into shown
 * ones once the keyboard closes. postType decides whether pictures go to the grid or, in mode 100,
 * to multiContent. Results from the camera, picker, vote, video and link screens come back through
 * onActivityResult. bindViews, and bindInput for the text field, must run before the tabs are
 * used.
 */
package cn.j.guang.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.entity.ViewState;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.library.widget.StatusLinearLayout;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.upload.LvjingManager;
import cn.j.guang.ui.activity.AddPostLinkActivity;
import cn.j.guang.ui.activity.CameraActivity;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.activity.post.VoteOptsEditActivity;
import cn.j.guang.ui.activity.video.VideoChooserActivity;
import cn.j.guang.ui.activity.video.VideoEntity;
import cn.j.guang.ui.model.OpenTypeData;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.helper.PostEditText2;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.postdetail.MultiContentAdapter;
import cn.j.guang.ui.view.BottombarOptionsLinearLayout;
import cn.j.guang.ui.view.PictureGridView;
import cn.j.guang.ui.view.PostVideoLayout;
import cn.j.guang.ui.view.option.PostOptionsView;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.InputUtil;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布页底部输入组件
 */
public class SendContentFragment extends BaseFragment implements OnClickListener {

    /**
     * Request code used by openCamera; onActivityResult matches camera results by the literal 15,
     * so changing this value alone would leave camera results unhandled.
     */
    public static int cameraRequestCode = 15;
    private LinearLayout maskView;
    /**
     * Set when the picture tab or the camera tab is used and never set back to false in this
     * class; isPicked reports it.
     */
    private boolean hasPicked = false;
    private View linkTab;
    private ImageView linkIcon;
    private TextView linkCountView;
    private View videoTab;
    private ImageView videoIcon;
    private TextView videoCountView;
    private PostVideoLayout videoLayout;
    /**
     * When true, updateLinkButton always hides the link tab, and restoreVoteOptions may restore
     * the group itself from the cached vote draft when no group id is given.
     */
    private boolean linkOnly;
    private CircleListEntity.LinkBtnStatus linkBtnStatus;
    /**
     * Filled from the cached link draft or from the link editor's result; getValidLinks prunes it
     * in place, and updateLinkCount derives the badge from it.
     */
    private ArrayList<PostLinkItemEntity> linkItems;
    private View voteOptTab;
    private TextView voteOptText;
    private TextView voteOptCountView;
    /**
     * Vote options of a mixed post, set from a draft or the vote editor result; these are separate
     * from the option rows that getVoteOptions reads from optionsLayout.
     */
    private ArrayList<String> voteOptions;
    /**
     * Current post type, 0, 2, 3 or 100 in this code; 100 sends pictures to multiContent instead
     * of the grid, and 2 adds the option rows' height in getPanelHeight.
     */
    int postType;
    /**
     * Written only by KeyboardLayoutListener, which sets it to the keyboard state seen on the
     * latest layout pass.
     */
    boolean keyboardShown;
    /**
     * Becomes true on the first layout pass that sees the keyboard; from then on panel taps made
     * while the keyboard is up are deferred to pending states, and panels may be sized to
     * maxLayoutHeight. Cleared in onDestroy.
     */
    boolean keyboardMeasured;
    /**
     * Height in pixels of the last keyboard seen; it keeps that value after the keyboard closes,
     * since the listener only writes it while the keyboard is shown.
     */
    int maxLayoutHeight;
    /**
     * Set when a vote, link or mode-100 picture result arrives while the keyboard is up in state
     * 0; the layout listener clears it and calls refreshInput once the keyboard hides.
     */
    boolean pendingRefresh;
    /** Mode 100's pictures sit in the multi-content editor (its adapter sets this), not in the grid. */
    public MultiContentAdapter multiContent;
    private PanelListener panelListener;
    private ImageListener imageListener;
    private VisibilityListener visibilityListener;
    private OnClickListener typeOptionClickListener = new PostTypeClickListener(this);
    PostOptionsView.LayoutChangeListener layoutChangeListener = new OptionsLayoutListener(this);
    private BottombarOptionsLinearLayout.OptionFocusListener optionFocusListener = new VoteOptionFocusListener(this);
    /**
     * Shown by fetchLinkWhiteList and dismissed by whichever of the two whitelist listeners
     * answers.
     */
    Dialog loadingDialog;
    /**
     * Registered in onActivityCreated and removed in onDestroy, both only when the activity is not
     * full screen.
     */
    private OnGlobalLayoutListener layoutListener = new KeyboardLayoutListener(this);
    public boolean singleLine;
    /**
     * Domains parsed from the whitelist response; while it is null or empty, openLinkEditor does
     * nothing and the link tab fetches it first.
     */
    public ArrayList<String> linkWhiteList;
    private final int voteRequestCode = 700;
    private final int linkRequestCode = 10000;
    /**
     * Bar state: 0 keyboard, 1 picture panel, 2 emoji panel, 3 voice input, 4, 5 and 8 picture,
     * emoji and video panels waiting for the keyboard to close, 6 text with the keyboard asked
     * for, 7 video panel.
     */
    private int inputState;
    private View rootView;
    View contentView;
    private PictureGridView pictureGrid;
    private ImageView textIcon;
    private View picTab;
    private ImageView picIcon;
    private ImageView cameraIcon;
    private ImageView voiceIcon;
    private ImageView emojiIcon;
    private LinearLayout emojiLayout;
    private EmojiFragment emojiFragment;
    private TextView imageCountView;
    private EditText editText;
    private LinearLayout buttonLayout;
    TextView typeOptionText;
    ImageView typeArrowIcon;
    private LinearLayout typeOptionLayout;
    PostOptionsView postOptionsView;
    private BottombarOptionsLinearLayout optionsLayout;

    /**
     * Called by setInputVisibility: onHide after the bar is set GONE and its state reset, onShow
     * for any other visibility value.
     */
    public interface VisibilityListener {
        void onShow();

        void onHide();
    }

    /**
     * Told when the soft keyboard opens (the panels give way) and when it closes (a panel asked for shows)
     */
    public interface PanelListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    /**
     * Receives the grid's image list from notifyImages after a camera or picker result.
     */
    public interface ImageListener {
        void onImagesChanged(ArrayList<LvjingImageEntity> images);
    }

    /**
     * The inflated view is kept as rootView before bindViews, because every lookup in bindViews
     * and the visibility methods go through it.
     */
    @Override
    protected void onInflated(View contentView) {
        this.rootView = contentView;
        bindViews();
    }

    public void bindViews() {
        this.buttonLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_button);
        // A quarter of the screen width scaled by 144/270, in double math truncated at the end; a
        // 1080 px wide screen gives 1080 / 4 = 270, then 270 * 144 / 270 = 144 px.
        this.buttonLayout.getLayoutParams().height = (int) ((((double) DensityUtils.getScreenWidth()) / 4.0d) * 144.0d / 270.0d);
        this.imageCountView = (TextView) this.rootView.findViewById(R.id.img_numbers);
        this.imageCountView.setVisibility(View.GONE);
        this.pictureGrid = (PictureGridView) this.rootView.findViewById(R.id.add_picture_view);
        this.pictureGrid.setVisibility(View.GONE);
        this.pictureGrid.setFragment(this);
        // Looked up in the child fragment manager; bindInput and showEmojiTab later hand it the
        // edit text the emoji go into.
        this.emojiFragment = (EmojiFragment) getChildFragmentManager().findFragmentById(R.id.emoji_fragment);
        this.emojiLayout = (LinearLayout) this.rootView.findViewById(R.id.emoji_layout);
        this.emojiLayout.setVisibility(View.GONE);
        this.textIcon = (ImageView) this.rootView.findViewById(R.id.keyboed_post);
        this.picTab = this.rootView.findViewById(R.id.add_pic_tab);
        this.picIcon = (ImageView) this.rootView.findViewById(R.id.add_pic_post);
        this.cameraIcon = (ImageView) this.rootView.findViewById(R.id.take_phone_pos);
        this.voiceIcon = (ImageView) this.rootView.findViewById(R.id.keyboed_sound);
        this.emojiIcon = (ImageView) this.rootView.findViewById(R.id.keyboed_emoji);
        this.typeArrowIcon = (ImageView) this.rootView.findViewById(R.id.bottombar_img_arrow);
        this.typeOptionText = (TextView) this.rootView.findViewById(R.id.bottombar_txt_type_option);
        this.typeOptionLayout = (LinearLayout) this.rootView.findViewById(R.id.bottombar_type_option);
        this.optionsLayout = (BottombarOptionsLinearLayout) this.rootView.findViewById(R.id.input_content_layout_options);
        this.optionsLayout.setOptionFocusChangeListener(this.optionFocusListener);
        this.linkTab = this.rootView.findViewById(R.id.add_link_tab);
        this.linkIcon = (ImageView) this.rootView.findViewById(R.id.add_link_ic);
        this.linkCountView = (TextView) this.rootView.findViewById(R.id.link_num_iv);
        this.linkTab.setOnClickListener(this);
        this.videoTab = this.rootView.findViewById(R.id.add_video_tab);
        this.videoIcon = (ImageView) this.rootView.findViewById(R.id.add_video_ic);
        this.videoCountView = (TextView) this.rootView.findViewById(R.id.video_num_iv);
        this.videoTab.setOnClickListener(this);
        this.videoLayout = (PostVideoLayout) this.rootView.findViewById(R.id.add_video_view);
        this.videoLayout.setFragment(this);
        this.voteOptTab = this.rootView.findViewById(R.id.add_vote_opt_view);
        this.voteOptText = (TextView) this.rootView.findViewById(R.id.add_vote_opt_tv);
        this.voteOptCountView = (TextView) this.rootView.findViewById(R.id.vote_opt_num_tv);
        this.voteOptTab.setOnClickListener(this);
        // The keyboard tab has its own listener class; every other tab registered here is
        // dispatched by this fragment's onClick through its view id.
        this.textIcon.setOnClickListener(new KeyboardPostClickListener(this));
        this.picTab.setOnClickListener(this);
        this.cameraIcon.setOnClickListener(this);
        this.emojiIcon.setOnClickListener(this);
        this.voiceIcon.setOnClickListener(this);
        // Starts the grid empty so badges and counts begin at zero.
        this.pictureGrid.clearAll();
    }

    /**
     * Options typed into the vote rows shown for type 2; null when the rows were never bound.
     */
    public ArrayList<String> getVoteOptions() {
        if (this.optionsLayout == null) {
            return null;
        }
        return this.optionsLayout.getVoteOptions();
    }

    public ArrayList<String> getVoteOptionList() {
        return this.voteOptions;
    }

    public VideoEntity getVideoEntity() {
        if (this.videoLayout != null) {
            return this.videoLayout.getVideoEntiy();
        }
        return null;
    }

    /**
     * Removes in place each link whose description and url are both empty, so the stored list
     * itself shrinks; a link with only one of the two stays. Returns null when no links were ever
     * set.
     */
    public ArrayList<PostLinkItemEntity> getValidLinks() {
        if (this.linkItems != null) {
            Iterator<PostLinkItemEntity> iterator = this.linkItems.iterator();
            while (iterator.hasNext()) {
                PostLinkItemEntity entity = iterator.next();
                if (TextUtils.isEmpty(entity.desctrition) && TextUtils.isEmpty(entity.url)) {
                    iterator.remove();
                }
            }
        }
        return this.linkItems;
    }

    public ArrayList<PostLinkItemEntity> getLinkItems() {
        return this.linkItems;
    }

    /**
     * Parses a JSON array of strings with Gson through StringListTypeToken; for example
     * ["a.com","b.com"] gives a two-item list, while null or empty input gives null rather than an
     * empty list.
     */
    public ArrayList<String> parseList(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return new Gson().fromJson(s, new StringListTypeToken(this).getType());
    }

    /**
     * Applies one visibility to both the picture grid and the emoji panel; the video panel is not
     * touched.
     */
    public void setContentVisibility(int visibility) {
        this.pictureGrid.setVisibility(visibility);
        this.emojiLayout.setVisibility(visibility);
    }

    /**
     * Nothing happens unless the type views were bound. needCircleSelection forces type 0 with a
     * disabled selector; openType 2 locks the type to 2; openType 3 with data hides the selector
     * and switches to 3; every other case, including 3 without data, enables the selector and
     * restores the last type saved in PostSettings.
     */
    public void setOpenType(int openType, boolean needCircleSelection, OpenTypeData openTypeData) {
        if (this.typeOptionLayout != null && this.typeOptionText != null) {
            this.typeOptionLayout.setVisibility(View.VISIBLE);
            if (needCircleSelection) {
                this.typeArrowIcon.setVisibility(View.GONE);
                this.typeOptionLayout.setEnabled(false);
                this.typeOptionText.setText("普通");
                // postType is written directly instead of through switchPostType, so the picture
                // grid and the activity's edit mode are left as they were.
                this.postType = 0;
                StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "common");
                return;
            }
            switch (openType) {
                case 2:
                    this.typeArrowIcon.setVisibility(View.GONE);
                    this.typeOptionLayout.setEnabled(false);
                    this.typeOptionText.setText("投票");
                    this.postType = openType;
                    StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "vote");
                    return;
                case 3:
                    if (openTypeData != null) {
                        this.typeOptionLayout.setVisibility(View.GONE);
                        // switchPostType only acts when entering or leaving mode 100, so this
                        // restores the grid when coming from 100; updateTypeOption then records 3,
                        // whose label text is empty.
                        switchPostType(3);
                        updateTypeOption(3);
                        StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "common");
                        return;
                    }
                    break;
                default:
                    break;
            }
            this.typeArrowIcon.setVisibility(View.VISIBLE);
            this.typeOptionLayout.setOnClickListener(this.typeOptionClickListener);
            int userChoice = PostSettings.getLastPostType();
            // switchPostType must run before updateTypeOption: the latter overwrites postType, and
            // switchPostType compares the old value with the new one to decide whether to clear
            // and swap the grid.
            switchPostType(userChoice);
            updateTypeOption(userChoice);
            String label;
            // Types other than 0, 2 and 100, such as 3, send an empty label to the analytics
            // event.
            switch (userChoice) {
                case 0:
                    label = "common";
                    break;
                case 2:
                    label = "vote";
                    break;
                case 100:
                    label = "textpic";
                    break;
                default:
                    label = "";
                    break;
            }
            StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", label);
        }
    }

    public void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public void setImageListener(ImageListener listener) {
        this.imageListener = listener;
    }

    /**
     * A null input is ignored entirely. If the bar is already in emoji state 2 or voice state 3,
     * the new field is attached at once. A PostEditText2 field is left without the click and focus
     * listeners that open the bar.
     */
    public void bindInput(EditText input, LinearLayout maskView, boolean singleLine) {
        if (input != null) {
            this.editText = input;
            this.maskView = maskView;
            this.singleLine = singleLine;
            if (this.inputState == 2) {
                this.emojiFragment.setEditText(this.editText);
            } else if (this.inputState == 3) {
                InputUtil.attach(this.editText);
            }
            if (!(input instanceof PostEditText2)) {
                this.editText.setOnClickListener(new InputClickListener(this));
                this.editText.setOnFocusChangeListener(new InputFocusListener(this));
            }
        }
    }

    /**
     * A draft type of 3 hides the selector and sets mode 3 without restoring video, links or
     * votes. Any other draft type is set up as mode 100 with the video tab, cached video, link tab
     * and vote options restored; the label becomes mix_vote when vote options were restored.
     */
    public void setupFromDraft(String groupId, int draftPostType, boolean linkOnly, CircleListEntity.LinkBtnStatus linkBtnStatus, ArrayList<String> voteOptions) {
        if (this.typeOptionLayout != null && this.typeOptionText != null) {
            this.linkOnly = linkOnly;
            this.linkBtnStatus = linkBtnStatus;
            if (draftPostType == 3) {
                this.typeOptionLayout.setVisibility(View.GONE);
                setPostMode(3);
                StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "common");
                return;
            }
            this.videoTab.setVisibility(View.VISIBLE);
            loadVideoDraft();
            updateLinkButton(linkBtnStatus);
            // Vote options are restored before setPostMode(100), so any group set on
            // PostEditActivity from the draft is in place before the activity switches to multi
            // mode.
            boolean hasVoteOptions = restoreVoteOptions(groupId, voteOptions);
            setPostMode(100);
            String label = "mix";
            if (hasVoteOptions) {
                label = "mix_vote";
            }
            StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", label);
        }
    }

    /**
     * linkOnly, a null status or INVISIBLE hide the tab. DISABLE shows the tab with another icon
     * and loads no draft; only ENABLE loads the cached link draft. Any other status shows the tab
     * without loading.
     */
    private void updateLinkButton(CircleListEntity.LinkBtnStatus btnStatus) {
        if (this.linkOnly) {
            this.linkTab.setVisibility(View.GONE);
        } else if (btnStatus == null || btnStatus.linkBtnStatus.equals(ViewState.INVISIBLE.name())) {
            this.linkTab.setVisibility(View.GONE);
        } else {
            if (btnStatus.linkBtnStatus.equals(ViewState.DISABLE.name())) {
                this.linkIcon.setImageResource(R.drawable.ltj_fatie_lianjie_icon_40);
            }
            this.linkTab.setVisibility(View.VISIBLE);
            if (!btnStatus.linkBtnStatus.equals(ViewState.ENABLE.name())) {
                return;
            }
            loadLinkDraft();
        }
    }

    // Lets the package's listener classes switch the post type.
    static void accessSwitchPostType(SendContentFragment fragment, int newType) {
        fragment.switchPostType(newType);
    }

    /**
     * Switches between mode 100 and the others for PostEditActivity, clearing the grid and badge
     * when entering or leaving 100. postType is always recorded, so 0 to 3 just stores 3. In
     * picture state 1 the grid is hidden or shown so the open panel matches the mode.
     */
    private void setPostMode(int postMode) {
        if (this.postType != postMode) {
            int oldMode = this.postType;
            this.postType = postMode;
            if (postMode == 100) {
                this.pictureGrid.clearAll();
                this.imageCountView.setVisibility(View.GONE);
                if (this.inputState == 1) {
                    this.pictureGrid.hide();
                }
                if (getActivity() instanceof PostEditActivity) {
                    ((PostEditActivity) getActivity()).setMultiMode(true);
                }
            } else if (oldMode == 100) {
                this.pictureGrid.clearAll();
                this.imageCountView.setVisibility(View.GONE);
                if (this.inputState == 1) {
                    this.pictureGrid.show();
                }
                if (getActivity() instanceof PostEditActivity) {
                    ((PostEditActivity) getActivity()).setMultiMode(false);
                }
            }
        }
    }

    /**
     * Unlike setPostMode, postType changes here only when entering or leaving 100; for 0 to 2 it
     * stays 0 until updateTypeOption sets it, which is why callers pair the two.
     * CirclePostActivity is told the edit mode.
     */
    private void switchPostType(int newType) {
        if (this.postType != newType) {
            if (newType == 100) {
                this.pictureGrid.clearAll();
                this.imageCountView.setVisibility(View.GONE);
                if (this.inputState == 1) {
                    this.pictureGrid.hide();
                }
                this.postType = newType;
                if (getActivity() instanceof CirclePostActivity) {
                    ((CirclePostActivity) getActivity()).setEditMode(true, newType);
                }
            } else if (this.postType == 100) {
                this.pictureGrid.clearAll();
                this.imageCountView.setVisibility(View.GONE);
                if (this.inputState == 1) {
                    this.pictureGrid.show();
                }
                this.postType = newType;
                if (getActivity() instanceof CirclePostActivity) {
                    ((CirclePostActivity) getActivity()).setEditMode(false, newType);
                }
            }
        }
    }

    /**
     * Takes the cached video draft once: it is applied, the badge updated, and the cache cleared
     * so a later call restores nothing.
     */
    private void loadVideoDraft() {
        VideoEntity videoEntity = PostDraftCache.getVideoDraft();
        if (videoEntity != null) {
            this.videoLayout.setVideoEntiy(videoEntity);
            updateVideoCount();
            PostDraftCache.setVideoDraft(null);
        }
    }

    /**
     * An empty or null draft leaves linkItems and the cache as they were; a non-empty one replaces
     * linkItems and is cleared from the cache.
     */
    private void loadLinkDraft() {
        ArrayList draft = PostDraftCache.getLinkDraft();
        if (!CollectionUtils.isEmpty(draft)) {
            this.linkItems = draft;
            updateLinkCount();
            PostDraftCache.setLinkDraft(null);
        }
    }

    /**
     * Counts links with both description and url, an http or https url, and a host ending with one
     * of the stored whitelist domains; the break counts each link once. For hosts m.a.com and
     * b.org with whitelist [a.com], the badge shows 1. A count of 0, no stored whitelist or no
     * links hide it.
     */
    private void updateLinkCount() {
        int count = 0;
        if (!CollectionUtils.isEmpty(this.linkItems)) {
            this.linkCountView.setVisibility(View.VISIBLE);
            ArrayList<String> domains = parseList(PrefUtil.get("", ""));
            for (PostLinkItemEntity entity : this.linkItems) {
                if (entity != null && !TextUtils.isEmpty(entity.desctrition) && !TextUtils.isEmpty(entity.url)) {
                    String url = entity.url;
                    if (URLUtil.isNetworkUrl(url)) {
                        String host = UrlUtils.getHost(url);
                        LogUtils.debug("---------", url + "     " + host);
                        if (!TextUtils.isEmpty(host) && domains != null) {
                            for (String domain : domains) {
                                if (host.endsWith(domain)) {
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (count == 0) {
                this.linkCountView.setVisibility(View.GONE);
                return;
            }
            this.linkCountView.setText(count + "");
            return;
        }
        this.linkCountView.setVisibility(View.GONE);
    }

    /**
     * Shows a loading dialog and requests the whitelist with the stored app id, user id and
     * location as query values; LinkWhiteListListener or LinkWhiteListErrorListener dismiss the
     * dialog and handle the reply.
     */
    private void fetchLinkWhiteList() {
        this.loadingDialog = DialogHelper.showLoading(getActivity());
        HttpRequest.request(UrlUtils.buildUrl(AppConfig.baseUrl + "/api/postLinkWhiteList"
                        + "?jcnappid=" + PrefUtil.get("Member-miei", "")
                        + "&jcnuserid=" + PrefUtil.get("Member-jcnuserid", "")
                        + "&longitude=" + PrefUtil.get("Location_Longitude", "")
                        + "&latitude=" + PrefUtil.get("Location_Latitude", ""), "", ""),
                new LinkWhiteListListener(this), new LinkWhiteListErrorListener(this), DailyNew.instance);
    }

    /**
     * Brings the bar back if it is hidden, then sets each tab's plain icon and clears highlights,
     * so callers can highlight the single tab they select; the link and vote tabs are not touched.
     */
    private void resetTabIcons() {
        if (getVisibilityState() == View.GONE) {
            setInputVisibility(View.VISIBLE);
        }
        this.textIcon.setImageResource(R.drawable.ltj_fatie_jianpan);
        this.picIcon.setImageResource(R.drawable.ltj_fatie_tupian);
        this.cameraIcon.setImageResource(R.drawable.ltj_fatie_tupian);
        this.emojiIcon.setImageResource(R.drawable.ltj_fatie_biaoqing);
        this.voiceIcon.setImageResource(R.drawable.ltj_fatie_yuyin);
        this.videoIcon.setImageResource(R.drawable.ltj_post_video);
        this.textIcon.setBackgroundColor(Color.TRANSPARENT);
        this.picTab.setBackgroundColor(Color.TRANSPARENT);
        this.cameraIcon.setBackgroundColor(Color.TRANSPARENT);
        this.emojiIcon.setBackgroundColor(Color.TRANSPARENT);
        this.voiceIcon.setBackgroundColor(Color.TRANSPARENT);
        this.videoTab.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setVoteOptions(ArrayList<String> voteOptions) {
        if (this.optionsLayout != null) {
            this.optionsLayout.setVoteOptions(voteOptions);
        }
    }

    /**
     * First step of every tab: resets icons, hides all panels and refreshes badges. With
     * toggleInput the state becomes 6, the keyboard tab is highlighted, the field focused and the
     * keyboard requested; without it the keyboard is hidden. editText must already be bound
     * through bindInput.
     */
    public void switchToText(boolean toggleInput, boolean emoji) {
        resetTabIcons();
        hidePictureGrid();
        this.videoLayout.hide();
        this.emojiLayout.setVisibility(View.GONE);
        updateImageCount();
        updateVideoCount();
        if (toggleInput) {
            this.inputState = 6;
            this.textIcon.setImageResource(R.drawable.ltj_fatie_jianpan_red);
            highlightTab(this.textIcon);
            this.editText.requestFocus();
            DialogHelper.showSoftInput(getActivity());
        } else {
            hideKeyboard(getActivity());
        }
        if (!this.singleLine) {
            this.editText.getLayoutParams().height = DensityUtils.dpToPx(50.0f);
        }
    }

    /**
     * Shows the vote tab and returns whether vote options are now set; options already held win at
     * once without reading the cache.
     */
    public boolean restoreVoteOptions(String groupId, ArrayList<String> voteOptions) {
        this.voteOptTab.setVisibility(View.VISIBLE);
        if (!CollectionUtils.isEmpty(this.voteOptions)) {
            return true;
        }
        // The draft tuple is read by position: 0 is the options list, 1 the group id, 2 the group
        // title, 3 the group type (unboxed to int, so it must not be null when used). Each successful
        // restore clears the cached vote draft so it is applied only once.
        Object[] tuple = PostDraftCache.getVoteDraft();
        ArrayList voteOpts = (ArrayList) tuple[0];
        String draftGroupId = (String) tuple[1];
        String draftGroupTitle = (String) tuple[2];
        // For a link-only post with no group id, the cached draft is used only when it carries
        // both a group id and a group title. The group is restored even when the draft has no options.
        if (this.linkOnly && TextUtils.isEmpty(groupId)) {
            if (!TextUtils.isEmpty(draftGroupId) && !TextUtils.isEmpty(draftGroupTitle)) {
                if (getActivity() instanceof PostEditActivity) {
                    int groupType = (Integer) tuple[3];
                    ((PostEditActivity) getActivity()).setGroup(draftGroupId, draftGroupTitle, groupType);
                }
                if (!CollectionUtils.isEmpty(voteOpts)) {
                    setVoteOptionList(voteOpts);
                    PostDraftCache.setVoteDraft(null, null, null, 0);
                    return true;
                }
                return false;
            }
            return false;
        }
        // Precedence: a cached draft whose group id matches, then the options passed in, then any
        // cached draft at all. Only the two cached branches clear the cache. groupId must not be
        // null here.
        if (!CollectionUtils.isEmpty(voteOpts) && groupId.equals(draftGroupId)) {
            setVoteOptionList(voteOpts);
            PostDraftCache.setVoteDraft(null, null, null, 0);
            return true;
        }
        if (!CollectionUtils.isEmpty(voteOptions)) {
            setVoteOptionList(voteOptions);
            return true;
        }
        if (!CollectionUtils.isEmpty(voteOpts)) {
            setVoteOptionList(voteOpts);
            PostDraftCache.setVoteDraft(null, null, null, 0);
            return true;
        }
        return false;
    }

    /**
     * The highlight color is applied only when PostSettings enables tab highlighting; otherwise
     * the tab keeps the transparent background from resetTabIcons.
     */
    private void highlightTab(View view) {
        if (PostSettings.isHighlightTabs()) {
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.f7f7f7_color));
        }
    }

    /**
     * Sets state 0 and draws the keyboard tab highlighted with every panel hidden, but does not
     * itself request the keyboard; it runs when the keyboard is already opening, on vote option
     * focus, and from refreshInput.
     */
    final void showKeyboardInput() {
        this.inputState = 0;
        resetTabIcons();
        this.textIcon.setImageResource(R.drawable.ltj_fatie_jianpan_red);
        highlightTab(this.textIcon);
        hidePictureGrid();
        this.videoLayout.hide();
        this.emojiLayout.setVisibility(View.GONE);
        updateImageCount();
        updateVideoCount();
        if (!this.singleLine) {
            this.editText.getLayoutParams().height = DensityUtils.dpToPx(50.0f);
        }
    }

    /**
     * Callers set inputState first, which matters here: updateImageCount hides the badge while the
     * state is 1, the picture panel itself.
     */
    private void showPictureTab() {
        // Once the keyboard was measured taller than 250 dp, the panel takes the full maxLayoutHeight.
        if (this.keyboardMeasured && isLayoutTall()) {
            ViewGroup.LayoutParams lp = this.pictureGrid.getLayoutParams();
            lp.height = getMaxHeight();
            this.pictureGrid.setLayoutParams(lp);
        }
        this.picIcon.setImageResource(R.drawable.ltj_fatie_tupian_red);
        highlightTab(this.picTab);
        updateImageCount();
        this.pictureGrid.show();
        this.hasPicked = true;
    }

    /**
     * With no video yet, the chooser opens right away with request 5001, whose result
     * onActivityResult stores in videoLayout.
     */
    private void showVideoTab() {
        if (this.keyboardMeasured && isLayoutTall()) {
            ViewGroup.LayoutParams lp = this.videoLayout.getLayoutParams();
            lp.height = getMaxHeight();
            this.videoLayout.setLayoutParams(lp);
        }
        this.videoIcon.setImageResource(R.drawable.ltj_post_video_selected);
        highlightTab(this.videoTab);
        updateVideoCount();
        this.videoLayout.show();
        if (this.videoLayout.getVideoNum() == 0) {
            VideoChooserActivity.startForResult(getLauncher(), 5001);
        }
    }

    /**
     * Raises the mask behind the bar and binds the emoji fragment to the current editText, so
     * bindInput must have run.
     */
    private void showEmojiTab() {
        if (this.keyboardMeasured && isLayoutTall()) {
            ViewGroup.LayoutParams lp = this.emojiLayout.getLayoutParams();
            lp.height = getMaxHeight();
            this.emojiLayout.setLayoutParams(lp);
        }
        this.emojiIcon.setImageResource(R.drawable.ltj_fatie_biaoqing_red);
        highlightTab(this.emojiIcon);
        this.emojiLayout.setVisibility(View.VISIBLE);
        if (this.maskView != null) {
            this.maskView.setVisibility(View.VISIBLE);
        }
        this.emojiFragment.setEditText(this.editText);
    }

    /**
     * Compares the last keyboard height with 250 dp in pixels; on a device where 250 dp is 750 px,
     * a measured keyboard of 800 px counts as tall and the panels take its height.
     */
    private boolean isLayoutTall() {
        return getMaxHeight() > DensityUtils.dpToPx(250.0f);
    }

    public int getMaxHeight() {
        return this.maxLayoutHeight;
    }

    /**
     * The badge hides while the picture panel is open (state 1) or the grid holds no paths;
     * otherwise it shows the count, so three paths give 3.
     */
    public void updateImageCount() {
        if (this.inputState == 1 || this.pictureGrid.getPicturePaths() == null || this.pictureGrid.getPicturePaths().size() == 0) {
            this.imageCountView.setVisibility(View.GONE);
            return;
        }
        this.imageCountView.setText("" + this.pictureGrid.getPicturePaths().size());
        this.imageCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until the whitelist is loaded; passes the whitelist and current links to the
     * editor, whose result returns under linkRequestCode.
     */
    final void openLinkEditor() {
        if (!CollectionUtils.isEmpty(this.linkWhiteList)) {
            hideKeyboard(getActivity());
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddPostLinkActivity.class);
            intent.putStringArrayListExtra("exo_link_whitelist", this.linkWhiteList);
            intent.putExtra("exo_links_draft", this.linkItems);
            startActivityForResult(intent, linkRequestCode);
        }
    }

    private void updateVoteCount() {
        if (!CollectionUtils.isEmpty(this.voteOptions)) {
            this.voteOptCountView.setVisibility(View.VISIBLE);
            this.voteOptCountView.setText(this.voteOptions.size() + "");
            return;
        }
        this.voteOptCountView.setVisibility(View.GONE);
    }

    /**
     * Hidden while the video panel is the state (7) or no video is held; otherwise shows the video
     * count.
     */
    private void updateVideoCount() {
        if (this.inputState != 7 && this.videoLayout.getVideoNum() > 0) {
            this.videoCountView.setVisibility(View.VISIBLE);
            this.videoCountView.setText(this.videoLayout.getVideoNum() + "");
            return;
        }
        this.videoCountView.setVisibility(View.GONE);
    }

    public void refreshInput() {
        // Before the keyboard was measured the keyboard is shown right away. After, any non-keyboard
        // state becomes 6 (text with input toggled).
        if (!this.keyboardMeasured) {
            showKeyboardInput();
        } else if (this.inputState != 0) {
            this.inputState = 6;
        }
        // The soft keyboard is requested here only when the root view is a StatusLinearLayout.
        if (this.rootView instanceof StatusLinearLayout) {
            DialogHelper.showSoftInput(getActivity());
        }
    }

    /**
     * VISIBLE when the picture, emoji or video panel is visible, or the state is voice (3) or a
     * pending one (4, 5, 8); with only the keyboard state (0 or 6) and all panels hidden it
     * reports GONE.
     */
    public int getPanelVisibility() {
        if (this.pictureGrid.getVisibility() == View.GONE && this.emojiLayout.getVisibility() == View.GONE && this.videoLayout.getVisibility() == View.GONE && this.inputState != 4 && this.inputState != 8 && this.inputState != 5 && this.inputState != 3) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    public boolean isInputActive() {
        // Returns true when the keyboard is shown or any panel counts as visible.
        if (!this.keyboardShown && getPanelVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    public int getVisibilityState() {
        return this.rootView.getVisibility();
    }

    /**
     * Narrower than isInputActive: ignores the video panel and the pending and voice states, so it
     * is true only with the keyboard shown or the picture or emoji panel visible.
     */
    public boolean hasVisibleContent() {
        if (!this.keyboardShown && this.pictureGrid.getVisibility() != View.VISIBLE && this.emojiLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    /**
     * Hiding shrinks a multi-line field to 35 dp and every other value restores 50 dp; hiding also
     * resets the state to 0 and closes the keyboard and panels before onHide is called.
     */
    public void setInputVisibility(int v) {
        this.rootView.setVisibility(v);
        if (!this.singleLine) {
            if (v == View.GONE) {
                this.editText.getLayoutParams().height = DensityUtils.dpToPx(35.0f);
            } else {
                this.editText.getLayoutParams().height = DensityUtils.dpToPx(50.0f);
            }
        }
        if (v == View.GONE) {
            resetState();
            if (this.visibilityListener != null) {
                this.visibilityListener.onHide();
            }
        } else if (this.visibilityListener != null) {
            this.visibilityListener.onShow();
        }
    }

    /**
     * Pairs state 0 with closing everything, so a later panel tap starts from the keyboard state.
     */
    private void resetState() {
        this.inputState = 0;
        resetPanels();
    }

    final void onKeyboardShown() {
        // Resets only the listed states (6, 0, 1, 2, 7, 3) to the keyboard. Pending states 4, 5
        // and 8 are left alone so a later onKeyboardHidden can still show the panel that was asked
        // for.
        if (this.inputState == 6 || this.inputState == 0 || this.inputState == 1 || this.inputState == 2 || this.inputState == 7 || this.inputState == 3) {
            this.inputState = 0;
            showKeyboardInput();
        }
        if (this.panelListener != null) {
            this.panelListener.onKeyboardShown();
        }
    }

    final void onKeyboardHidden() {
        // Pending states become their shown states: 4 to 1 (pictures), 5 to 2 (emoji), 8 to 7
        // (video). The panel is drawn only now because the click handler deferred it when the
        // keyboard had been measured and was shown.
        if (this.inputState == 4) {
            this.inputState = 1;
            showPictureTab();
        } else if (this.inputState == 5) {
            this.inputState = 2;
            showEmojiTab();
        } else if (this.inputState == 8) {
            this.inputState = 7;
            showVideoTab();
        }
        if (this.panelListener != null) {
            this.panelListener.onKeyboardHidden();
        }
    }

    /**
     * Static so it works for any activity. peekDecorView does not create the decor, and the window
     * token check skips a view not attached to a window; any exception is swallowed, so hiding
     * never throws.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                View view = activity.getWindow().peekDecorView();
                if (view != null && view.getWindowToken() != null) {
                    DialogHelper.hideSoftInput(activity, view);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.input_content_layout;
    }

    @Override
    protected void onViewReady(View inflatedView) {
    }

    /**
     * One preferred path per grid image, in grid order, in a new list each call; compare
     * getPicturePaths, which returns the grid's upload paths.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        Iterator<LvjingImageEntity> it = this.pictureGrid.getLvjingImgList().iterator();
        while (it.hasNext()) {
            paths.add(it.next().getPreferedPath());
        }
        return paths;
    }

    /** Pictures already in the multi-content editor (mode 100), which the 12-picture limit counts. */
    public int heldPictures() {
        return this.postType == 100 && this.multiContent != null ? this.multiContent.getImageItems().size() : 0;
    }

    public PictureGridView getPictureGrid() {
        return this.pictureGrid;
    }

    public List<String> getPicturePaths() {
        return this.pictureGrid.getPicturePathsUpload();
    }

    /**
     * Clears the grid's pictures, then returns the bar to text with the keyboard hidden and every
     * panel closed.
     */
    public void clearAll() {
        clearPictures();
        switchToText(false, false);
    }

    public void clearPictures() {
        if (this.pictureGrid != null) {
            this.pictureGrid.clearAll();
        }
    }

    /**
     * Keeps the given list itself and refreshes the vote badge from its size.
     */
    public void setVoteOptionList(ArrayList<String> voteOptionList) {
        this.voteOptions = voteOptionList;
        updateVoteCount();
    }

    /**
     * Passes the grid's current images to the camera screen and starts it through getLauncher()
     * with request 15, which onActivityResult handles.
     */
    public void openCamera() {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        intent.putExtra("lvjingimgentitylist", this.pictureGrid.getLvjingImgList());
        getLauncher().startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * The layout listener goes on the content view only when the activity is not full screen;
     * onDestroy removes it under the same test. The state starts at 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        if (this.contentView != null && !DensityUtils.isFullScreen(getActivity())) {
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
        this.inputState = 0;
    }

    /**
     * Every branch except the link result first makes the bar visible again, since the other
     * screen may have hidden it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 15:
                setInputVisibility(View.VISIBLE);
                if (data != null) {
                    // Results typed take count only with code 200 and go through both
                    // onPhotoResult and onTakePhotoResult; any other type goes to onPhotoResult
                    // whatever the code.
                    if (data.getType() != null && "take".equals(data.getType())) {
                        if (resultCode == 200) {
                            this.pictureGrid.onPhotoResult(resultCode, data);
                            this.pictureGrid.onTakePhotoResult(resultCode, data);
                        }
                    } else {
                        this.pictureGrid.onPhotoResult(resultCode, data);
                    }
                    // Outside mode 100 the picture panel is shown and uploads are started ahead of
                    // time. In mode 100 the refresh is deferred while the state is 0 and the keyboard
                    // is shown; pendingRefresh records that for later.
                    if (this.postType != 100) {
                        showPictureTab();
                        if ((getActivity() instanceof CirclePostActivity) || (getActivity() instanceof PostEditActivity)) {
                            LvjingManager.getInstance().preUpload(getActivity(), this.pictureGrid.getLvjingImgList());
                        }
                    } else if (this.inputState == 0 && this.keyboardShown) {
                        this.pendingRefresh = true;
                    } else {
                        refreshInput();
                    }
                    // The listener is told after each non-null camera or picker result, in every
                    // mode.
                    notifyImages(this.pictureGrid.getLvjingImgList());
                }
                break;
            // A second picture result path: applied only with code 200 and pre-uploaded, but no
            // panel is shown and the image listener is not told.
            case 600:
                setInputVisibility(View.VISIBLE);
                if (resultCode == 200 && data != null) {
                    this.pictureGrid.onPhotoResult(resultCode, data);
                    if ((getActivity() instanceof CirclePostActivity) || (getActivity() instanceof PostEditActivity)) {
                        LvjingManager.getInstance().preUpload(getActivity(), this.pictureGrid.getLvjingImgList());
                    }
                }
                break;
            // The options come back under the key options; the same deferral as pictures applies,
            // refreshing now or after the keyboard hides.
            case voteRequestCode:
                setInputVisibility(View.VISIBLE);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.voteOptions = (ArrayList) data.getSerializableExtra("options");
                    updateVoteCount();
                    if (this.inputState == 0 && this.keyboardShown) {
                        this.pendingRefresh = true;
                        break;
                    }
                    refreshInput();
                }
                break;
            // An OK result replaces the held video with the chosen one; the badge refreshes on the
            // next tab change.
            case 5001:
                setInputVisibility(View.VISIBLE);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.videoLayout.setVideoEntiy((VideoEntity) data.getSerializableExtra("exo_video_entity"));
                }
                break;
            // The only branch that leaves the bar's visibility as it was; the returned links
            // replace linkItems and the badge is recounted.
            case linkRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    this.linkItems = (ArrayList) data.getSerializableExtra("data");
                    updateLinkCount();
                    if (this.inputState == 0 && this.keyboardShown) {
                        this.pendingRefresh = true;
                        break;
                    }
                    refreshInput();
                }
                break;
            default:
                break;
        }
        // Keeps the mask visible after any result if a panel (or a pending or voice state)
        // is still active.
        if (getPanelVisibility() == View.VISIBLE && this.maskView != null) {
            this.maskView.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Panel tabs share one pattern: if the keyboard was never measured or is not up, the panel
     * state is set and shown at once; else a pending state is set, switchToText hides the
     * keyboard, and onKeyboardHidden shows the panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_pic_tab:
                // In mode 100 the tab opens the photo picker instead of the grid panel, and is
                // blocked once multiContent holds 12 pictures; for example 12 held shows the limit
                // toast.
                if (this.postType == 100) {
                    this.hasPicked = true;
                    if (heldPictures() >= 12) {
                        ToastUtils.show(DailyNew.appContext, String.format(getString(R.string.post_img_max_count), new Object[]{Integer.valueOf(12)}));
                        return;
                    } else {
                        this.pictureGrid.selectPhotos();
                        return;
                    }
                } else if (!this.keyboardMeasured || !this.keyboardShown) {
                    this.inputState = 1;
                    switchToText(false, false);
                    showPictureTab();
                    return;
                } else {
                    this.inputState = 4;
                    switchToText(false, false);
                    return;
                }
            case R.id.take_phone_pos:
                switchToText(false, true);
                this.cameraIcon.setImageResource(R.drawable.ltj_fatie_tupian_red);
                // The limit counts grid pictures plus those held in mode 100: 10 in the grid and 2
                // held make 12, so the camera is not opened and the toast names 12.
                if (this.pictureGrid.getPicturePaths().size() + heldPictures() < 12) {
                    openCamera();
                    hideKeyboard(getActivity());
                } else {
                    ToastUtils.show(DailyNew.appContext, String.format(getString(R.string.post_img_max_count), new Object[]{Integer.valueOf(12)}));
                }
                this.hasPicked = true;
                return;
            case R.id.keyboed_emoji:
                // Same deferral as pictures: state 5 waits for onKeyboardHidden, state 2 shows the
                // emoji panel immediately.
                if (!this.keyboardMeasured || !this.keyboardShown) {
                    this.inputState = 2;
                    switchToText(false, true);
                    showEmojiTab();
                    return;
                } else {
                    this.inputState = 5;
                    switchToText(false, true);
                    return;
                }
            // State 3 marks voice input and keeps the panels in getPanelVisibility; a failure
            // starting voice input is ignored, and the event is still logged.
            case R.id.keyboed_sound:
                this.inputState = 3;
                switchToText(false, true);
                this.voiceIcon.setImageResource(R.drawable.ltj_fatie_yuyin_red);
                highlightTab(this.voiceIcon);
                try {
                    InputUtil.startVoiceInput(getActivity(), this.editText);
                } catch (Exception e) {
                }
                MobclickAgent.onEvent(getActivity(), "speech_post");
                return;
            // Only an ENABLE status opens the editor, fetching the whitelist first if needed,
            // after which LinkWhiteListListener opens it; any other status shows its text as a
            // toast. The click is logged in every case.
            case R.id.add_link_tab:
                if (this.linkBtnStatus.linkBtnStatus.equals(ViewState.ENABLE.name())) {
                    if (!CollectionUtils.isEmpty(this.linkWhiteList)) {
                        openLinkEditor();
                    } else {
                        fetchLinkWhiteList();
                    }
                } else {
                    ToastUtils.show(getActivity(), this.linkBtnStatus.text);
                }
                StatisticsUtils.onEvent(getActivity(), "post_with_link", "click");
                return;
            // A tap while the video panel already shows in state 7 does nothing; otherwise the
            // same immediate or deferred pattern runs with states 7 and 8.
            case R.id.add_video_tab:
                if (this.inputState != 7 || this.videoLayout.getVisibility() != View.VISIBLE) {
                    if (!this.keyboardMeasured || !this.keyboardShown) {
                        this.inputState = 7;
                        switchToText(false, false);
                        showVideoTab();
                    } else {
                        this.inputState = 8;
                        switchToText(false, false);
                    }
                    MobclickAgent.onEvent(getActivity(), "post_video_click");
                    return;
                }
                return;
            // The vote editor gets the current options to edit and answers under voteRequestCode.
            case R.id.add_vote_opt_view:
                VoteOptsEditActivity.startForResult(getLauncher(), this.voteOptions, voteRequestCode);
                StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "mix_vote");
                return;
            default:
                return;
        }
    }

    public void notifyImages(ArrayList<LvjingImageEntity> list) {
        if (this.imageListener != null) {
            this.imageListener.onImagesChanged(list);
        }
    }

    /**
     * Closes the keyboard and every panel without changing inputState; resetState pairs this with
     * state 0.
     */
    public void resetPanels() {
        hideKeyboard(getActivity());
        hidePictureGrid();
        this.videoLayout.hide();
        this.emojiLayout.setVisibility(View.GONE);
    }

    public void hidePictureGrid() {
        this.pictureGrid.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the keyboard-measured flag together with the listener so no stale keyboard state
        // survives.
        if (this.contentView != null && !DensityUtils.isFullScreen(getActivity())) {
            this.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
            this.contentView = null;
            this.keyboardMeasured = false;
        }
    }

    public boolean isPicked() {
        return this.hasPicked;
    }

    /**
     * The tab row height plus, for states 1, 2 or 7, that panel's height when visible; type 2 adds
     * 150 dp for the option rows. With a 120 px tab row and a visible 600 px grid in state 1, the
     * result is 720 px.
     */
    public int getPanelHeight() {
        int height = this.textIcon.getHeight();
        if (this.inputState == 1) {
            if (this.pictureGrid.getVisibility() == View.VISIBLE) {
                height += this.pictureGrid.getHeight();
            }
        } else if (this.inputState == 2) {
            if (this.emojiLayout.getVisibility() == View.VISIBLE) {
                height += this.emojiLayout.getHeight();
            }
        } else if (this.inputState == 7 && this.videoLayout.getVisibility() == View.VISIBLE) {
            height += this.videoLayout.getHeight();
        }
        if (this.postType == 2) {
            return height + DensityUtils.dpToPx(150.0f);
        }
        return height;
    }

    /**
     * Sets postType directly and the selector label; 3 and any other type give an empty label. The
     * vote rows show only for type 2, and CirclePostActivity is told the content type.
     */
    final void updateTypeOption(int postType) {
        boolean hasVote = true;
        this.postType = postType;
        if (postType != 2) {
            hasVote = false;
        }
        String type = "";
        switch (postType) {
            case 0:
                type = "普通";
                break;
            case 2:
                type = "投票";
                break;
            case 100:
                type = "高级";
                break;
            default:
                break;
        }
        this.typeOptionText.setText(type);
        if (this.typeArrowIcon != null) {
            this.typeArrowIcon.setImageResource(R.drawable.ltj_fatie_jiantou);
        }
        if (this.optionsLayout != null) {
            this.optionsLayout.setVisibility(hasVote ? View.VISIBLE : View.GONE);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof CirclePostActivity) {
            ((CirclePostActivity) activity).setContentType(postType);
        }
    }

    /** The post type selector: common, vote or advanced. */
    private static class PostTypeClickListener implements OnClickListener {
        /**
         * Indexed by dialog item position, so the second item gives type 2 and the third 100.
         */
        private static final int[] TYPES = {0, 2, 100};
        private final SendContentFragment fragment;

        PostTypeClickListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setItems(new String[]{"普通", "投票", "高级"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // switchPostType must run first, while postType still holds the old
                            // type it compares against; updateTypeOption then overwrites it.
                            accessSwitchPostType(fragment, TYPES[which]);
                            fragment.updateTypeOption(TYPES[which]);
                        }
                    }).show();
        }
    }

    /** The options area changed its size: the input is laid out again. */
    private static class OptionsLayoutListener implements PostOptionsView.LayoutChangeListener {
        private final SendContentFragment fragment;

        OptionsLayoutListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLayoutChanged() {
            fragment.refreshInput();
        }
    }

    /** Typing into a vote option closes the panels, as the keyboard takes their place. */
    private static class VoteOptionFocusListener implements BottombarOptionsLinearLayout.OptionFocusListener {
        private final SendContentFragment fragment;

        VoteOptionFocusListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onOptionFocusChanged(View option, boolean hasFocus) {
            if (hasFocus) {
                fragment.showKeyboardInput();
            }
        }
    }

    /**
     * Watches the soft keyboard: when it opens, the panels give way (onKeyboardShown) and its height
     * becomes the panels' height; when it closes, a deferred panel or refresh follows
     * (onKeyboardHidden).
     */
    private static class KeyboardLayoutListener implements OnGlobalLayoutListener {
        private final SendContentFragment fragment;

        KeyboardLayoutListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGlobalLayout() {
            View content = fragment.contentView;
            if (content == null) {
                return;
            }
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int rootHeight = content.getRootView().getHeight();
            int keyboardHeight = rootHeight - visible.bottom;
            // A shrink of more than a quarter of the window is the keyboard, not a bar.
            boolean keyboardShown = rootHeight > 0 && keyboardHeight > rootHeight / 4;
            if (keyboardShown) {
                fragment.keyboardMeasured = true;
                fragment.maxLayoutHeight = keyboardHeight;
            }
            // Callbacks run only when the shown state flips, so repeated layout passes with the
            // keyboard open do nothing more.
            if (keyboardShown == fragment.keyboardShown) {
                return;
            }
            fragment.keyboardShown = keyboardShown;
            if (keyboardShown) {
                fragment.onKeyboardShown();
                return;
            }
            // refreshInput runs before onKeyboardHidden, so any state it changes is what
            // onKeyboardHidden then reads.
            if (fragment.pendingRefresh) {
                fragment.pendingRefresh = false;
                fragment.refreshInput();
            }
            fragment.onKeyboardHidden();
        }
    }

    /** A tap on the text input opens the input bar with the keyboard. */
    private static class InputClickListener implements OnClickListener {
        private final SendContentFragment fragment;

        InputClickListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            openInput(fragment);
        }

        /** Shows the input bar (tabs) and the keyboard, with the mask behind it. */
        static void openInput(SendContentFragment fragment) {
            if (fragment.getVisibilityState() != View.VISIBLE) {
                fragment.setInputVisibility(View.VISIBLE);
            }
            fragment.switchToText(true, false);
            if (fragment.maskView != null) {
                fragment.maskView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** The text input gaining focus opens the input bar as a tap does. */
    private static class InputFocusListener implements View.OnFocusChangeListener {
        private final SendContentFragment fragment;

        InputFocusListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                InputClickListener.openInput(fragment);
            }
        }
    }

    /** The keyboard tab. */
    private static class KeyboardPostClickListener implements OnClickListener {
        private final SendContentFragment fragment;

        KeyboardPostClickListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.switchToText(true, false);
        }
    }

    /**
     * The anonymous-style subclass keeps ArrayList<String> as a generic type Gson can read; the
     * fragment argument is not stored.
     */
    private static class StringListTypeToken extends TypeToken<ArrayList<String>> {
        StringListTypeToken(SendContentFragment fragment) {
        }
    }

    /** The link whitelist arrived: kept, then the link editor opens. */
    private static class LinkWhiteListListener implements Response.Listener<JsonObject> {
        private final SendContentFragment fragment;

        LinkWhiteListListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JsonObject response) {
            DialogHelper.dismiss(fragment.loadingDialog);
            JsonElement list = response == null ? null : response.get("data");
            if (list == null || !list.isJsonArray()) {
                JsonElement message = response == null ? null : response.get("errMessage");
                ToastUtils.show(DailyNew.appContext, message == null ? "" : message.getAsString());
                return;
            }
            // Kept under the key updateLinkCount reads it from.
            PrefUtil.put("", list.toString());
            fragment.linkWhiteList = fragment.parseList(list.toString());
            if (fragment.isAdded()) {
                fragment.openLinkEditor();
            }
        }
    }

    private static class LinkWhiteListErrorListener implements Response.ErrorListener {
        private final SendContentFragment fragment;

        LinkWhiteListErrorListener(SendContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            DialogHelper.dismiss(fragment.loadingDialog);
            ToastUtils.show(DailyNew.appContext, R.string.netlinkerror);
        }
    }
}
