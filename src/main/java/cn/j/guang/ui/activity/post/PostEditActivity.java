/*
 * Runs the post editor: it reads the target group, vote options, record data and anonymity from
 * the launching intent, shows either a single text input or a multi-block editor above a send
 * panel fragment, and hands sending to a PostSettings presenter that reports back through the
 * PostSendCallback methods (validation, upload start, progress and result, send result, golden
 * egg). The group chooser is filled from a /api/postToGroups request that carries stored
 * preference values and the current text, and a picked group updates the header label and the vote
 * options. The static fields anonymous, sendCallback, streamCallback and goldenEgg are shared
 * across editor instances and are reset in onDestroy and finishEdit. The presenter and
 * multiAdapter are created only in onContentReady, so sending, multi mode and multi-mode results
 * depend on it having run. The small static nested listeners hold the activity and work directly
 * on its package-private fields.
 */
package cn.j.guang.ui.activity.post;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.ChooseCircleEntity;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.CircleListEntity;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.entity.sns.group.PostToGroupsEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.j.guang.ui.activity.LvJingActivity;
import cn.j.guang.ui.activity.RecordActivity;
import cn.j.guang.ui.activity.SearchGroupsActivity;
import cn.j.guang.ui.activity.SearchUserActivity;
import cn.j.guang.ui.postdetail.CircleListAdapter;
import cn.j.guang.ui.postdetail.MultiContentAdapter;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.j.guang.ui.fragment.UploadingTipFragment;
import cn.j.guang.ui.model.OpenTypeData;
import cn.j.guang.ui.post.InputEditable;
import cn.j.guang.ui.post.PostDraftCache;
import cn.j.guang.ui.post.PostSendCallback;
import cn.j.guang.ui.post.PostSettings;
import cn.j.guang.ui.view.BasePostEditText;
import cn.j.guang.ui.view.InputPanel;
import cn.j.guang.ui.view.NumberProgressBar;
import cn.j.guang.ui.view.PostEditText;
import cn.j.guang.ui.view.PostEditView;
import cn.j.guang.ui.view.ResizeLayout;
import cn.j.guang.ui.view.inter.LoginListener;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.EncodeUtil;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;
import cn.image.guang.utils.ToastUtils2;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the view for PostSettings and as the click listener for the chooser's search header and
 * the cancel-upload button.
 */
public class PostEditActivity extends BaseActivity implements OnClickListener, PostSendCallback {
	/**
	 * Taken from the "exb_anonymous" extra and set back to false in onDestroy, so each editor
	 * starts from its own intent.
	 */
	public static boolean	anonymous;
	/**
	 * Given onResult(1) after a send that returns code 0, and cleared whenever finishEdit runs.
	 */
	public static LoginListener sendCallback = null;
	/**
	 * Set only when requestFrom is "stream_post"; when it is set, a finished post waits and then
	 * shows the success panel through FinishRunnable instead of closing.
	 */
	public static LoginListener streamCallback = null;
	/**
	 * Holds the last egg passed to onGoldenEgg; nothing in this class clears it.
	 */
	public static GroupDetailEntity.GoldenEgg goldenEgg;
	private boolean hasPendingPost = false;
	 RelativeLayout groupBanner = null;
	 RelativeLayout groupChooser = null;
	private ListView groupListView = null;
	private CircleListAdapter groupAdapter;
	private TextView sendToGroupText = null, biXuanText = null;
	/**
	 * The adapter is built on this same list, so showGroupList clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<ChooseCircleEntity> circleList = new ArrayList<ChooseCircleEntity>();
	LinearLayout postSuccessLayout = null;
	private Handler handler = new Handler();
	private OpenTypeData recordEntity;
	/**
	 * Comes from the intent (null when the extra is missing) or from the chooser; finishEdit saves
	 * a vote draft only when it is neither null nor empty.
	 */
	String groupId = ""; 
	private String groupTitle= "";
	/**
	 * Value 3 switches on the record flow (redirect to RecordActivity, no draft saving, exit
	 * confirmation) and value 2 gives post type 2 in getPostType.
	 */
	int groupType;
	SendContentFragment sendFragment;
	private PostEditText contentEditText;
	PostEditView multiContentView;
	ResizeLayout rootLayout;
	MultiContentAdapter multiAdapter;
	boolean multiMode;   //是否是多内容编辑模式
	/**
	 * Filled from the "exo_vote_options" extra or from a chosen group's default options, then
	 * passed to the send fragment.
	 */
	private ArrayList<String> voteOptions;
	private UploadingTipFragment uploadingTipFragment;
	private LinearLayout uploadLayout;
	private NumberProgressBar  uploadProgressBar;
	private TextView uploadTipText;
	private Button cancelUploadButton;
	private CircleListEntity.LinkBtnStatus linkBtnStatus;
	LinearLayout goldViewLayout;
	InputPanel goldenEggView;
	private PostSettings presenter;
	/**
	 * The layout listener skips any pass whose root height equals this value; -1 forces the next
	 * pass to resize the input.
	 */
	int lastRootHeight = -1;



	/**
	 * The presenter exists only after onContentReady.
	 */
	final void sendPost() {
		presenter.send();
	}
	/**
	 * The upload types match onUploadStart: 0 shows the picture-count tip, 1 audio and 2 video. A
	 * type 0 failure only shows a toast through the app context and does not hide the upload panel
	 * here, while a type 1 failure falls back to record_upload_fail when the message is empty.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onUploadResult(int uploadType, int eventType, String msg) {
		// eventType: 13 上传失败, 14 取消上传
		switch (uploadType) {
		case 0:
			switch (eventType) {
			case 13:
				ToastUtils.show(DailyNew.appContext, msg);
				break;
			case 14:
				this.uploadLayout.setVisibility(View.GONE);
				break;
			}
			break;
		case 1:
			switch (eventType) {
			case 13:
				uploadLayout.setVisibility(View.GONE);
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.record_upload_fail);
				}
				showToast(msg);
				break;
			case 14:
				uploadLayout.setVisibility(View.GONE);
				break;
			}
			break;
		case 2:
			switch (eventType) {
			case 13:
				this.uploadLayout.setVisibility(View.GONE);
				showToast(msg);
				break;
			case 14:
				this.uploadLayout.setVisibility(View.GONE);
				break;
			}
			break;
		}
	}
	/**
	 * The literal is compared first, so a null requestFrom gives false.
	 */
	final boolean isStreamPost(){
		if ("stream_post".equals(requestFrom)) {
			return true;
		}
		return false;
	}
	
	SendContentFragment.ImageListener imageListener = new PickedImagesListener(this);
	
	/**
	 * Record posts (group type 3) keep the draft cache and only empty the text; every other type
	 * clears the cache. Both then empty the send fragment and hide the keyboard and panel.
	 */
	private void onSendFinished() {
		if (groupType != 3)  {
			PostDraftCache.getInstance().clear(this);
		}else {
			contentEditText.setText("");
		}
		sendFragment.clearAll();
		resetInputState();
	}
	private void resetInputState() {
		EncodeUtil.hideSoftInput(contentEditText, PostEditActivity.this);
		sendFragment.setContentVisibility(View.GONE);
	}
	
	/**
	 * Rows are cast to CircleDetailEntity. The bounds check also drops the footer: with 3 adapter
	 * items, rows 1 to 3 map to items 0 to 2, and row 4, the spacer footer, is ignored.
	 */
	private class CircleItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the search header added in initGroupChooser, so adapter items start
			// at position 1 and are read with position - 1.
			if (position > 0 && position - 1 < groupAdapter.getCount()) {
				CircleDetailEntity entity = (CircleDetailEntity) groupAdapter.getItem(position - 1);
				//选择了圈子
				applyCircleDetail(entity);
			}
		}

	}


	/**
	 * The soft-input mode is set before super.onCreate, so it is in place before the window's
	 * content is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beforeCreate();
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EncodeUtil.hideSoftInput(contentEditText, this);
		presenter.release();
		PostEditActivity.anonymous = false;
		// The identity check means only this editor's own listener is cleared; a listener
		// installed by a newer editor is kept.
		if (streamCallback instanceof StreamPostedListener
				&& ((StreamPostedListener) streamCallback).activity == this) {
			streamCallback = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Group search returns through request code 700, which onActivityResult passes to
		// applyCircleDetail.
		case R.id.common_search:
			{
				Intent intent = new Intent(this, SearchGroupsActivity.class);
				intent.putExtra("exb_started_for_result", true);
				intent.putExtra("request_from", "stream_post");
				startActivityForResult(intent, 700);
			}
			break;
		// The cancel is recorded under "video" or "other" depending on whether the fragment holds
		// a video.
		case R.id.cancel_upload_btn:
			presenter.cancelUpload();
			if (sendFragment.getVideoEntity() !=null ) {
				StatisticsUtils.onEvent(this, "post_upload_cancel", "video");
			}else {
				StatisticsUtils.onEvent(this, "post_upload_cancel", "other");
			}
			break;
		}
	}


	/**
	 * Reached through StreamPostedListener after a stream post. The panel's own click listener
	 * takes taps so they do not reach the editor underneath.
	 */
	public void initSuccessView() {
		postSuccessLayout = (LinearLayout) findViewById(R.id.post_success_layout);
		postSuccessLayout.setOnClickListener(new SuccessViewClickListener(this));
		Button backButton = (Button) findViewById(R.id.return_shouye);
		backButton.setText("< 返回首页" );
		Button postButton = (Button) findViewById(R.id.return_quqnzi);
		postButton.setText("查看帖子 >");
		backButton.setOnClickListener(navigateClickListener);
		postButton.setOnClickListener(navigateClickListener);
		postSuccessLayout.setVisibility(View.VISIBLE);
	}
	

	public OnClickListener navigateClickListener = new SuccessButtonListener(this);

	
	/**
	 * 设置标题和左上角右上角文字
	 */
	private void initHeader() {
		setTitleText(getString(R.string.title_post_text));
		setLeftClickListener(new CloseClickListener(this));
		setRightTextButton(new PublishClickListener(this), "发帖");    
	}

	/**
	 *  初始化标签选择
	 */
	protected void initGroupChooser() {
		groupBanner  = (RelativeLayout) findViewById(R.id.chose_quanzi_banner);
		groupChooser = (RelativeLayout) findViewById(R.id.chose_quanzi_view);
		groupChooser.setOnClickListener(new ChooseGroupViewListener(this));
		sendToGroupText = (TextView) findViewById(R.id.send_to_quanzi);
		biXuanText = (TextView) findViewById(R.id.bi_xuan);
		groupListView = (ListView) findViewById(R.id.circle_list_view_my);
		View header = LayoutInflater.from(this).inflate(R.layout.common_header_search, null);
		header.findViewById(R.id.common_search).setOnClickListener(this);
		groupListView.addHeaderView(header);
		groupListView.setOnItemClickListener(new CircleItemClickListener());
		View footView = new View(this);
		footView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(10.0F)));
		groupListView.addFooterView(footView);
		
		if (isStreamPost()) {
			groupBanner.setVisibility(View.VISIBLE);
			streamCallback = null;
			streamCallback = new StreamPostedListener(this);
		}else {
			streamCallback = null;
			groupBanner.setVisibility(View.GONE);
		}
		groupAdapter = new CircleListAdapter(getBaseContext(), circleList);
		groupListView.setAdapter(groupAdapter);
		groupBanner.setOnClickListener(new GroupBannerClickListener(this));
		bindBackButton();
	}

	/**
	 * Missing preference values are appended as empty strings. The current text is sent as
	 * postContent, taken from the adapter in multi mode, and the reply goes through
	 * PostToGroupsSuccessListener to showGroupList.
	 */
	final void loadPostGroups() {
		String url = UrlUtils.buildUrl(new StringBuilder().append(AppConfig.baseUrl).append("/api/postToGroups")
				.append("?jcnappid=").append(PrefUtil.get("Member-miei", ""))
				.append("&jcnuserid=").append(PrefUtil.get("Member-jcnuserid", ""))
				.append("&longitude=").append(PrefUtil.get("Location_Longitude", ""))
				.append("&latitude=").append(PrefUtil.get("Location_Latitude", ""))
				.toString(), "stream_post", "");
		HashMap params = new HashMap();
		params.put("postContent", multiMode?multiAdapter.getPlainText():this.contentEditText.getContent());
		HttpRequest.post(url, params, new PostToGroupsSuccessListener(this), new PostToGroupsErrorListener(this),this);
	}

	/**
	 * Only sets the layout; the view lookups in onViewReady need this layout to be in place first.
	 */
	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_post_edit);
	}

	@Override
	protected void onViewReady() {
		initHeader();
		initGroupChooser();
		contentEditText = (PostEditText) findViewById(R.id.post_content);
		contentEditText.setAtListener(atListener);
		// Caps the single input at 4000 characters (400 * 10).
		ToastUtils2.setMaxLength(contentEditText, 400 * 10);
		multiContentView = (PostEditView) findViewById(R.id.circle_post_multi_content);
		multiContentView.setScrollDirectionListener(scrollListener);
		// At the start the fragment is bound to the single text input; setMultiMode rebinds it
		// when switching back.
		sendFragment = (SendContentFragment) getSupportFragmentManager().findFragmentById(R.id.sendcontent_fragment);
		sendFragment.setPanelListener(panelListener);
		sendFragment.setImageListener(imageListener);
		sendFragment.bindInput(contentEditText, null, true);
		uploadingTipFragment = (UploadingTipFragment) getSupportFragmentManager().findFragmentById(R.id.uploading_tip_fragment);
		uploadingTipFragment.setTipVisibility(View.GONE);
		uploadLayout = (LinearLayout) findViewById(R.id.uploadlayout);
		uploadLayout.setOnClickListener(this);
		uploadProgressBar = (NumberProgressBar) uploadLayout.findViewById(R.id.uploadbar);
		uploadTipText = (TextView) findViewById(R.id.uploadtip);
		cancelUploadButton = (Button) findViewById(R.id.cancel_upload_btn);
		cancelUploadButton.setOnClickListener(this);
		goldViewLayout = (LinearLayout) findViewById(R.id.gold_view_layout);
		rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		// Resizes the input whenever the root's height changes, for example when the keyboard
		// opens under SOFT_INPUT_ADJUST_RESIZE.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}
	


	/**
	 * Hides the keyboard, then shows the upload panel and hide_view. The uploading tip is shown
	 * only when a video is attached.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onUploadStart(int uploadType) {
		View currentFocus = getCurrentFocus();
		if (currentFocus != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
		uploadLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.hide_view).setVisibility(View.VISIBLE);
		if (sendFragment.getVideoEntity()!=null) {
			if (uploadingTipFragment.getTipVisibility() == View.GONE) {
				uploadingTipFragment.setTipVisibility(View.VISIBLE);
			}
		}
		switch (uploadType) {
		case 0:
			// Begins at picture 1 of the fragment's picture count, so with 3 pictures the tip is
			// formatted with 1 and 3; onUploadProgress later replaces the text with its own tip.
			uploadTipText.setText(String.format(getString(R.string.post_img_curr_upload), 1, sendFragment.getImagePaths().size()));
		   break;
		case 1:
			uploadTipText.setText(getString(R.string.post_uploading_audio));
		   break;
		case 2:
			uploadTipText.setText(getString(R.string.post_uploading_video));
		 break;
		}
	}
	
	/**
	 * With true, every type except 3 stores video, link and (only with a group id) vote drafts
	 * before the cache is saved, and this method does not call finish itself; only the false
	 * branch finishes directly.
	 */
	public void finishEdit(boolean hasResult){
		sendCallback =null;
		EncodeUtil.hideSoftInput(this.contentEditText, this);
		if (hasResult) {
			if (this.groupType!= 3) { 
				PostDraftCache.setVideoDraft(this.sendFragment.getVideoEntity());
				PostDraftCache.setLinkDraft(sendFragment.getLinkItems());
				if (!TextUtils.isEmpty(this.groupId)) {
					PostDraftCache.setVoteDraft(this.sendFragment.getVoteOptionList(), this.groupId, this.groupTitle,this.groupType);
				}
			}
			PostDraftCache.getInstance().save(this, true);
		}else {
			finish();
		}
		sendFragment.clearAll();
	}
	/**
	 * Handles both a list tap and a search result (700). The id is turned into a string, the
	 * chooser slides out, and the header label shows the group title.
	 */
	private void applyCircleDetail(CircleDetailEntity entity) {
		groupId = entity.id + "";
		groupTitle = entity.title;
		groupType =entity.kind;
		voteOptions = entity.getDefaultStringOptions();
		initHeader();
		groupChooser.setVisibility(View.GONE);
		groupChooser.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_right_out));
		biXuanText.setVisibility(View.GONE);
		sendToGroupText.setText(Html.fromHtml(String.format(getString(R.string.post_label_group_title), groupTitle)));
		// A true result from restoreVoteOptions is counted as a mixed vote post.
		if (sendFragment.restoreVoteOptions(groupId, voteOptions)) {
			StatisticsUtils.onEvent(DailyNew.instance, "post_open_type", "mix_vote");
		}
	}
	
	
	@Override
	public void onUploadFinish(int uploadType) {
	}
	
	/**
	 * Builds up to four sections in this order: matched, followed, recommended (plaza) and casual
	 * (justTalkGroup), skipping null or empty lists. For example, 2 matched, 0 followed, 3 plaza
	 * and no casual group give two sections. A null entity leaves the list and the chooser as they
	 * were.
	 */
	private void showGroupList(PostToGroupsEntity entity) {
		if (entity != null) {
			circleList.clear();
			if (entity.matched!=null && entity.matched.size()>0) {
				ChooseCircleEntity circleEntity = new ChooseCircleEntity(getString(R.string.post_select_group_cat_matched));
				for (int i = 0; i < entity.matched.size(); i++) {
					circleEntity.addItem(entity.matched.get(i));
				}
				circleList.add(circleEntity);
			}
			
			if (entity.myFocusGroups!=null && entity.myFocusGroups.size()>0) {
				ChooseCircleEntity circleEntity = new ChooseCircleEntity(getString(R.string.post_select_group_cat_followed));
				for (int i = 0; i < entity.myFocusGroups.size(); i++) {
					circleEntity.addItem(entity.myFocusGroups.get(i));
				}
				circleList.add(circleEntity);
			}

			if (entity.plazaGroups!=null && entity.plazaGroups.size()>0) {
				ChooseCircleEntity circleEntity = new ChooseCircleEntity(getString(R.string.post_select_group_cat_recommended));
				for (int i = 0; i < entity.plazaGroups.size(); i++) {
					circleEntity.addItem(entity.plazaGroups.get(i));
				}
				circleList.add(circleEntity);
			}
			
			if (entity.justTalkGroup != null) {
				ChooseCircleEntity circleEntity = new ChooseCircleEntity(getString(R.string.post_select_group_cat_casual));
				circleEntity.addItem(entity.justTalkGroup);
				circleList.add(circleEntity);
			}
			groupAdapter.notifyDataSetChanged();
			groupChooser.setVisibility(View.VISIBLE);
			groupChooser.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_right_in));
		}
	}
	/**
	 * Links are reported through StatisticsUtils and a video through MobclickAgent directly.
	 */
	private void trackPostEvents(SnsPostEntity entity){
		if (!CollectionUtils.isEmpty(entity.purchaseLinks)) {
			StatisticsUtils.onEvent(this, "post_with_link", "post");
		}
		if (entity.videoEntity!=null) {
			MobclickAgent.onEvent(this, "post_with_video");
		}
	}
	
	/**
	 * The loading dialog is reused if it is already showing. The type is "mix" only when the post
	 * type is not 2 and there are no vote options, so group type 2 without options still counts as
	 * "mix_vote".
	 */
	@Override
	public void onSendStart() {
		if (dialog ==null || !dialog.isShowing()) {
			dialog = DialogHelper.showLoading(this);
		}
		String stateString;
		if (getPostType() != 2 && CollectionUtils.isEmpty(sendFragment.getVoteOptionList())) {
			stateString = "mix";
		} else {
			stateString = "mix_vote";
		}
		HashMap hashMap = new HashMap();
		hashMap.put("type", stateString);
		StatisticsUtils.onEvent(DailyNew.instance, "post_send_type", hashMap);
	}
	
	/**
	 * In multi mode the view sizes itself and is told whether the panel shows content; otherwise
	 * the height goes straight into the text input's layout params.
	 */
	private void setInputHeight(int height){
		if (multiMode) {
			multiContentView.updateHeight(height, sendFragment.hasVisibleContent());
		}else {
			LayoutParams layoutParams = contentEditText.getLayoutParams();
			layoutParams.height = height;
			contentEditText.setLayoutParams(layoutParams);
		}
		
	}
	
	/**
	 * The delay applies only to stream posts; otherwise the result is set and the editor closes at
	 * once.
	 */
	private void finishAfterDelay(int delay){
		if (PostEditActivity.streamCallback!=null) {
			new Handler().postDelayed(new FinishRunnable(this), delay);
		}else {
			PostEditActivity.this.setResult(RESULT_OK);
			PostEditActivity.this.finish();
		}
	}
	
	/**
	 * Codes that are not listed here show nothing.
	 */
	@Override
	public void onPostValidation(int returnCode, String msg) {
		switch (returnCode) {
		case 8:  //未选择群组
			ToastUtils.makeIconToast(PostEditActivity.this, R.drawable.detail_cha_icon, getString(R.string.post_tip_no_group),Toast.LENGTH_SHORT).show();
			break;
		case 9:
			showToast(getString(R.string.post_tip_empty));
			break;
		case 10:
			showToast(getString(R.string.post_tip_less_than_5));
			break;
		case 11:
			ToastUtils.show(this, getString(R.string.post_alert_voteoptioncount));
			break;
		}
	}
	
	/**
	 * Every result first dismisses the loading dialog and hides the upload panel, hide_view and
	 * the uploading tip. Code 0 adds a send record only for post type 3 with a record URL, then
	 * clears the editor and notifies sendCallback without closing. Code 15 clears the editor too,
	 * but also closes after 3500 ms.
	 */
	@Override
	public void onSendResult(int returnCode, String msg, SnsPostEntity entity,  JSONObject result) {
		DialogHelper.dismiss(dialog);
		uploadLayout.setVisibility(View.GONE);
		findViewById(R.id.hide_view).setVisibility(View.GONE);
		uploadingTipFragment.setTipVisibility(View.GONE);
		switch (returnCode) {
		case 0:
			ToastUtils.show(this, msg);
			if (getPostType()==3) {
				if (!TextUtils.isEmpty(entity.recordUrl)) {
					UserAccountDao.addSendRecord();
				}
			}
			onSendFinished();
			trackPostEvents(entity);
			if (sendCallback!= null) {
				sendCallback.onResult(1);
			}
			break;
		case 1:
			{
				ToastUtils.show(this, msg);
				View hideview = findViewById(R.id.hide_view);
				if (hideview!=null) {
					hideview.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			uploadLayout.setVisibility(View.GONE);
			showToast("已取消上传");
			break;
		case 4:
			showNetError();
			break;
		case 5:
			showToast(R.string.common_alert_unknownerror);
			break;
		case 15:  //视频转码中
			ToastUtils.showLongToast(this, this.getString(R.string.post_tip_video_transcoding));
			onSendFinished();
			finishAfterDelay(3500);
			trackPostEvents(entity);
			break;
		}
	}

	/**
	 * Progress is multiplied by 100 and truncated, so 0.427 becomes 42.
	 */
	@Override
	public void onUploadProgress(int uploadType, float progress, String tip) {
		uploadProgressBar.setProgress((int) (progress * 100));
		uploadTipText.setText(tip);
	}

	


	/**
	 * Stores groupType and voteOptions under "osbgt" and "osldo", the keys
	 * onSaveInstanceState(Bundle, PersistableBundle) reads back into the fields.
	 */
	@Override
	protected boolean shouldRestoreState(Bundle savedInstanceState) {
		savedInstanceState.putInt("osbgt", groupType);
		savedInstanceState.putStringArrayList("osldo", voteOptions);
		return true;
    }

	/**
	 * Besides restoring the two fields from the bundle, this unregisters the editor from the draft
	 * cache.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		this.groupType = outState.getInt("osbgt");
		this.voteOptions = outState.getStringArrayList("osldo");
		System.out.println("*******************************onSaveInstanceState");
		PostDraftCache.getInstance().unregister(this);
	}
	
	/**
	 * setButton2 puts "退出" in the negative slot and setButton puts "取消" in the positive slot,
	 * which is what DialogButtonListener checks.
	 */
	final void showExitDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("退出本次编辑?");
		dialog.setButton2("退出", dialogClickListener);
		dialog.setButton("取消", dialogClickListener);
		dialog.show();
	}
	
	/**
	 * In multi mode the content is empty only when there is no text and no picture; in single mode
	 * only the text counts.
	 */
	final boolean isContentEmpty(){
		if (multiMode) {
			if (multiAdapter.getTextCount() == 0 && multiAdapter.getImageItems().size() == 0 ) {
				return true;
			}
		}else {
			if (TextUtils.isEmpty(this.contentEditText.getContent())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
    public Context getContext(){
	    return this;
    }

	/**
	 * "继续上传" is the negative button and sends again through sendPost; "取消" only dismisses the
	 * dialog.
	 */
	final void showNonWifiDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage("当前非wifi环境,上传视频将消耗您的流量");
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "继续上传", new ContinueUploadListener(this));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "取消", new CancelUploadListener(this));
		dialog.show();
	}


	/**
	 * Creates the presenter and multiAdapter; the fragment is then set up from the values read in
	 * shouldContinueWithIntent.
	 */
	@Override
	protected void onContentReady() {
		presenter= new PostSettings(this);
		multiAdapter = new MultiContentAdapter(this, multiContentView, sendFragment, handler);
		multiContentView.setAdapter(multiAdapter);
		multiAdapter.setAtListener(atListener);
		sendFragment.setupFromDraft(groupId, groupType, isStreamPost(),linkBtnStatus, voteOptions);
		applyRecordTitle();
	}
	
	/**
	 * Only record posts (a "bean" extra) get the record title and hint.
	 */
	public void applyRecordTitle(){
		if (recordEntity != null) {
			setTitleText(getString(R.string.record_post_title));
			contentEditText.setHint(R.string.record_post_hint);
		}
	}
	
	private void bindBackButton(){
		this.findViewById(R.id.chose_quanzi_left_button).setOnClickListener(new ChooseGroupBackListener(this));
	}
	
	/**
	 * For group type 3 without record data, the same intent and its extras are sent on to
	 * RecordActivity if the account can still record; otherwise a toast is shown. The editor
	 * finishes in both cases, yet the method still returns true.
	 */
	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		groupId = intent.getStringExtra("exs_group_id");
		groupType = intent.getIntExtra("exi_group_type", 0);
		this.voteOptions = intent.getStringArrayListExtra("exo_vote_options");
		recordEntity = (OpenTypeData) intent.getSerializableExtra("bean");
		linkBtnStatus = (CircleListEntity.LinkBtnStatus) intent.getSerializableExtra("exo_link_btn_state");
		anonymous = intent.getBooleanExtra("exb_anonymous", false);
		if (groupType == 3 && recordEntity == null) {
			if (UserAccountDao.canSendRecord()) {
				intent.setClass(this, RecordActivity.class);
				// The recorder's result goes to this editor's caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}else {
				ToastUtils.show(this, getString(R.string.record_have_no_times));
				finish();
			}
		}
		return true;
	}
	
	/**
	 * The presenter reads input through this, so it follows multiMode.
	 */
	@Override
	public InputEditable getInputView(){
		if (multiMode) {
			return multiContentView;
		}else {
			return contentEditText;
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged. The editor is unregistered from the draft cache
	 * before the flag flips and registered again after, so the new registration happens with the
	 * new mode in effect.
	 */
	public void setMultiMode(boolean multiMode) {
		if (this.multiMode == multiMode) {
			return;
		}
		PostDraftCache.getInstance().unregister(this);
		this.multiMode = multiMode;
		PostDraftCache.getInstance().register(this);
		if (multiMode) {
			contentEditText.setVisibility(View.GONE);
			multiContentView.setVisibility(View.VISIBLE);
			multiAdapter.setActive(true);
		}else {
			multiContentView.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			contentEditText.requestFocus();
			contentEditText.setSelection(contentEditText.getText().length());
			multiAdapter.setActive(false);
			// Leaving multi mode gives the caret back to the end of the text and rebinds the send
			// fragment to the single input.
			sendFragment.bindInput(contentEditText, null, true);
		}
	}

	/* 
	 * 获取发送类型
	 */
	@Override
	public int getPostType() {
		// Group type is checked before multiMode, so group type 2 in multi mode still gives 2, and
		// group type 3 without record data gives 0 rather than 100.
		if (groupType == 3) {
			if (recordEntity!=null) {
				return 3;
			}else {
				return 0;
			}
		}else if(groupType == 2){
			return 2;
		}
		if(multiMode){
			return 100;
		}
		
		return 0;
	}

	private  BasePostEditText.AtListener atListener = new AtInputListener(this);

	/**
	 * Code 600 (picture filter) is accepted only with result 200 and only in multi mode; 700
	 * applies a chosen group; 1001 puts the mention into the active editor and refreshes the
	 * fragment's input. super is called for every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 600:
			if (resultCode == 200 && data != null && multiMode) {
				ArrayList list = (ArrayList) data.getSerializableExtra("lvjingimgentitylist");
				PostDraftCache.getInstance().register(this);
				multiAdapter.addImages(list);
			}
			break;

		case 700:
			if (resultCode == RESULT_OK && data != null) {
				applyCircleDetail((CircleDetailEntity) data.getSerializableExtra("exo_group_entity"));
			}
			break;
		case 1001:
			if (resultCode == RESULT_OK && data != null) {
				ItemGroupDetailEntity.User user = (ItemGroupDetailEntity.User) data.getSerializableExtra("exo_user");
				if (multiMode) {
					multiAdapter.insertUser(user);
				} else {
					contentEditText.addAtUser(user);
				}
				sendFragment.refreshInput();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order: an open chooser is closed (returning false), an upload in progress
	 * swallows the key, a non-empty record post asks for confirmation and an empty one closes
	 * without a draft, and every other type saves a draft through finishEdit(true).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (groupChooser != null && groupChooser.getVisibility() == View.VISIBLE) {
				groupChooser.setVisibility(View.GONE);
				groupChooser.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_right_out));
				return false;
			}
			// 上传中不响应返回键
			if (uploadLayout != null && uploadLayout.getVisibility() == View.VISIBLE) {
				return true;
			}
			if (groupType == 3) {
				if (!isContentEmpty()) {
					showExitDialog();
				} else {
					finishEdit(false);
				}
			} else {
				finishEdit(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With an egg, the panel appears after 1000 ms and GoldenEggRunnable then waits another 2500
	 * ms, so a stream post ends about 3500 ms after this call.
	 */
	@Override
	public void onGoldenEgg(GroupDetailEntity.GoldenEgg goldenEgg) {
		if (goldenEgg!= null) {
			PostEditActivity.goldenEgg = goldenEgg;
			new Handler().postDelayed(new GoldenEggRunnable(this, goldenEgg), 1000);
		}else {
			finishAfterDelay(2500);
		}
	}

	/**
	 * In single mode the HTML is the trimmed text followed by img tags for the fragment's
	 * pictures; multi mode takes HTML, text and pictures from the adapter. Appending "" turns a
	 * null requestFrom or sessionData into the string "null".
	 */
	@Override
	public SnsPostEntity buildPostEntity() {
		String htmlContent;
		String textContent;
		ArrayList imageList;
		if (multiMode) {
			htmlContent = multiAdapter.getHtmlContent();
			textContent = multiAdapter.getPlainText();
			imageList = multiAdapter.getImageList();
		} else {
			textContent = contentEditText.getText().toString().trim();
			imageList = sendFragment.getImagePaths();
			htmlContent = textContent + SnsPostEntity.buildImgTags(imageList);
		}
		SnsPostEntity entity = new SnsPostEntity(htmlContent, textContent, imageList);
		entity.purchaseLinks = sendFragment.getValidLinks();
		entity.voteOptions = sendFragment.getVoteOptionList();
		entity.recordInfo = recordEntity;
		entity.videoEntity = sendFragment.getVideoEntity();
		entity.params.put("groupId", groupId);
		entity.params.put("request_from", requestFrom + "");
		entity.params.put("request_sessionData", sessionData + "");
		return entity;
	}
	
	//判断输入框尺寸改变监听
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);
	/**
	 * Listener for the exit dialog built in showExitDialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogButtonListener(this);
	private PostEditView.ScrollDirectionListener scrollListener = new ScrollDirectionHandler(this);
	SendContentFragment.PanelListener panelListener = new PostPanelListener(this);
	public final String className2 = getClass().getSimpleName();


	/**
	 * Unlike applyCircleDetail, this leaves the vote options, the chooser and the header alone.
	 */
	public void setGroup(String groupId,String groupTitle, int groupType) {
		this.groupId = groupId;
		this.groupTitle = groupTitle;
		this.groupType = groupType;
		biXuanText.setVisibility(View.GONE);
		sendToGroupText.setText(Html.fromHtml(String.format(getString(R.string.post_label_group_title), groupTitle)));
	}
	

	/** The editor's window resizes with the keyboard, so the layout listener can size the input. */
	private void beforeCreate() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Picked pictures: in multi-content mode they go through the filter screen, whose result (600)
	 * puts them into the editor as picture blocks.
	 */
	static class PickedImagesListener implements SendContentFragment.ImageListener {
		private final PostEditActivity activity;

		PickedImagesListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onImagesChanged(ArrayList<LvjingImageEntity> images) {
			// Only multi mode sends pictures through the filter screen; a null or empty list does
			// nothing.
			if (activity.multiMode && images != null && !images.isEmpty()) {
				activity.startActivityForResult(new Intent(activity, LvJingActivity.class)
						.putExtra("lvjingimgentitylist", new ArrayList<LvjingImageEntity>(images)), 600);
				// In multi mode the post takes its pictures from multiAdapter, so the fragment's
				// own picture list is emptied.
				activity.sendFragment.clearPictures();
			}
		}
	}

	/** Taps on the success panel stay there. */
	static class SuccessViewClickListener implements OnClickListener {
		SuccessViewClickListener(PostEditActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** The success panel's buttons: back home, or open the new post. */
	static class SuccessButtonListener implements OnClickListener {
		private final PostEditActivity activity;

		SuccessButtonListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The post opens only when the presenter reports a positive sent id; both buttons then
			// close with RESULT_OK.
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

	/** The title's left button leaves like the back key. */
	static class CloseClickListener implements OnClickListener {
		private final PostEditActivity activity;

		CloseClickListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A synthetic back-key down event makes this button follow every rule in onKeyDown.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** "发帖" sends the post. */
	static class PublishClickListener implements OnClickListener {
		private final PostEditActivity activity;

		PublishClickListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sendPost();
		}
	}

	/** Taps on the group chooser stay there. */
	static class ChooseGroupViewListener implements OnClickListener {
		ChooseGroupViewListener(PostEditActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** A post from the home stream ends on the success panel. */
	static class StreamPostedListener implements LoginListener {
		private final PostEditActivity activity;

		StreamPostedListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(int type) {
			// The type argument is ignored.
			activity.initSuccessView();
		}
	}

	/** The group banner loads the groups the post can go to and opens the chooser. */
	static class GroupBannerClickListener implements OnClickListener {
		private final PostEditActivity activity;

		GroupBannerClickListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadPostGroups();
		}
	}

	/** {"errcode":0,"data":PostToGroupsEntity} */
	static class PostToGroupsSuccessListener implements Response.Listener<String> {
		private final PostEditActivity activity;

		PostToGroupsSuccessListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				// A missing errcode counts as -1 and fails, and so does a missing data object;
				// errMessage is shown, or the unknown-error text if it is absent.
				if (json.optInt("errcode", -1) != 0 || json.optJSONObject("data") == null) {
					ToastUtils.show(activity, json.optString("errMessage", activity.getString(R.string.common_alert_unknownerror)));
					return;
				}
				activity.showGroupList(new Gson().fromJson(json.getJSONObject("data").toString(), PostToGroupsEntity.class));
			} catch (Exception e) {
				activity.showToast(R.string.common_alert_unknownerror);
			}
		}
	}

	static class PostToGroupsErrorListener implements Response.ErrorListener {
		private final PostEditActivity activity;

		PostToGroupsErrorListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.showNetError();
		}
	}

	/** After a successful send: a stream post shows the success panel, any other closes. */
	static class FinishRunnable implements Runnable {
		private final PostEditActivity activity;

		FinishRunnable(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The callback is posted with a delay, so the editor may already be closing.
			if (activity.isFinishing()) {
				return;
			}
			activity.setResult(RESULT_OK);
			// A stream post keeps the editor open on the success panel; any other post closes.
			if (streamCallback != null) {
				streamCallback.onResult(1);
			} else {
				activity.finish();
			}
		}
	}

	/** Non-Wi-Fi warning: go on with the send. */
	static class ContinueUploadListener implements DialogInterface.OnClickListener {
		private final PostEditActivity activity;

		ContinueUploadListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.sendPost();
		}
	}

	static class CancelUploadListener implements DialogInterface.OnClickListener {
		CancelUploadListener(PostEditActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Closes the group chooser. */
	static class ChooseGroupBackListener implements OnClickListener {
		private final PostEditActivity activity;

		ChooseGroupBackListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.groupChooser.setVisibility(View.GONE);
			activity.groupChooser.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.activity_right_out));
			activity.initHeader();
		}
	}

	/** Shows the golden egg above the input, then ends like a send without one. */
	static class GoldenEggRunnable implements Runnable {
		private final PostEditActivity activity;
		private final GroupDetailEntity.GoldenEgg egg;

		GoldenEggRunnable(PostEditActivity activity, GroupDetailEntity.GoldenEgg egg) {
			this.activity = activity;
			this.egg = egg;
		}

		@Override
		public void run() {
			// Skipped if the editor began closing during the 1000 ms wait.
			if (activity.isFinishing()) {
				return;
			}
			// A new panel replaces whatever the layout held before.
			activity.goldenEggView = new InputPanel(activity, egg, activity.goldViewLayout);
			activity.goldViewLayout.removeAllViews();
			activity.goldViewLayout.addView(activity.goldenEggView);
			activity.goldViewLayout.setVisibility(View.VISIBLE);
			activity.finishAfterDelay(2500);
		}
	}

	/** Gives the editor the height left between its top and the input panel. */
	static class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final PostEditActivity activity;

		LayoutChangeListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			// Skips passes with no height yet or an unchanged height. For example, a root of 1200
			// px, an input top of 150 and a panel of 300 give 750; a result of zero or less leaves
			// the input as it is.
			int rootHeight = activity.rootLayout.getHeight();
			if (rootHeight <= 0 || rootHeight == activity.lastRootHeight) {
				return;
			}
			activity.lastRootHeight = rootHeight;
			View input = activity.multiMode ? activity.multiContentView : activity.contentEditText;
			int height = rootHeight - input.getTop() - activity.sendFragment.getPanelHeight();
			if (height > 0) {
				activity.setInputHeight(height);
			}
		}
	}

	/** Exit dialog: "退出" (negative) leaves without a draft, "取消" stays. */
	static class DialogButtonListener implements DialogInterface.OnClickListener {
		private final PostEditActivity activity;

		DialogButtonListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only "退出" closes the editor, and it saves no draft; "取消" just dismisses the dialog.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				activity.finishEdit(false);
			}
		}
	}

	/** Scrolling the multi-content editor puts the keyboard away. */
	static class ScrollDirectionHandler implements PostEditView.ScrollDirectionListener {
		private final PostEditActivity activity;

		ScrollDirectionHandler(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollUp() {
			// Scrolling in either direction hides the keyboard.
			SendContentFragment.hideKeyboard(activity);
		}

		@Override
		public void onScrollDown() {
			SendContentFragment.hideKeyboard(activity);
		}
	}

	/** A panel opened or closed: the editor is sized again on the next layout. */
	static class PostPanelListener implements SendContentFragment.PanelListener {
		private final PostEditActivity activity;

		PostPanelListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyboardShown() {
			// -1 never matches a real height, so the next layout pass always resizes the input.
			activity.lastRootHeight = -1;
			activity.rootLayout.requestLayout();
		}

		@Override
		public void onKeyboardHidden() {
			activity.lastRootHeight = -1;
			activity.rootLayout.requestLayout();
		}
	}

	/** '@' typed: pick a user to mention (the result comes back with request code 1001). */
	static class AtInputListener implements BasePostEditText.AtListener {
		private final PostEditActivity activity;

		AtInputListener(PostEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAtInput() {
			// The picked user comes back through onActivityResult with code 1001.
			Intent intent = new Intent(activity, SearchUserActivity.class);
			intent.putExtra("exb_started_for_result", true);
			activity.startActivityForResult(intent, 1001);
		}
	}
}
