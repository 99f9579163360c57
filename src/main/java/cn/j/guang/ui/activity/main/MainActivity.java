package cn.j.guang.ui.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.CommonUtils;
import cn.j.guang.ui.activity.main.fragment.BaseFragment;
import cn.j.guang.ui.activity.main.fragment.StreamFragment;
import cn.j.guang.ui.post.PostSettings;

/**
 * 主页：底部标签栏，首页流（StreamFragment），标题栏“发帖”
 */
public class MainActivity extends BaseActivity {

	/** Labels of the bottom tabs, by the index BaseActivity.setTab uses. */
	private static final int[] TAB_TITLES = { R.string.tab_new, R.string.tab_search, R.string.tab_shiyi,
			R.string.tab_sns, R.string.tab_my };

	/** The tab the user last opened: 0 new, 1 search, 2 shiyi, 3 sns, 4 my. */
	private static int currentTab = 0;

	/** True while the main screen was opened from a system notification. */
	private static boolean innerNotifyBlocked = false;

	/** The screen's content: the feed (StreamFragment), or what createFragment gives instead. */
	protected BaseFragment contentFragment;

	/** A "My" menu link that found no cached menu asks for the "My" tab (SchemeActivity). */
	private final BroadcastReceiver tabMyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			findViewById(R.id.rdo_tab_my).performClick();
		}
	};

	public static int getCurrentTab() {
		return currentTab;
	}

	/** The tab launchers record the tab they open. */
	public static void setCurrentTab(int tab) {
		currentTab = tab;
	}

	public static String getCurrentTabName() {
		return DailyNew.appContext.getString(TAB_TITLES[currentTab]);
	}

	public static boolean isInnerNotifyBlocked() {
		return innerNotifyBlocked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		innerNotifyBlocked = !TextUtils.isEmpty(getIntent().getStringExtra("notify-intent"));
		setContentView(R.layout.activity_main);
		setTitleText(getString(R.string.app_name));
		contentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
		if (contentFragment == null) {
			contentFragment = createFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, contentFragment).commit();
		}
		if (contentFragment instanceof StreamFragment) {
			setRightTextButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStreamEditor();
				}
			}, getString(R.string.title_post_text));
		}
		registerReceiver(tabMyReceiver, new IntentFilter("cn.j.hers.tabmy"));
		// The tool button of the tab bar opens the first entry of the server's tool box.
		CommonUtils.loadToolBox(this);
	}

	/** A post from the home feed: the editor that usePostEditor picks asks which group it goes to ("stream_post"). */
	private void openStreamEditor() {
		Intent intent = PostSettings.editorIntent(this);
		if (intent != null) {
			startActivity(intent.putExtra("request_from", "stream_post"));
		}
	}

	/** The fragment the screen shows: the feed. */
	protected BaseFragment createFragment() {
		return new StreamFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(tabMyReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentTab = 0;
		setTab(0);
	}

	/** The "new" tab tapped again (NewTabLauncher) reloads the feed. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		contentFragment.onResumeRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment's own requests (their index in the high bits) went to its onActivityResult.
		if ((requestCode >>> 16) == 0) {
			contentFragment.onActivityResult2(requestCode, resultCode, data);
		}
	}
}
