/*
 * Shows the user settings list in one of two modes chosen by the "show_type" extra: 0 builds the
 * main menu, and any other value builds the privacy menu. The main menu has notification, privacy,
 * profile and password rows, optional web rows passed in the intent, and a cache row. The privacy
 * menu has visibility switches, a blocked-users row and the pattern-lock row. buildMenu fills
 * menuItems, the list the SettingAdapter displays, so each row change is followed by
 * notifyDataSetChanged. Server work goes through SettingPresenter, which answers through the
 * SettingView callbacks here; cache measuring and clearing run on plain threads and post results
 * back with runOnUiThread.
 */
package cn.j.guang.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.ModifyNickActivity;
import cn.j.guang.ui.activity.setting.patternlock.AppSetPatternActivity;
import cn.j.guang.ui.activity.setting.patternlock.PatternLockHelper;
import cn.j.guang.ui.postdetail.adapter.SettingAdapter;
import cn.j.guang.ui.presenter.settting.SettingPresenter;
import cn.j.guang.ui.presenter.settting.contract.SettingView;
import cn.image.guang.utils.CacheUtil;
import cn.image.guang.utils.LogUtils;
import cn.image.guang.utils.ToastUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设置界面 from main view 个人设置界面
 * 
 */
public class MySettingActivity extends BaseActivity implements SettingView {
	/**
	 * 设置列表
	 */
	private ListView settingList = null;
	/**
	 * Routes row taps and switch taps from the adapter back into this activity; it is built at
	 * field init, before initLayoutFlags hands it to the adapter.
	 */
	SettingAdapter.SettingItemListener itemListener = new SettingItemClickListener(MySettingActivity.this);
	private RelativeLayout mainLayout = null;
	private Button logoutButton;
	SettingAdapter adapter = null;
	/**
	 * The adapter's backing list: buildMenu clears and refills this same instance, so it must not
	 * be replaced after initLayoutFlags gives it to the adapter.
	 */
	private List<MenuDetialEntity> menuItems = null;
	/**
	 * Optional rows supplied by the caller through the "bean" and "beanAboutus" extras; null
	 * leaves the row out. Row clicks match these by identity, not by title.
	 */
	private MenuDetialEntity entryEntity = null;
	private MenuDetialEntity aboutUsEntity = null;
	/**
	 * The cache row of the current main menu, package-visible because the cache tasks, their
	 * callbacks and the item listener all read it; it stays null in privacy mode.
	 */
	MenuDetialEntity cacheEntity = null;
	/**
	 * 我的动态开关
	 */
	private int newsStatus = 0;
	/**
	 * 关注列表开关
	 */
	private int attentionStatus = 0;
	/**
	 * 设置界面类型
	 */
	private int showType = 0;

	SettingPresenter presenter;

	private View.OnClickListener logoutListener = new LogoutClickListener(MySettingActivity.this);

	/**
	 * Load cache size info of current app. Calls in async thread.
	 */
	class CacheSizeTask implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread and only writes the size; the row is marked measured and
			// redrawn on the UI thread by CacheSizeCallback.
			cacheEntity.cacheSize = CacheUtil.getCacheSize(MySettingActivity.this);
			runOnUiThread(new CacheSizeCallback(this));
		}
	}

	/**
	 * Clear device cache of current app. Calls in async thread.
	 */
	class ClearCacheTask implements Runnable {
		@Override
		public void run() {
			CacheUtil.clearCache(MySettingActivity.this);
			// The callback hides the old size and starts a new CacheSizeTask, so the row shows the
			// size after clearing.
			runOnUiThread(new CacheClearedCallback(this));
		}
	}

	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initBeforeView() {
		// Mode 0 gets the main settings title; every other mode gets the privacy title.
		if (showType == 0) {
			setTitleText(getString(R.string.tab_my_setting));
		}
		else {
			setTitleText(getString(R.string.tab_my_setting_yinsi));
		}

		setLeftClickListener(new SettingLeftClickListener(MySettingActivity.this));
	}

	@Override
	protected void initLayoutFlags() {
		logoutButton = (Button) findViewById(R.id.btn_profile_loginout);
		mainLayout = (RelativeLayout) findViewById(R.id.layout_activity_setting_mainui);
		mainLayout.setVisibility(View.VISIBLE);
		settingList = (ListView) findViewById(R.id.lv_setting);
		// menuItems and adapter are created here; buildMenu, called from onCreate, needs both to
		// exist by then.
		menuItems = new ArrayList<MenuDetialEntity>();

		adapter = new SettingAdapter(MySettingActivity.this, menuItems, itemListener);
		settingList.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		logoutButton.setOnClickListener(logoutListener);
	}

	/**
	 * Create settings menu data
	 */
	public void buildMenu() {
		menuItems.clear();

		if (showType == 0) {
			MenuDetialEntity entity1 = new MenuDetialEntity(getString(R.string.setting_notify), 0);
			menuItems.add(entity1);

			// Add privacy menu
			MenuDetialEntity entity = new MenuDetialEntity(getString(R.string.tab_my_setting_yinsi), 0);

			// Add profile edit menu
			MenuDetialEntity entityProfileEdit = new MenuDetialEntity(getString(R.string.profile_mod_nickname), 0);

			// The rows after privacy depend on the login place. "QQ", "WEIBO" or "WEIXIN" (any
			// case) add only the nickname row, any other non-empty value adds nickname and
			// password rows, and an empty value leaves privacy alone. Example: "weixin" gives
			// privacy, then nickname with isGroupLast set.
			String userloginplace = UserAccountDao.getUserLoginplace();
			if (!TextUtils.isEmpty(userloginplace)) {
				if ("QQ".equalsIgnoreCase(userloginplace) || "WEIBO".equalsIgnoreCase(userloginplace)
						|| "WEIXIN".equalsIgnoreCase(userloginplace)) {
					entityProfileEdit.isGroupLast = true;
					menuItems.add(entity);
					menuItems.add(entityProfileEdit);
				}
				else {
					// Add password mod menu
					MenuDetialEntity entityPer = new MenuDetialEntity(getString(R.string.profile_mod_pwd), 0);
					entityPer.isGroupLast = true;
					menuItems.add(entity);
					menuItems.add(entityProfileEdit);
					menuItems.add(entityPer);
				}
			}
			else {
				entity.isGroupLast = true;
				menuItems.add(entity);
			}
			if (entryEntity != null) {
				menuItems.add(entryEntity);
			}
			if (aboutUsEntity != null) {
				menuItems.add(aboutUsEntity);
				// The flag is set after adding, which still works because the list holds the same
				// object.
				aboutUsEntity.isGroupLast = true;
			}

			// Add cache clear menu
			cacheEntity = new MenuDetialEntity("清除缓存", 2);
			// A new cache row on each build; it stays unmeasured until CacheSizeTask finishes and
			// CacheSizeCallback sets cacheCaled.
			cacheEntity.cacheCaled = false;
			menuItems.add(cacheEntity);
			adapter.notifyDataSetChanged();
			new Thread(new CacheSizeTask()).start();
		}
		else {
			MenuDetialEntity entityAttention = new MenuDetialEntity("允许查看我关注的圈子", 1);
			MenuDetialEntity entityNews = new MenuDetialEntity("允许查看我的动态", 1);
			MenuDetialEntity entityHide = new MenuDetialEntity("不让她看我的动态", 0);
			// Order matters: onPersonalStatusLoaded writes the attention state into index 0 and
			// the news state into index 1.
			menuItems.add(entityAttention);
			menuItems.add(entityNews);
			menuItems.add(entityHide);

			// Add app lock menu
			if (DensityUtils.getSdkVersion() > 13) {
				// Create pattern lock menu item
				MenuDetialEntity patternLockEntity = new MenuDetialEntity("锁屏密码", 1);

				// Update switch status
				boolean patternOn = PatternLockHelper.isLockEnabled(getContext());
				// The switch mirrors the stored lock state at build time: 1 when a lock is
				// enabled, 0 otherwise.
				patternLockEntity.isToggonOn = patternOn ? 1 : 0;
				menuItems.add(patternLockEntity);
			}

			// Load flags
			presenter.loadPersonalStatus();
			// The rows first show their default switch states; the server values arrive later in
			// onPersonalStatusLoaded.
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Toggle switch's callback.
	 */
	public void onToggleChanged(final MenuDetialEntity dataInfo, final ToggleButton toggle) {
		// The pattern-lock row is handled locally. Turning it on opens AppSetPatternActivity with
		// request code 3004, whose result onActivityResult reads back. Turning it off clears the
		// lock at once and sets the row to 0.
		if ("锁屏密码".equals(dataInfo.title)) {
			if (!toggle.isToggleOn()) {
				DialogHelper.startForResult(MySettingActivity.this, AppSetPatternActivity.class, 3004, null);
			}
			else {
				PatternLockHelper.clearLock(this);
				dataInfo.isToggonOn = 0;
				refreshList();
			}
		}
		else {
			dialog = DialogHelper.showLoading(MySettingActivity.this);
			// Any title other than the news row maps to p_attention_status. The value sent is the
			// inverse of the row state (0 sends 1, 1 sends 0); the switch is not moved until
			// onToggleSaved confirms.
			String paraname = "允许查看我的动态".equals(dataInfo.title) ? "p_news_status" : "p_attention_status";
			presenter.saveToggle(dataInfo, toggle, paraname, dataInfo.isToggonOn == 0 ? 1 : 0);
		}
	}

	@Override
	public void onPersonalStatusLoaded(JsonObject data) {
		LogUtils.debug("api", "apiReturn" + data);
		// Both status keys must be present; if either is missing nothing changes and no error is
		// shown.
		if (data == null) {
			return;
		}
		JsonElement newsStatusJE = data.get("personalNewsStatus");
		if (newsStatusJE == null) {
			return;
		}
		JsonElement attentionStatusJE = data.get("personalAttentionStatus");
		if (attentionStatusJE == null) {
			return;
		}
		newsStatus = newsStatusJE.getAsInt();
		attentionStatus = attentionStatusJE.getAsInt();
		// These indexes follow the privacy menu order built in buildMenu.
		menuItems.get(0).isToggonOn = attentionStatus;
		menuItems.get(1).isToggonOn = newsStatus;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onToggleSaved(JsonObject data, MenuDetialEntity dataInfo, ToggleButton toggle, int status) {
		LogUtils.debug("api", "apiReturn" + data);
		// The loading dialog opened in onToggleChanged is dismissed before any check, so it closes
		// even when data is null.
		DialogHelper.dismiss(dialog);
		if (data == null) {
			return;
		}
		JsonElement errcodeJE = data.get("errcode");
		// errcode 0 means the server kept the value, so the row and the switch both take the
		// requested status. Any other code shows the server's alert text and leaves both
		// unchanged.
		if (errcodeJE.getAsInt() == 0) {
			dataInfo.isToggonOn = status;
			if (dataInfo.isToggonOn == 1) {
				toggle.toggleOn();
			}
			else {
				toggle.toggleOff();
			}
		}
		else {
			ToastUtils.showError(MySettingActivity.this, data.get("data").getAsJsonObject().get("alert").getAsString());
		}
	}

	@Override
	public void onNickCheckResult(JSONObject obj) {
		try {
			if (obj.getInt("errcode") == 0) {
				JSONObject data = obj.getJSONObject("data");
				int lastCount = data.getInt("lastCount");
				// lastCount is passed on to ModifyNickActivity; 0 or less shows a refusal toast
				// instead.
				if (lastCount > 0) {
					ModifyNickActivity.start(this, lastCount);
				}
				else {
					showToast(R.string.profile_mod_nickname_neg);
				}
			}
			else {
				ToastUtils.show(MySettingActivity.this, obj.getString("errMessage"));
			}
		} catch (JSONException e) {
			showToast(R.string.common_alert_unknownerror);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Extras are read before setContentView and buildMenu because the title, the menu and the
		// logout button all depend on showType.
		showType = intent.getIntExtra("show_type", 0);
		entryEntity = (MenuDetialEntity) intent.getSerializableExtra("bean");
		aboutUsEntity = (MenuDetialEntity) intent.getSerializableExtra("beanAboutus");
		setContentView(R.layout.activity_tab_my_setting);

		// Create settings menu
		presenter = new SettingPresenter(MySettingActivity.this);
		buildMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the button follows login changes made on other screens; it
		// never shows in privacy mode.
		if (showType == 0 && UserAccountDao.isCanWhere()) {
			logoutButton.setVisibility(View.VISIBLE);
		}
		else {
			logoutButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLogoutSuccess() {
		showToast("退出登录成功");
		// Local account data is deleted before the result and the broadcast go out.
		UserAccountDao.deleteAll();
		setResult(RESULT_OK);
		finish();
		// 发送退出成功的广播
		sendBroadcast(new Intent("cn.j.hers.LOGOUT"));
	}

	@Override
	public void onLogoutFailed(String errMsg) {
		showToast(R.string.common_alert_unknownerror);
	}

	@Override
	public void onOperationFailed() {
		DialogHelper.dismiss(dialog);
		ToastUtils.showError(this, "操作失败");
	}

	@Override
	public void showToastMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pattern setup updates the row; a cancel leaves the switch as it was.
		if (requestCode == 3004 && resultCode == RESULT_OK) {
			MenuDetialEntity entity = MenuDetialEntity.getMenuById(menuItems, "锁屏密码");
			if (entity == null) {
				showToast(R.string.pl_settting_alert_faild);
				return;
			}

			// The row mirrors the stored lock state instead of assuming the setup succeeded.
			if (PatternLockHelper.isLockEnabled(getContext())) {
				entity.isToggonOn = 1;
			}
			else {
				entity.isToggonOn = 0;
			}
			refreshList();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row taps open the screen a row stands for (matched by title, like onToggleChanged); switch
	 * taps go to onToggleChanged.
	 */
	static final class SettingItemClickListener implements SettingAdapter.SettingItemListener {
		private final MySettingActivity activity;

		SettingItemClickListener(MySettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onToggleClick(MenuDetialEntity item, ToggleButton toggle) {
			activity.onToggleChanged(item, toggle);
		}

		@Override
		public void onItemClick(MenuDetialEntity item) {
			String title = item.title;
			// Identity checks run before title checks, so the cache row and the caller-supplied
			// rows are matched first. Titles that match no branch are ignored.
			if (item == activity.cacheEntity) {
				new Thread(activity.new ClearCacheTask()).start();
			}
			else if (item == activity.entryEntity || item == activity.aboutUsEntity) {
				activity.openWebView(3, item.url, item.title);
			}
			else if (activity.getString(R.string.setting_notify).equals(title)) {
				activity.startActivity(new Intent(activity, NotiSettingActivity.class));
			}
			else if (activity.getString(R.string.tab_my_setting_yinsi).equals(title)) {
				// The privacy row opens a second instance of this activity in mode 1.
				Intent intent = new Intent(activity, MySettingActivity.class);
				intent.putExtra("show_type", 1);
				activity.startActivity(intent);
			}
			else if (activity.getString(R.string.profile_mod_nickname).equals(title)) {
				activity.presenter.loadNickCount();
			}
			else if (activity.getString(R.string.profile_mod_pwd).equals(title)) {
				activity.startActivity(new Intent(activity, MyChangePWDActivity.class));
			}
			else if ("不让她看我的动态".equals(title)) {
				activity.startActivity(new Intent(activity, BlackUserActivity.class));
			}
		}
	}

	static final class LogoutClickListener implements View.OnClickListener {
		private final MySettingActivity activity;

		LogoutClickListener(MySettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.presenter.logout();
		}
	}

	/** Shows the size CacheSizeTask found. */
	final class CacheSizeCallback implements Runnable {
		CacheSizeCallback(CacheSizeTask task) {
		}

		@Override
		public void run() {
			// Marks the size as measured so the row can show cacheSize.
			cacheEntity.cacheCaled = true;
			refreshList();
		}
	}

	/** After ClearCacheTask: the size is measured again and the user told. */
	final class CacheClearedCallback implements Runnable {
		CacheClearedCallback(ClearCacheTask task) {
		}

		@Override
		public void run() {
			showToast("缓存已清除");
			// The row goes back to unmeasured while the new size is computed.
			cacheEntity.cacheCaled = false;
			refreshList();
			new Thread(new CacheSizeTask()).start();
		}
	}

	/** The title bar's back button. */
	static final class SettingLeftClickListener implements View.OnClickListener {
		private final MySettingActivity activity;

		SettingLeftClickListener(MySettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
