/*
 * Lets the user pick tags, at least selectLimit of them, and submits the choice through
 * TagOptionsCtrl. changeMode comes from the "tb" bundle or from saved state. When it is set, the
 * user is editing existing tags, so the page just finishes and sets RESULT_OK on submit. When it
 * is not, this is the first-run flow: finishing opens MainActivity, and a double back press exits
 * the app. onTagsLoaded fills the adapter's nested lists. Each tap toggles a tag, then
 * updateBottomBar recounts the selection and enables the bottom bar only once the limit is
 * reached. Success and error replies both leave through finishPage.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.UserTag;
import cn.j.guang.library.util.AppManager;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.main.MainActivity;
import cn.j.guang.ui.postdetail.adapter.TagOptionsAdapter;
import cn.j.guang.ui.presenter.settting.TagOptionsCtrl;
import cn.j.guang.ui.presenter.settting.contract.TagOptionsView;
import cn.image.guang.utils.StatisticsUtils;
import cn.image.guang.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择页面
 * 
 */
public class TagOptionsActivity extends BaseActivity implements TagOptionsView {
	private ListView listView;
	private TagOptionsAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * True when editing existing tags, false for the first-run flow; kept across recreation under
	 * "resbfhomepage".
	 */
	private boolean changeMode;
	private ImageView bottomImage;
	private TextView bottomText;
	private RelativeLayout bottomLayout;
	/**
	 * Minimum number of tags to select, taken from the server reply in onTagsLoaded.
	 */
	private int selectLimit;
	private TagOptionsCtrl ctrl;
	/**
	 * Set on the first back press in first-run mode and cleared two seconds later by
	 * ExitDelayThread; a second press while it is set exits the app.
	 */
	boolean backPressed = false;

	private View.OnClickListener bottomClickListener = new FooterClickListener(this);

	private TagOptionsAdapter.TagAdapterListener adapterListener = new TagItemClickListener(this);

	/**
	 * A blank footer as tall as the bottom bar dimension, adding that much empty space below the
	 * last row.
	 */
	private LinearLayout createFooterView() {
		LinearLayout footer = new LinearLayout(this);
		float height = getResources().getDimension(R.dimen.tagopetions_bottombar_height);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) height));
		return footer;
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		Bundle bundle = intent.getBundleExtra("tb");
		if (bundle != null) {
			// Without a bundle, changeMode keeps its default false, which is the first-run flow.
			changeMode = bundle.getBoolean("tbchangetag");
		}

		return super.shouldContinueWithIntent(intent);
	}

	@Override
	protected boolean shouldRestoreState(Bundle savedInstanceState) {
		// The saved flag replaces whatever the intent gave, and restoring always goes ahead.
		changeMode = savedInstanceState.getBoolean("resbfhomepage");
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("resbfhomepage", changeMode);
	}

	/**
	 * Update layout and text of the bottom tool image of tag selection page
	 */
	final void updateBottomBar() {
		if (bottomLayout == null) {
			return;
		}

		// Example: selectLimit 3 with 1 selected formats the alert with 2, turns the text grey and
		// disables the bar. With 3 or more selected, the bar shows the finish text in white with
		// its image.
		int selCount = UserTag.getSelectedCount(getSelectedTags());
		if (selectLimit <= selCount) {
			bottomLayout.setEnabled(true);
			bottomText.setText(getString(R.string.tag_options_btn_finish));
			bottomText.setTextColor(DialogHelper.getColor(this, android.R.color.white));
			bottomImage.setVisibility(View.VISIBLE);
			return;
		}

		String txtMsg = String.format(getString(R.string.tag_options_btn_alert), selectLimit - selCount);
		bottomText.setText(txtMsg);
		bottomText.setTextColor(DialogHelper.getColor(this, R.color.grey_txt));
		bottomLayout.setEnabled(false);
		bottomImage.setVisibility(View.GONE);
	}

	/**
	 * Call server to save selected tags.
	 */
	final void submitSelection() {
		int selCount = UserTag.getSelectedCount(getSelectedTags());
		if (selCount < selectLimit) {
			// This toast is formatted with selectLimit itself, so a limit of 3 shows 3 whatever
			// the current count is.
			String txtMsg = String.format(getString(R.string.tag_options_btn_alert), selectLimit);
			showToast(txtMsg);
			return;
		}

		if (changeMode) {
			// RESULT_OK is set before the request, so the caller receives it when finishPage
			// closes this page.
			setResult(RESULT_OK);
		}
		dialog = DialogHelper.showLoading(this);
		ctrl.submitTags(getSelectedTags());
	}

	@Override
	public void onTagsLoaded(TagOptionsCtrl.HttpUserTags resp) {
		// The limit is stored before updateBottomBar so that the bar counts against the new value.
		selectLimit = resp.selectLimit;
		adapter.setData(resp.getTags());
		setTitleText(resp.title);
		updateBottomBar();
		refreshAdapter();
		setProgressVisible(false);
	}

	/**
	 * Update visibility of loading image.
	 */
	public void setProgressVisible(boolean visible) {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showSuccessMessage(int code, String message) {
		super.showSuccessMessage(code, message);
		// finish only takes effect after this method returns, so the stats event and the
		// preference write below still run.
		finishPage();
		if (changeMode) {
			StatisticsUtils.onEvent(this, "tag_modified", "commit");
		}
		// A stored 1 under key_tag_set records that tags were submitted.
		PrefUtil.put("key_tag_set", 1);
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.tag_options);
	}

	@Override
	protected void onViewReady() {
		listView = (ListView) findViewById(R.id.tag_options_listview);
		bottomLayout = (RelativeLayout) findViewById(R.id.tag_optoins_bottom_layout);
		bottomImage = (ImageView) bottomLayout.findViewById(R.id.tag_optoins_bottom_img);
		bottomText = (TextView) bottomLayout.findViewById(R.id.tag_optoins_bottom_txt);
		progressBar = (ProgressBar) findViewById(R.id.common_progress_loading);
		setTitleText(getString(R.string.tag_options_herader_txt));
		// Only change mode gets a title-bar back action.
		if (changeMode) {
			setLeftClickListener(new TagOptionsCallback(this));
		}
	}

	@Override
	public void onErrorMessage(String message) {
		super.onErrorMessage(message);
		// An error leaves the page the same way success does.
		finishPage();
	}

	/**
	 * Get data set of tag list. Return 2D-list
	 */
	public List<List<UserTag>> getSelectedTags() {
		if (adapter == null) {
			return null;
		}

		// The same nested list is used for counting the selection and for submitting it.
		return adapter.getData();
	}

	public void finishPage() {
		if (changeMode) {
			finish();
		}
		else {
			// Send intent to MainActivity and finish current activity
			Intent intent = getIntent();
			// The incoming intent, with its extras, is retargeted to MainActivity and reused.
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onContentReady() {
		adapter = new TagOptionsAdapter(TagOptionsActivity.this, new ArrayList<List<UserTag>>());
		adapter.setItemListener(adapterListener);
		// On older Android versions a ListView accepts footers only before setAdapter, so the
		// footer is added first.
		listView.addFooterView(createFooterView());
		listView.setAdapter(adapter);
		bottomLayout.setOnClickListener(bottomClickListener);
		setProgressVisible(true);

		ctrl = new TagOptionsCtrl(this);
		// The progress bar stays visible until onTagsLoaded hides it.
		ctrl.loadTags(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (changeMode) {
			// In change mode every key, back included, gets the default handling.
			return super.onKeyDown(keyCode, event);
		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressed == false) {
				ToastUtils.show(this, getString(R.string.app_again_back_exit).concat(getString(R.string.app_name)));
				backPressed = true;
				new ExitDelayThread(this).start();
				return true;
			}
			else {
				// A second back press within the window marks the app as not running and exits
				// through AppManager; the key is then still passed on to super.
				PrefUtil.put("app_running", false);
				AppManager.getInstance().exitApp();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/** The bottom bar: sends the choice. */
	static final class FooterClickListener implements View.OnClickListener {
		private final TagOptionsActivity activity;

		FooterClickListener(TagOptionsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.submitSelection();
		}
	}

	/** A tag tap selects or unselects it. */
	static final class TagItemClickListener implements TagOptionsAdapter.TagAdapterListener {
		private final TagOptionsActivity activity;

		TagItemClickListener(TagOptionsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTagClick(UserTag tag) {
			// The tag flips first so that updateBottomBar counts the new state.
			tag.toggle();
			activity.updateBottomBar();
			activity.refreshAdapter();
		}
	}

	/** The title bar's back button (change mode only). */
	static final class TagOptionsCallback implements View.OnClickListener {
		private final TagOptionsActivity activity;

		TagOptionsCallback(TagOptionsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Disarms the double-back exit two seconds after the first back press. */
	static final class ExitDelayThread extends Thread {
		private final TagOptionsActivity activity;

		ExitDelayThread(TagOptionsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupted sleep returns early and leaves backPressed set.
				return;
			}
			activity.backPressed = false;
		}
	}
}
