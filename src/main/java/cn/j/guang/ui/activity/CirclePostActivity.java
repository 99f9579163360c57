/*
 * Runs the post editor screen. readIntentExtras takes the group id, group type, vote options and
 * record data from the launching intent. The screen then shows either a single text box or a block
 * editor, and PostSettings does the sending, with the PostSendCallback methods here reporting
 * validation, progress and results. sendType picks the editor mode and is read by layout sizing,
 * the emptiness check and entity building. getPostType combines groupType and recordInfo into the
 * type used when sending. When the intent carries a non-empty click_from, a group chooser is
 * loaded from /api/postToGroups, fills chooseCircles and sets groupId. The static listener classes
 * at the end hold the activity and work on its package-visible fields.
 */
package cn.j.guang.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.ChooseCircleEntity;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.group.PostToGroupsEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.postdetail.CircleListAdapter;
import cn.j.guang.ui.postdetail.MultiContentAdapter;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.j.guang.ui.model.OpenTypeData;
import cn.j.guang.ui.post.InputEditable;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.post.PostSendCallback;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.view.InputPanel;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PostEditText;
import cn.j.guang.ui.view.PostEditView;
import cn.j.guang.ui.view.ResizeLayout;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发帖页
 */
public class CirclePostActivity extends BaseActivity implements PostSendCallback {

	private boolean hasInitialized = false;
	PostEditView multiContentView;
	MultiContentAdapter multiContentAdapter;

	/**
	 * Shared with the multi-content adapter and used by GoldenEggRunnable to schedule the
	 * finishing step.
	 */
	private Handler handler = new Handler();
	SendContentFragment sendFragment;
	InputPanel sendHelper;
	/**
	 * Editor mode: 100 uses the block editor and 2 shows the vote container. It is set from the
	 * intent, by setContentType and setEditMode, and from saved state.
	 */
	int sendType;
	/**
	 * Comes from the "bean" extra. When groupType is 3, getPostType returns 3 only while this is
	 * non-null, and 0 otherwise.
	 */
	private OpenTypeData recordInfo = null;
	/**
	 * Cleared when a send result arrives and when a record upload fails.
	 */
	boolean isUploading = false;

	private LinearLayout uploadLayout;
	private NumberProgressBar uploadProgressBar;
	private TextView uploadTipText;

	ResizeLayout rootLayout;
	/**
	 * Static, so it is shared by every instance. initLayoutFlags overwrites it with the intent's
	 * click_from extra, and onCreate turns it into hasClickFrom.
	 */
	public static String clickFrom = "click_from";
	RelativeLayout circleBannerLayout = null;
	RelativeLayout circleChooseView = null;
	CircleListAdapter circleAdapter;
	private ListView circleListView = null;
	private TextView sendToCircleText = null;
	private TextView selectHintText = null;
	/**
	 * Static, and notified with 1 after a successful send. exitPost sets it to null.
	 */
	public static LoginListener postCallback = null;
	/**
	 * Static, and set only when click_from is non-empty. While it is set, a finished send shows
	 * the success panel instead of closing. onDestroy clears it.
	 */
	public static LoginListener circleCallback = null;

	/**
	 * Sent as the "groupId" parameter. It holds the intent extra until a circle is picked in the
	 * chooser.
	 */
	String groupId = "";
	/**
	 * Static, and holds the last egg passed to onGoldenEgg.
	 */
	public static GroupDetailEntity.GoldenEgg goldenEgg;
	int groupType;
	/**
	 * The same list object is given to circleAdapter, so PostGroupsListener refills it in place
	 * and then only has to notify the adapter.
	 */
	ArrayList<ChooseCircleEntity> chooseCircles = new ArrayList<ChooseCircleEntity>();
	private ArrayList<String> voteOptions;
	LinearLayout postSuccessLayout = null;

	private PostEditText postContentEdit;
	private PostSettings presenter;

	/**
	 * Returns false only when there is no intent. For group type 3 without record data, it hands
	 * the intent to RecordActivity if a record may still be sent, otherwise shows a toast, and
	 * finishes in both cases. setContentType still runs afterwards. For example, groupType 2 makes
	 * sendType 2 and shows the vote container.
	 */
	private boolean readIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		groupId = intent.getStringExtra("exs_group_id");
		groupType = intent.getIntExtra("exi_group_type", 0);
		voteOptions = intent.getStringArrayListExtra("exo_vote_options");
		recordInfo = (OpenTypeData) intent.getSerializableExtra("bean");

		sendType = groupType;
		if (groupType == 3 && recordInfo == null) {
			if (UserAccountDao.canSendRecord()) {
				intent.setClass(this, RecordActivity.class);
				// The recorder's result goes to this editor's caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			} else {
				ToastUtils.show(CirclePostActivity.this, getString(R.string.record_have_no_times));
				finish();
			}
		}

		setContentType(sendType);
		return true;
	}

	/**
	 * Validation and sending belong to the presenter, which was created with this activity as its
	 * PostSendCallback.
	 */
	final void sendPost() {
		presenter.send();
	}

	/**
	 * Calling it again also replaces a record title set by applyRecordMode.
	 */
	private void initTitleBar() {
		setTitleText(getString(R.string.title_post_text));

		setLeftClickListener(new TitleBackClickListener(this));

		setRightTextButton(new TitleSendClickListener(this), "发帖");
	}

	/**
	 * The chooser's own back button slides it out and puts the normal title back.
	 */
	private void initCircleBackButton() {
		findViewById(R.id.chose_quanzi_left_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				circleChooseView.setVisibility(View.GONE);
				circleChooseView.startAnimation(AnimationUtils.loadAnimation(CirclePostActivity.this,
						R.anim.activity_right_out));

				initTitleBar();
			}
		});
	}

	/**
	 * A picked circle becomes the target group, the "required" hint is hidden and the banner names
	 * the circle.
	 */
	private class CircleItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			initTitleBar();
			circleChooseView.setVisibility(View.GONE);
			circleChooseView.startAnimation(AnimationUtils.loadAnimation(CirclePostActivity.this,
					R.anim.activity_right_out));
			selectHintText.setVisibility(View.GONE);
			CircleDetailEntity circle = (CircleDetailEntity) circleAdapter.getItem(position);
			// The numeric id becomes a string through concatenation.
			groupId = circle.id + "";
			// The title is HTML-escaped before it is wrapped in the font tag, so any markup in a
			// title shows as text.
			sendToCircleText.setText(Html.fromHtml("发送到圈子: <font color='#EE6564'>"
					+ TextUtils.htmlEncode(String.valueOf(circle.title)) + "</font>"));
		}
	}

	/**
	 * The query carries values read from preferences, with empty strings where nothing is stored.
	 * The reply arrives later through PostGroupsListener, so the returned list still holds its old
	 * contents when this returns.
	 */
	final ArrayList<ChooseCircleEntity> loadPostCircles() {
		String url = UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl)
				.append("/api/postToGroups")
				.append("?jcnappid=").append(PrefUtil.get("Member-miei", ""))
				.append("&jcnuserid=").append(PrefUtil.get("Member-jcnuserid", ""))
				.append("&longitude=")
				.append(PrefUtil.get("Location_Longitude", "")).append("&latitude=")
				.append(PrefUtil.get("Location_Latitude", "")).toString(), "stream_post", "");

		HashMap<String, String> params = new HashMap<String, String>();
		// The text typed so far is sent with the request.
		params.put("postContent", postContentEdit.getText().toString());

		HttpRequest.post(url, params, new PostGroupsListener(this), new PostGroupsErrorListener(this),
				CirclePostActivity.this);
		return chooseCircles;
	}

	private void initFragmentCallback() {
		sendFragment.setPanelListener(new SendContentCallback(this));
	}

	/**
	 * In block mode the content is empty only when there is no text and no image. Other modes
	 * check the text box's content.
	 */
	final boolean isContentEmpty() {
		switch (sendType) {
		case 100:
			return multiContentAdapter.getTextCount() == 0 && multiContentAdapter.getImageItems().size() == 0;
		default:
			return TextUtils.isEmpty(postContentEdit.getContent());
		}
	}

	public View.OnClickListener returnClickListener = new PostReturnClickListener(this);

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Chooses by getPostType rather than sendType, so a record group without record data gets the
	 * text box.
	 */
	@Override
	public InputEditable getInputView() {
		if (getPostType() == 100) {
			return multiContentView;
		} else {
			return postContentEdit;
		}
	}

	DialogInterface.OnClickListener exitDialogListener = new ExitDialogClickListener(this);

	/**
	 * Called by PostLayoutListener. The block editor sizes itself given the height and whether the
	 * panel shows content, while the text box gets the height directly through its layout params.
	 */
	final void setInputHeight(int height) {
		if (sendType == 100) {
			multiContentView.updateHeight(height, sendFragment.hasVisibleContent());
		} else {
			ViewGroup.LayoutParams params = postContentEdit.getLayoutParams();
			params.height = height;
			postContentEdit.setLayoutParams(params);
		}
	}

	/**
	 * Examples: groupType 3 with recordInfo null gives 0, and groupType 2 gives 2 whatever
	 * sendType is. Any other group returns sendType, for instance 100 after setEditMode(true,
	 * 100).
	 */
	@Override
	public int getPostType() {
		if (groupType == 3) {
			return recordInfo != null ? 3 : 0;
		} else if (groupType == 2) {
			return 2;
		} else {
			return sendType;
		}
	}

	final void showExitConfirmDialog() {
		AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.setMessage("退出本次编辑?");
		// setButton2 registers the negative button, which is the one ExitDialogClickListener acts
		// on. The other button only dismisses.
		exitDialog.setButton2("退出", exitDialogListener);
		exitDialog.setButton("取消", exitDialogListener);
		exitDialog.show();
	}

	@Override
	public void onPostValidation(int validationCode, String message) {
		// Each known code shows its own message, and any other code shows nothing.
		switch (validationCode) {
		case 9:
			showToast(getString(R.string.post_tip_empty));
			break;
		case 8:
			ToastUtils.makeIconToast(CirclePostActivity.this, R.drawable.detail_cha_icon,
					getString(R.string.post_tip_no_group), Toast.LENGTH_SHORT).show();
			break;
		case 10:
			showToast(getString(R.string.post_tip_less_than_5));
			break;
		case 11:
			ToastUtils.show(this, getString(R.string.post_alert_voteoptioncount));
			break;
		}
	}

	@Override
	public void onSendStart() {
		// A loading dialog that is already showing, such as one from a record upload, is reused
		// rather than stacked.
		if (dialog == null || !dialog.isShowing()) {
			dialog = DialogHelper.showLoading(CirclePostActivity.this);
		}

		String typeStr = "";
		// Type 2 is reported as "vote", 100 as "textpic", and anything else, records included, as
		// "common".
		if (getPostType() == 2)
			typeStr = "vote";
		else if (getPostType() == 100)
			typeStr = "textpic";
		else
			typeStr = "common";
		HashMap<String, String> umParams = new HashMap<String, String>();
		umParams.put("type", typeStr);
		StatisticsUtils.onEvent(DailyNew.appContext, "post_send_type", umParams);
	}

	@Override
	public void onSendResult(int resultCode, String resultMessage, SnsPostEntity entity,
			JSONObject jsonObject) {
		// The dialog is dismissed and the upload flag cleared for every result code, including the
		// ones handled by no case.
		DialogHelper.dismiss(dialog);
		isUploading = false;

		switch (resultCode) {
		case 0:
			ToastUtils.show(this, resultMessage);
			onPostSuccess();
			// A record send is counted only when the returned entity carries a non-empty record
			// URL.
			if (getPostType() == 3 && !TextUtils.isEmpty(entity.recordUrl)) {
				UserAccountDao.addSendRecord();
			}
			if (postCallback != null)
				postCallback.onResult(1);
			break;
		case 1:
			ToastUtils.show(this, resultMessage);
			// The view is looked up each time and left alone when the layout has none.
			View hideView = this.findViewById(R.id.hide_view);
			if (hideView != null)
				hideView.setVisibility(View.GONE);
			break;
		case 5:
			showToast(R.string.common_alert_unknownerror);
			break;
		case 4:
			showNetError();
			break;
		}
	}

	@Override
	public SnsPostEntity buildPostEntity() {
		// Block mode takes HTML, plain text and images from the adapter. Otherwise the content is
		// the trimmed text followed by the tags built from the fragment's image paths, so "hi"
		// with two pictures becomes "hi" plus two image tags.
		String content = null;
		String text = null;
		ArrayList images = null;
		if (getPostType() == 100) {
			content = multiContentAdapter.getHtmlContent();
			text = multiContentAdapter.getPlainText();
			images = multiContentAdapter.getImageList();
		} else {
			text = postContentEdit.getText().toString().trim();
			images = sendFragment.getImagePaths();
			content = text + SnsPostEntity.buildImgTags(images);
		}
		SnsPostEntity entity = new SnsPostEntity(content, text, images);
		entity.voteOptions = sendFragment.getVoteOptions();
		entity.recordInfo = recordInfo;
		entity.params.put("groupId", groupId);
		// Concatenating with "" turns a null value into the string "null".
		entity.params.put("request_from", requestFrom + "");
		entity.params.put("request_sessionData", sessionData + "");
		return entity;
	}

	@Override
	public void onGoldenEgg(GroupDetailEntity.GoldenEgg egg) {
		// An egg is shown after 1 s and the screen finishes 2.5 s later. Without an egg, a set
		// circleCallback waits 2.5 s before showing the success panel, and otherwise the screen
		// finishes at once with RESULT_OK.
		if (egg != null) {
			goldenEgg = egg;
			new Handler().postDelayed(new GoldenEggRunnable(this, egg), 1000L);
		} else {
			if (CirclePostActivity.circleCallback != null) {
				new Handler().postDelayed(new PostFinishRunnable(this), 2500L);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onUploadProgress(int uploadType, float progress, String tip) {
		// Only upload type 0 drives the progress bar. Other types are ignored here.
		switch (uploadType) {
		case 0:
			// The progress is scaled by 100 and truncated, so 0.425 shows as 42.
			uploadProgressBar.setProgress((int) (progress * 100));
			uploadTipText.setText(tip);
			break;
		}
	}

	@Override
	public void onUploadResult(int uploadType, int event, String message) {
		switch (uploadType) {
		case 0:
			switch (event) {
			// Event 13 shows the message as a toast and event 14 hides the overlay. Other events
			// do nothing.
			case 13:
				ToastUtils.show(DailyNew.appContext, message);
				break;
			case 14:
				uploadLayout.setVisibility(View.GONE);
				break;
			}
			break;
		case 1:
			switch (event) {
			case 13:
				// A failed record upload clears the flag and falls back to the default message
				// when none is given.
				isUploading = false;
				if (TextUtils.isEmpty(message))
					message = getString(R.string.record_upload_fail);
				showToast(message);
				break;
			}
			break;
		}
	}

	public void onPostSuccess() {
		// Posts outside record groups clear the draft cache, while record posts only empty the
		// text box.
		if (groupType != 3) {
			PostDraftCache.getInstance().clear(this);
		} else {
			postContentEdit.setText("");
		}

		sendFragment.clearAll();
		hideKeyboardAndReset();
	}

	@Override
	public void onUploadFinish(int uploadType) {

	}

	@Override
	public void onUploadStart(int uploadType) {
		// The soft keyboard is hidden before the upload progress is shown.
		View view = getCurrentFocus();
		if (view != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		switch (uploadType) {
		case 0:
			// Type 0 shows the progress overlay and type 1 shows a loading dialog. That dialog is
			// kept in the same field that onSendStart checks and onSendResult dismisses.
			uploadLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			dialog = DialogHelper.showLoading(CirclePostActivity.this);
			break;
		}
	}

	/**
	 * Holds the golden egg view added by GoldenEggRunnable.
	 */
	LinearLayout goldViewLayout;

	/**
	 * Does nothing without record data. It reads hasClickFrom, so onCreate calls it only after
	 * that field is set.
	 */
	public void applyRecordMode() {
		if (recordInfo != null) {
			setTitleText(getString(R.string.record_post_title));
			postContentEdit.setHint(R.string.record_post_hint);
			sendFragment.setOpenType(groupType, hasClickFrom, recordInfo);
		}
	}

	/**
	 * The draft cache registration is dropped before sendType changes and made again afterwards,
	 * so it is renewed with the new mode already in place.
	 */
	public void setEditMode(boolean isMulti, int type) {
		PostDraftCache.getInstance().unregister(this);
		sendType = type;
		PostDraftCache.getInstance().register(this);
		if (isMulti) {
			postContentEdit.setVisibility(View.GONE);
			multiContentView.setVisibility(View.VISIBLE);
			multiContentAdapter.setActive(true);
		} else {
			multiContentView.setVisibility(View.GONE);
			postContentEdit.setVisibility(View.VISIBLE);
			// Focus is requested and the caret moved to the end, and the fragment is bound back to
			// the text box.
			postContentEdit.requestFocus();
			postContentEdit.setSelection(postContentEdit.getText().length());
			multiContentAdapter.setActive(false);

			sendFragment.bindInput(postContentEdit, null, true);
		}
	}

	@Override
	protected boolean shouldRestoreState(Bundle saveState) {
		// These keys must match the ones written in onSaveInstanceState.
		groupType = saveState.getInt("osbgt");
		sendType = saveState.getInt("osbvt");
		voteOptions = saveState.getStringArrayList("osldo");
		return true;
	}

	/**
	 * The window mode is set before super.onCreate. The intent is read before saved state, so a
	 * restored groupType, sendType and voteOptions override the intent's, while recordInfo and
	 * groupId still come from the intent. setContentType has already run with the intent's type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beforeCreate();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_post);

		readIntentExtras();

		if (savedInstanceState != null) {
			shouldRestoreState(savedInstanceState);
		}

		rootLayout = (ResizeLayout) findViewById(R.id.root_layout);

		// Any failure while wiring the views is logged and swallowed. presenter is still created
		// below, because onDestroy releases it.
		try {
			postContentEdit = (PostEditText) findViewById(R.id.post_content);
			uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
			// The overlay swallows taps while an upload is shown.
			uploadLayout.setOnClickListener(new UploadLayoutClickListener(this));

			this.goldViewLayout = ((LinearLayout) findViewById(R.id.gold_view_layout));
			uploadProgressBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
			uploadTipText = (TextView) findViewById(R.id.uploadtip);
			sendFragment = (SendContentFragment) getSupportFragmentManager().findFragmentById(
					R.id.sendcontent_fragment);
			// The fragment starts bound to the single text box, and setEditMode rebinds it later.
			sendFragment.bindInput(postContentEdit, null, true);
			sendFragment.setVoteOptions(voteOptions);
			// Reads the static clickFrom, which holds either its default or the extra stored by
			// initLayoutFlags.
			hasClickFrom = clickFrom != null;
			sendFragment.setImageListener(imageListener);
			initFragmentCallback();
			// Sizes the input each time the root height changes, for example when the keyboard
			// opens.
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			multiContentView = (PostEditView) findViewById(R.id.circle_post_multi_content);
			multiContentAdapter = new MultiContentAdapter(this, multiContentView, sendFragment,
					handler);
			multiContentView.setAdapter(multiContentAdapter);
			multiContentView.setScrollDirectionListener(scrollDirectionListener);
			sendFragment.setOpenType(groupType, hasClickFrom, recordInfo);
			applyRecordMode();
		} catch (Exception e) {
			Log.e("Exception ", e.toString());
		}
		// Created outside the try, so onDestroy can release it even when wiring the views failed.
		presenter = new PostSettings(this);
	}

	@Override
	protected void initBeforeView() {
		initTitleBar();
	}

	@Override
	protected void initLayoutFlags() {

		// An absent extra stores null here, and a null or empty value hides the banner below.
		clickFrom = getIntent().getStringExtra("click_from");

		circleBannerLayout = (RelativeLayout) findViewById(R.id.chose_quanzi_banner);
		circleChooseView = (RelativeLayout) findViewById(R.id.chose_quanzi_view);
		// An empty handler keeps taps on the chooser from reaching the editor beneath it.
		circleChooseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		sendToCircleText = (TextView) findViewById(R.id.send_to_quanzi);
		selectHintText = (TextView) findViewById(R.id.bi_xuan);
		circleListView = (ListView) findViewById(R.id.circle_list_view_my);

		if (!TextUtils.isEmpty(clickFrom)) {
			circleBannerLayout.setVisibility(View.VISIBLE);
			circleCallback = null;
			// The callback closes this activity. Because it is held statically, onDestroy clears
			// it.
			circleCallback = new LoginListener() {
				@Override
				public void onResult(int type) {
					CirclePostActivity.this.finish();
				}
			};
		} else {
			circleCallback = null;
			circleBannerLayout.setVisibility(View.GONE);
		}

		// The adapter receives the same list that PostGroupsListener fills.
		circleAdapter = new CircleListAdapter(getBaseContext(), chooseCircles);
		circleListView.setAdapter(circleAdapter);

		circleBannerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在这部分显示发送到圈子的框
				loadPostCircles();
				CirclePostActivity.this.initTitleBar();
				circleChooseView.setVisibility(View.VISIBLE);
				circleChooseView.startAnimation(AnimationUtils.loadAnimation(CirclePostActivity.this,
						R.anim.activity_right_in));
			}
		});
		initCircleBackButton();
	}

	public void hideKeyboardAndReset() {
		EncodeUtil.hideSoftInput(postContentEdit, CirclePostActivity.this);
		sendFragment.setContentVisibility(View.GONE);
	}

	/**
	 * The panel's empty click handler swallows taps. Both buttons share returnClickListener, which
	 * tells them apart by view id.
	 */
	public void showPostSuccess() {
		postSuccessLayout = (LinearLayout) findViewById(R.id.post_success_layout);
		postSuccessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Button backButton = (Button) findViewById(R.id.return_shouye);
		backButton.setText("< 返回首页");
		Button postButton = (Button) findViewById(R.id.return_quqnzi);
		postButton.setText("查看帖子 >");
		backButton.setOnClickListener(returnClickListener);
		postButton.setOnClickListener(returnClickListener);

		postSuccessLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EncodeUtil.hideSoftInput(postContentEdit, CirclePostActivity.this);
		// circleCallback is cleared so the static field no longer refers to this activity.
		presenter.release();
		circleCallback = null;
	}

	@Override
	protected void initData() {
		// Registered after initLayoutFlags has found the list view.
		circleListView.setOnItemClickListener(new CircleItemClickListener());
	}

	boolean hasClickFrom;

	/**
	 * The keys match the ones read in shouldRestoreState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("osbgt", groupType);
		savedInstanceState.putInt("osbvt", sendType);
		savedInstanceState.putStringArrayList("osldo", voteOptions);
	}

	SendContentFragment.ImageListener imageListener = new PostImageListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 600 is the filter screen. Its images are added only with result code 200, data
		// present and block mode active, and the draft cache is registered before they are added.
		switch (requestCode) {
		case 600:
			if (resultCode == 200 && data != null && sendType == 100) {
				ArrayList images = (ArrayList) data.getSerializableExtra("lvjingimgentitylist");
				PostDraftCache.getInstance().register(this);
				multiContentAdapter.addImages(images);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private PostEditView.ScrollDirectionListener scrollDirectionListener = new PostScrollListener(this);
	/**
	 * -1 forces the next layout pass to resize the input even when the root height has not
	 * changed.
	 */
	int lastRootHeight = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the chooser open, Back only closes it. A record group with content asks for
		// confirmation, an empty one exits without a draft, and other groups exit with a draft.
		// TitleBackClickListener sends its synthetic Back event through this same path.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (circleChooseView != null && circleChooseView.getVisibility() == View.VISIBLE) {
				// 取消发布到圈子的画面
				circleChooseView.setVisibility(View.GONE);
				circleChooseView.startAnimation(AnimationUtils.loadAnimation(CirclePostActivity.this,
						R.anim.activity_right_out));
				return false;
			} else if (groupType == 3) {
				if (!isContentEmpty()) {
					showExitConfirmDialog();
				} else {
					exitPost(false);
				}
			} else {
				exitPost(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setContentType(int contentType) {
		sendType = contentType;
		View voteContainer = findViewById(R.id.input_content_placeholder);
		ScrollView scrollView = (ScrollView) findViewById(R.id.input_content_scroll);
		// Only type 2 shows the vote placeholder and its scroll view, and every other type hides
		// both.
		if (contentType == 2) {
			// 显示投票容器
			voteContainer.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		} else {
			// 关闭投票容器
			voteContainer.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * With a draft, the screen hands over to PostDraftCache.save and does not call finish itself.
	 * Without one, it finishes directly.
	 */
	public void exitPost(boolean hasDraft) {
		postCallback = null;
		EncodeUtil.hideSoftInput(postContentEdit, CirclePostActivity.this);
		sendFragment.clearAll();
		if (hasDraft) {
			PostDraftCache.getInstance().save(this, true);
		} else {
			finish();
		}
	}

	/**
	 * Field initializers run at construction, before onCreate reads the intent, so this takes
	 * sendType's initial value of 0.
	 */
	int initialSendType = sendType;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PostLayoutListener(this);

	/** The editor's window resizes with the keyboard, so the layout listener can size the input. */
	private void beforeCreate() {
		// STATE_HIDDEN keeps the keyboard closed when the editor opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/** The title's left button leaves like the back key. */
	static class TitleBackClickListener implements View.OnClickListener {
		private final CirclePostActivity activity;

		TitleBackClickListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** "发帖" sends the post. */
	static class TitleSendClickListener implements View.OnClickListener {
		private final CirclePostActivity activity;

		TitleSendClickListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sendPost();
		}
	}

	/** {"errcode":0,"data":PostToGroupsEntity}: the groups, in sections, go into the chooser. */
	static class PostGroupsListener implements Response.Listener<String> {
		private final CirclePostActivity activity;

		PostGroupsListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			PostToGroupsEntity groups;
			try {
				JSONObject json = new JSONObject(response);
				// An errcode that is missing (read as -1) or non-zero, or a missing data object,
				// shows the server's errMessage or the unknown-error text and leaves the list
				// unchanged.
				if (json.optInt("errcode", -1) != 0 || json.optJSONObject("data") == null) {
					ToastUtils.show(activity, json.optString("errMessage", activity.getString(R.string.common_alert_unknownerror)));
					return;
				}
				groups = new Gson().fromJson(json.getJSONObject("data").toString(), PostToGroupsEntity.class);
			} catch (Exception e) {
				activity.showToast(R.string.common_alert_unknownerror);
				return;
			}
			// Sections go in as matched, followed, recommended, then one casual section. For
			// example, 2 matched groups, no followed ones, 3 plaza groups and no casual group give
			// two sections.
			activity.chooseCircles.clear();
			addSection(activity.getString(R.string.post_select_group_cat_matched), groups.matched);
			addSection(activity.getString(R.string.post_select_group_cat_followed), groups.myFocusGroups);
			addSection(activity.getString(R.string.post_select_group_cat_recommended), groups.plazaGroups);
			if (groups.justTalkGroup != null) {
				ChooseCircleEntity section = new ChooseCircleEntity(activity.getString(R.string.post_select_group_cat_casual));
				section.addItem(groups.justTalkGroup);
				activity.chooseCircles.add(section);
			}
			activity.circleAdapter.notifyDataSetChanged();
		}

		private void addSection(String title, java.util.List<CircleDetailEntity> items) {
			// A null or empty group list adds no section, so no heading appears without items.
			if (items == null || items.isEmpty()) {
				return;
			}
			ChooseCircleEntity section = new ChooseCircleEntity(title);
			for (CircleDetailEntity item : items) {
				section.addItem(item);
			}
			activity.chooseCircles.add(section);
		}
	}

	static class PostGroupsErrorListener implements Response.ErrorListener {
		private final CirclePostActivity activity;

		PostGroupsErrorListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed request changes neither the list nor the chooser.
			activity.showNetError();
		}
	}

	/** A panel opened or closed: the editor is sized again on the next layout. */
	static class SendContentCallback implements SendContentFragment.PanelListener {
		private final CirclePostActivity activity;

		SendContentCallback(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyboardShown() {
			// The panel changes without the root height changing, so the remembered height is
			// reset to let PostLayoutListener resize again.
			activity.lastRootHeight = -1;
			activity.rootLayout.requestLayout();
		}

		@Override
		public void onKeyboardHidden() {
			activity.lastRootHeight = -1;
			activity.rootLayout.requestLayout();
		}
	}

	/** The success panel's buttons: back home, or open the new post. */
	static class PostReturnClickListener implements View.OnClickListener {
		private final CirclePostActivity activity;

		PostReturnClickListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the view-post button with a positive post id opens GroupDetailActivity. Both
			// buttons then finish the screen with RESULT_OK.
			if (v.getId() == R.id.return_quqnzi && activity.presenter.getSentPostId() > 0) {
				Intent intent = new Intent(activity, GroupDetailActivity.class);
				intent.putExtra("id", activity.presenter.getSentPostId());
				intent.putExtra("request_from", "post");
				activity.startActivity(intent);
			}
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}

	/** Exit dialog: "退出" (negative) leaves without a draft, "取消" stays. */
	static class ExitDialogClickListener implements DialogInterface.OnClickListener {
		private final CirclePostActivity activity;

		ExitDialogClickListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// "取消" is the positive button, so it only closes the dialog.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				activity.exitPost(false);
			}
		}
	}

	/** Shows the golden egg above the input, then ends like a send without one. */
	static class GoldenEggRunnable implements Runnable {
		private final CirclePostActivity activity;
		private final GroupDetailEntity.GoldenEgg egg;

		GoldenEggRunnable(CirclePostActivity activity, GroupDetailEntity.GoldenEgg egg) {
			this.activity = activity;
			this.egg = egg;
		}

		@Override
		public void run() {
			// The screen may have been closed during the 1 s delay, so nothing is added then.
			if (activity.isFinishing()) {
				return;
			}
			activity.goldViewLayout.removeAllViews();
			activity.goldViewLayout.addView(new InputPanel(activity, egg, activity.goldViewLayout));
			activity.goldViewLayout.setVisibility(View.VISIBLE);
			// The finishing step then runs 2.5 s after the egg appears.
			activity.handler.postDelayed(new PostFinishRunnable(activity), 2500L);
		}
	}

	/** After a successful send: a post opened from the home stream shows the success panel. */
	static class PostFinishRunnable implements Runnable {
		private final CirclePostActivity activity;

		PostFinishRunnable(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.isFinishing()) {
				return;
			}
			activity.setResult(RESULT_OK);
			// Reads the static callback at run time, so the choice depends on its value after the
			// delay.
			if (circleCallback != null) {
				activity.showPostSuccess();
			} else {
				activity.finish();
			}
		}
	}

	/** Taps on the upload overlay stay there. */
	static class UploadLayoutClickListener implements View.OnClickListener {
		UploadLayoutClickListener(CirclePostActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Picked pictures: in multi-content mode they go through the filter screen, whose result (600)
	 * puts them into the editor as picture blocks.
	 */
	static class PostImageListener implements SendContentFragment.ImageListener {
		private final CirclePostActivity activity;

		PostImageListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImagesChanged(ArrayList<LvjingImageEntity> images) {
			// Only block mode with a non-empty selection opens the filter screen.
			if (activity.sendType == 100 && images != null && !images.isEmpty()) {
				activity.startActivityForResult(new Intent(activity, LvJingActivity.class)
						.putExtra("lvjingimgentitylist", new ArrayList<LvjingImageEntity>(images)), 600);
				// The fragment's picture strip is emptied, so the pictures come back only as
				// editor blocks through request 600.
				activity.sendFragment.clearPictures();
			}
		}
	}

	/** Scrolling the multi-content editor puts the keyboard away. */
	static class PostScrollListener implements PostEditView.ScrollDirectionListener {
		private final CirclePostActivity activity;

		PostScrollListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollUp() {
			SendContentFragment.hideKeyboard(activity);
		}

		@Override
		public void onScrollDown() {
			SendContentFragment.hideKeyboard(activity);
		}
	}

	/** Gives the editor the height left between its top and the input panel. */
	static class PostLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final CirclePostActivity activity;

		PostLayoutListener(CirclePostActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			int rootHeight = activity.rootLayout.getHeight();
			// A zero height or an unchanged height is skipped, so each root size is handled once.
			if (rootHeight <= 0 || rootHeight == activity.lastRootHeight) {
				return;
			}
			activity.lastRootHeight = rootHeight;
			View input = activity.sendType == 100 ? activity.multiContentView : activity.postContentEdit;
			// For example, a root of 1200, an input top of 150 and a panel of 400 give 650. A
			// result of zero or less is not applied.
			int height = rootHeight - input.getTop() - activity.sendFragment.getPanelHeight();
			if (height > 0) {
				activity.setInputHeight(height);
			}
		}
	}
}
