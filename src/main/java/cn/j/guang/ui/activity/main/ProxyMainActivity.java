package cn.j.guang.ui.activity.main;

import android.os.Bundle;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.entity.config.SchemeInfoEntity;
import cn.j.guang.ui.activity.main.fragment.BaseFragment;
import cn.j.guang.ui.activity.main.fragment.MsgFragment;

/**
 * 从链接打开的主页。"istab" 为 false 时（消息链接）显示我的消息（MsgFragment），不显示底部标签栏，左上角返回。
 */
public class ProxyMainActivity extends MainActivity {

	/** True while the screen was opened outside the tabs (a message link). */
	private static boolean innerNotifyBlocked = false;

	public static boolean isInnerNotifyBlocked() {
		return innerNotifyBlocked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isTab = getIntent().getBooleanExtra("istab", true);
		innerNotifyBlocked = !isTab;
		if (!isTab) {
			findViewById(R.id.main_tab_bar).setVisibility(View.GONE);
			setTitleText(getString(R.string.msg_list_title));
			setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		SchemeInfoEntity info = (SchemeInfoEntity) getIntent().getSerializableExtra("scheme-intent");
		if (info != null) {
			contentFragment.onSchemeInfo(info);
		}
		// The feed opened by a link (stream, forum) shows its own title bar: back, title for the tags.
		ownTitle = isTab && info != null;
	}

	private boolean ownTitle;

	@Override
	protected void onResume() {
		super.onResume();
		if (ownTitle) {
			setTitleVisible(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (!getIntent().getBooleanExtra("istab", true)) {
			innerNotifyBlocked = false;
		}
		super.onDestroy();
	}

	@Override
	protected BaseFragment createFragment() {
		return getIntent().getBooleanExtra("istab", true) ? super.createFragment() : new MsgFragment();
	}
}
