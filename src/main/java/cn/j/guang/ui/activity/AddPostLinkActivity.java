/*
 * Lets the user edit up to four post links and hands them back as the activity result.
 * shouldContinueWithIntent loads the whitelist and any draft links from the intent. onContentReady
 * builds one LinkItemView per entity, or a single empty one, keeping linkEntities and linkViews in
 * the same order. The title's done button runs checkLinks, which either returns the list or
 * highlights the first bad entry; back, by key or by title button, returns the list without
 * checking.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.view.LinkItemView;
import cn.image.guang.utils.LogUtils;

import java.util.ArrayList;

public class AddPostLinkActivity extends BaseActivity {
	
	

	private ScrollView scrollView;
	private LinearLayout linkContainer;
	private TextView addMoreButton;
	
	
	private final String logTag = this.toString();
	/**
	 * Both updateAddMoreVisibility and AddLinkButtonListener compare against this limit. Reaching
	 * 4 entries hides the add button and blocks further adds.
	 */
	private int maxLinkCount = 4; //最大支持数目
	
	/**
	 * Index i here matches index i in linkViews. checkLinks relies on this to highlight the view
	 * of a failing entity.
	 */
	private ArrayList<PostLinkItemEntity> linkEntities = new ArrayList<PostLinkItemEntity>();
	private ArrayList<LinkItemView> linkViews = new ArrayList<LinkItemView>();
	private ArrayList<String> whitelist = new ArrayList<String>();

	/**
	 * 处理传入的intent，由基类调用
	 */
	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		whitelist = intent.getStringArrayListExtra("exo_link_whitelist");
		@SuppressWarnings("unchecked")
		ArrayList<PostLinkItemEntity> draftPostLinkItems= (ArrayList<PostLinkItemEntity>)intent.getSerializableExtra("exo_links_draft");
		// Draft entries are appended, so a draft of two links opens the screen with those two
		// entries instead of one empty entry.
		if(draftPostLinkItems!=null){
			this.linkEntities.addAll(draftPostLinkItems);
		}
		LogUtils.debug(logTag,this.whitelist.toString());
		return super.shouldContinueWithIntent(intent);
	}
	
	/**
	 * 设置布局
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		this.setWindowFlag(false);
		// The layout is set here, so findViews in onViewReady needs this to have run first.
		setContentView(R.layout.activity_addpostlink);
		
	}
	
	/**
	 * 处理UI或界面数据初始化
	 */
	@Override
	protected void onViewReady() {
		super.onViewReady();
		this.initTitleBar();
		this.findViews();
	}
	
	
	

	/**
	 * 初始化导航相关状态设置
	 */
	public void initTitleBar() {
		this.setLeftClickListener(new BackClickListener(this));
		this.setTitleText("添加链接");
		this.setRightTextButton(new DoneClickListener(this), "完成");
	}
	
	public void checkLinks(){
		boolean valid = true;
		int invalidIndex = 0;
		for(int i=0;i<this.linkEntities.size();i++){
			PostLinkItemEntity item = this.linkEntities.get(i);
			// An entity whose description and URL are both empty is skipped as unused. Any other
			// entity must have checkStatus 1 and a non-empty description to pass.
			if( ! (TextUtils.isEmpty(item.desctrition) && TextUtils.isEmpty(item.url) ) ){
				if(item.checkStatus!=1 || TextUtils.isEmpty(item.desctrition)){
					valid = false;
					invalidIndex = i;
					break;
				}
			}
		}
		if(valid){
			this.submitLinks();
		}else{
			linkViews.get(invalidIndex).startHighlightAnimation();
			// Scrolls by a fixed 180 dp per entry. For example, the third entry (index 2) scrolls
			// to 360 dp.
			scrollView.smoothScrollTo(0, invalidIndex * DensityUtils.dpToPx(180));
		}
	}
	/**
	 * Returns every entity, blank ones included, under the "data" extra with RESULT_OK.
	 */
	public void submitLinks(){
		this.hideKeyboard();
		Intent intent = new Intent();
		intent.putExtra("data", this.linkEntities);
		this.setResult(RESULT_OK,intent);
		this.finish();
	}
	

	/**
	 * 处理内容填充
	 */
	@Override
	protected void onContentReady() {
		super.onContentReady();
		if(this.linkEntities.size() == 0){
			this.addEmptyLink();
		}else{
			for(int i=0;i<this.linkEntities.size();i++){
				PostLinkItemEntity linkItem = this.linkEntities.get(i);
				// Positions are renumbered 0 to n-1 in list order, and each entry gets the current
				// whitelist as its filter.
				linkItem.setPosition(i);
				linkItem.fliter = this.whitelist;
				LinkItemView linkItemView = new LinkItemView(this);
				linkItemView.setPros(linkItem);
				this.linkViews.add(linkItemView);
				this.linkContainer.addView(linkItemView);
			}
			this.hideKeyboard();
			this.updateAddMoreVisibility();
		}
	}
	

	public void addEmptyLink(){
		PostLinkItemEntity emptyLink = new PostLinkItemEntity(this.whitelist);
		// The new entry's position is the list size before adding, so it follows the last existing
		// index.
		emptyLink.setPosition(this.linkEntities.size());
		this.linkEntities.add(emptyLink);
		LinkItemView linkItemView = new LinkItemView(this);
		linkItemView.setPros(emptyLink);
		this.linkViews.add(linkItemView);
		this.linkContainer.addView(linkItemView);
		this.hideKeyboard();
		this.updateAddMoreVisibility();
	}
	public void updateAddMoreVisibility(){
		if(this.linkEntities.size() >= this.maxLinkCount){
			this.addMoreButton.setVisibility(View.GONE);
		}else{
			this.addMoreButton.setVisibility(View.VISIBLE);
		}
	}

	public void findViews(){
		this.scrollView = (ScrollView) findViewById(R.id.scrollview);
		this.linkContainer = (LinearLayout) findViewById(R.id.LinearLayout);
		this.addMoreButton = (TextView) findViewById(R.id.postlink_addmore);
		this.addMoreButton.setOnClickListener(new AddLinkButtonListener(this));
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns the links without checking them and finishes the screen. The event
            // still goes on to super afterwards.
            this.submitLinks();
		}

		return super.onKeyDown(keyCode, event);
	}


	/** The keyboard shows when the screen opens only when asked (true). */
	private void setWindowFlag(boolean showKeyboard) {
		// The window resizes for the keyboard. The keyboard's state on opening is visible or
		// hidden according to the flag, and initListeners passes false.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| (showKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						: WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
	}

	/** The title's back button returns the links like the back key. */
	static class BackClickListener implements View.OnClickListener {
		private final AddPostLinkActivity activity;

		BackClickListener(AddPostLinkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitLinks();
		}
	}

	/** "完成" returns the links once each filled one passed the whitelist check. */
	static class DoneClickListener implements View.OnClickListener {
		private final AddPostLinkActivity activity;

		DoneClickListener(AddPostLinkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.checkLinks();
		}
	}

	/** Adds an empty link, up to the maximum. */
	static class AddLinkButtonListener implements View.OnClickListener {
		private final AddPostLinkActivity activity;

		AddLinkButtonListener(AddPostLinkActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.linkEntities.size() < activity.maxLinkCount) {
				activity.addEmptyLink();
			}
		}
	}
}
