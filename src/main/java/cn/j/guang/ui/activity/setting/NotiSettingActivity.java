/*
 * Shows push notification settings in two parts: four fixed switches, each tagged with the key of
 * the setting it controls, and a list of function settings held by NotiSettingAdapter.
 * initListeners sets the layout, onViewReady finds the views and wires the switches, and
 * onContentReady builds the adapter and starts NotiSettingPresenter.loadSettings. The presenter
 * answers through onSettingLoaded for the switches and onFuncLoaded for the list. Taps only ask
 * the presenter to save; a switch or item changes on screen when the presenter calls toggleSwitch
 * or onFuncToggled.
 */
package cn.j.guang.ui.activity.setting;

import android.view.View;
import android.widget.ProgressBar;

import cn.j.guang.R;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.library.widget.MostListView;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.postdetail.adapter.NotiSettingAdapter;
import cn.j.guang.ui.presenter.settting.NotiSettingPresenter;
import cn.j.guang.ui.presenter.settting.contract.NotiSettingView;

import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知设置页面
 * 
 */
public class NotiSettingActivity extends BaseActivity implements NotiSettingView {
	private MostListView listView;
	private NotiSettingAdapter adapter;
	private ToggleButton replyToggle, freeToggle;
	private ToggleButton voiceToggle, vibrateToggle;
	private ProgressBar progressBar;

	NotiSettingPresenter presenter;

	/**
	 * One shared listener serves all four switches; each button's tag tells the presenter which
	 * setting it is.
	 */
	private View.OnClickListener clickListener = new ToggleClickListener(NotiSettingActivity.this);

	private NotiSettingAdapter.NotiSettingItemListener adapterListener = new NotiItemListener(NotiSettingActivity.this);

	private void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFuncToggled(NotiSetting.FuncSetting item) {
		if (item != null) {
			item.toggle();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set status of toggles on settings page
	 */
	@Override
	public void toggleSwitch(ToggleButton btn) {
		// A null button is ignored. A button that is on is turned off, otherwise it is turned on.
		if (null == btn) {
			return;
		}
		if (btn.isToggleOn()) {
			btn.setToggleOff();
		}
		else {
			btn.setToggleOn();
		}
	}

	@Override
	protected void initListeners() {
		// The layout is set in this hook so that onViewReady can find its views.
		setContentView(R.layout.noti_setting);
	}

	@Override
	protected void onViewReady() {
		listView = (MostListView) findViewById(R.id.noti_setting_listview);
		replyToggle = (ToggleButton) findViewById(R.id.noti_setting_reply_btn);
		// The tag is the key sent for each switch, since the click listener passes the button
		// itself to the presenter.
		replyToggle.setTag("push_reply");
		freeToggle = (ToggleButton) findViewById(R.id.noti_setting_free_btn);
		freeToggle.setTag("push_notdisturb");
		voiceToggle = (ToggleButton) findViewById(R.id.noti_setting_voice_btn);
		voiceToggle.setTag("push_hassong");
		vibrateToggle = (ToggleButton) findViewById(R.id.noti_setting_vibrate_btn);
		vibrateToggle.setTag("push_hasvibration");
		progressBar = (ProgressBar) findViewById(R.id.noti_setting_progress_loading);

		vibrateToggle.setOnClickListener(clickListener);
		voiceToggle.setOnClickListener(clickListener);
		freeToggle.setOnClickListener(clickListener);
		replyToggle.setOnClickListener(clickListener);

		setTitleText(getString(R.string.setting_notify));
		setLeftClickListener(new NotiSettingLeftClickListener(NotiSettingActivity.this));
	}

	/**
	 * The header text above the function list shows once the list loads and hides again after a
	 * failed save.
	 */
	public void setFuncTextVisible(boolean visible) {
		View funcText = findViewById(R.id.noti_setting_func_txt);
		funcText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the progress bar. It is hidden again by onSettingLoaded or onSaveFailed.
	 */
	public void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveFailed(String message) {
		// A failed save hides the loading bar and the header text, then shows the message; the
		// switch states are not changed here.
		hideProgress();
		setFuncTextVisible(false);
		showToast(message);
	}

	@Override
	public void showSuccessMessage(int code, String message) {

	}

	@Override
	public void onFuncLoaded() {
		setFuncTextVisible(true);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public List<NotiSetting.FuncSetting> getFuncSettings() {
		if (adapter == null) {
			return null;
		}

		return adapter.getItems();
	}

	@Override
	protected void onContentReady() {
		// The list starts empty and is filled through the list returned by getFuncSettings; the
		// progress bar stays up until onSettingLoaded or onSaveFailed hides it.
		adapter = new NotiSettingAdapter(NotiSettingActivity.this, new ArrayList<NotiSetting.FuncSetting>());
		adapter.setItemListener(adapterListener);
		listView.setAdapter(adapter);
		showProgress();

		presenter = new NotiSettingPresenter(NotiSettingActivity.this);
		presenter.loadSettings();
	}

	@Override
	public void onSettingLoaded(NotiSetting data) {
		hideProgress();
		// data must be non-null. Each toggle is turned on when its flag is set and off when it is not.
		if (data.hasPushSong()) {
			voiceToggle.setToggleOn();
		}
		else {
			voiceToggle.setToggleOff();
		}
		if (data.hasPushVibration()) {
			vibrateToggle.setToggleOn();
		}
		else {
			vibrateToggle.setToggleOff();
		}
		if (data.hasPushNotDisturb()) {
			freeToggle.setToggleOn();
		}
		else {
			freeToggle.setToggleOff();
		}
		if (data.hasPushReply()) {
			replyToggle.setToggleOn();
		}
		else {
			replyToggle.setToggleOff();
		}
	}

	/** A push switch: its tag names the setting; it flips once the server kept the change. */
	static final class ToggleClickListener implements View.OnClickListener {
		private final NotiSettingActivity activity;

		ToggleClickListener(NotiSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// This listener is set only on the four switches, so the cast holds.
			activity.presenter.savePushSetting((ToggleButton) v);
		}
	}

	static final class NotiItemListener implements NotiSettingAdapter.NotiSettingItemListener {
		private final NotiSettingActivity activity;

		NotiItemListener(NotiSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemToggle(NotiSetting.FuncSetting item) {
			// Saving is left to the presenter; the row changes only when onFuncToggled is called.
			activity.presenter.saveFuncSetting(item);
		}
	}

	/** The title bar's back button. */
	static final class NotiSettingLeftClickListener implements View.OnClickListener {
		private final NotiSettingActivity activity;

		NotiSettingLeftClickListener(NotiSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
