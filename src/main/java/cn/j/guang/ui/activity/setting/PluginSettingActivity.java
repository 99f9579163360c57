/*
 * Lets the user change one plugin's settings and remove the plugin from their own list. The plugin
 * comes from the "bean" entry of the "tb" bundle extra, and without it the activity finishes in
 * shouldContinueWithIntent. onContentReady loads the config through PluginSettingPresenter, and
 * onConfigLoaded copies the returned items into the adapter's list. Toggling an item asks the
 * presenter to save it, and the item flips in onFuncToggled. Removal needs a login and a nickname,
 * then a confirmation; onRemoved then returns RESULT_OK to the caller.
 */
package cn.j.guang.ui.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.MenuPluginPluginEntity;
import cn.j.guang.entity.menu.NotiSetting;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.widget.MostListView;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.MyLoginActivity;
import cn.j.guang.ui.postdetail.adapter.NotiSettingAdapter;
import cn.j.guang.ui.presenter.settting.PluginSettingPresenter;
import cn.j.guang.ui.presenter.settting.contract.PluginSettingView;

import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个插件的配置页面
 * 
 */
public class PluginSettingActivity extends BaseActivity implements PluginSettingView {
	private MostListView listView;
	private NotiSettingAdapter adapter;
	private ProgressBar progressBar;
	private Button removeButton;
	PluginSettingPresenter presenter;

	/**
	 * Set in shouldContinueWithIntent and passed to every presenter call.
	 */
	MenuPluginPluginEntity pluginEntity;

	private NotiSettingAdapter.NotiSettingItemListener itemListener = new PluginItemListener(PluginSettingActivity.this);

	private void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFuncToggled(NotiSetting.FuncSetting item) {
		if (item != null) {
			item.toggle();
		}

		refreshList();
	}

	/**
	 * Set status of toggles on settings page
	 */
	@Override
	public void toggleSwitch(ToggleButton btn) {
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
	protected boolean shouldContinueWithIntent(Intent intent) {
		// A missing bundle or a missing bean finishes the activity at once.
		Bundle bundle = intent.getBundleExtra("tb");
		if (null == bundle) {
			finish();
			return true;
		}
		else {
			pluginEntity = (MenuPluginPluginEntity) bundle.getSerializable("bean");
			if (null == pluginEntity) {
				finish();
				return true;
			}
		}
		return super.shouldContinueWithIntent(intent);
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.plugin_setting);
	}

	@Override
	protected void onViewReady() {
		listView = (MostListView) findViewById(R.id.noti_setting_listview);
		progressBar = (ProgressBar) findViewById(R.id.noti_setting_progress_loading);
		removeButton = (Button) findViewById(R.id.plugin_setting_remvefromme);
		setTitleText(getString(R.string.plugin_setting));
		setLeftClickListener(new PluginSettingLeftClickListener(PluginSettingActivity.this));
	}

	public void refreshList() {
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestError(int errcode, String errMsg) {
		hideProgress();
		showToast(errMsg);
	}

	@Override
	public void onRemoved() {
		// RESULT_OK tells the caller that the plugin was removed.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public Context getContext() {
		return PluginSettingActivity.this;
	}

	@Override
	protected void onContentReady() {
		adapter = new NotiSettingAdapter(PluginSettingActivity.this, new ArrayList<NotiSetting.FuncSetting>());
		adapter.setItemListener(itemListener);
		listView.setAdapter(adapter);
		// The remove button shows when the plugin is already added to the user's list, or when no
		// plugin object is held.
		if (pluginEntity == null || pluginEntity.addedToMine) {
			removeButton.setVisibility(View.VISIBLE);
		}
		else {
			removeButton.setVisibility(View.GONE);
		}

		showProgress();
		presenter = new PluginSettingPresenter(PluginSettingActivity.this);
		presenter.loadConfig(pluginEntity);
	}

	@Override
	public void onConfigLoaded(NotiSetting data) {
		hideProgress();
		if (adapter == null) {
			return;
		}

		// The adapter's list is emptied and refilled in place, so the adapter keeps the same list
		// object; an empty config leaves it empty.
		List<NotiSetting.FuncSetting> items = adapter.getItems();
		if (items != null) {
			items.clear();
		}

		if (!data.isPluginConfigsEmpty()) {
			items.addAll(data.getConfigs());
		}

		adapter.notifyDataSetChanged();
	}

	public void onClickRemoveFromPluginsButton(View view) {
		// With no plugin or an empty plugin code there is nothing to remove, so the tap does
		// nothing.
		if (pluginEntity == null || TextUtils.isEmpty(pluginEntity.code)) {
			return;
		}

		// check login & profile
		if (!UserAccountDao.isCanWhere()) {
			// A logged-out user is sent to the login screen with request code 3001, and this tap
			// ends without showing the dialog.
			DialogHelper.startForResult(this, MyLoginActivity.class, 3001, null);
			return;
		}

		if (!UserAccountDao.isHaveNick()) {
			// A user without a nickname is sent to profile editing with the same request code.
			DialogHelper.startForResult(this, MyProfileEditActivity.class, 3001, null);
			return;
		}

		// The message inserts the plugin title; only the positive button calls removePlugin, and
		// both buttons close the dialog.
		new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.setting_dilaog_plugin_remove), pluginEntity.title))
				.setPositiveButton(getString(R.string.pl_confirm), new ConfirmRemoveListener(this))
				.setNegativeButton(getString(R.string.pl_cancel), new CancelRemoveListener(this)).create().show();
	}

	static final class PluginItemListener implements NotiSettingAdapter.NotiSettingItemListener {
		private final PluginSettingActivity activity;

		PluginItemListener(PluginSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemToggle(NotiSetting.FuncSetting item) {
			// Each save sends both the plugin and the changed item.
			activity.presenter.saveConfig(activity.pluginEntity, item);
		}
	}

	/** The title bar's back button. */
	static final class PluginSettingLeftClickListener implements View.OnClickListener {
		private final PluginSettingActivity activity;

		PluginSettingLeftClickListener(PluginSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	static final class ConfirmRemoveListener implements DialogInterface.OnClickListener {
		private final PluginSettingActivity activity;

		ConfirmRemoveListener(PluginSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.presenter.removePlugin(activity.pluginEntity);
		}
	}

	static final class CancelRemoveListener implements DialogInterface.OnClickListener {
		private final PluginSettingActivity activity;

		CancelRemoveListener(PluginSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
