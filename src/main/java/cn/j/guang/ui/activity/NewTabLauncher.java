/*
 * Records tab 0 and brings MainActivity forward with CLEAR_TOP and SINGLE_TOP. Any screens above
 * it close, and an existing instance receives onNewIntent.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;

import cn.j.guang.ui.activity.main.MainActivity;

/**
 * 底部"新"标签：回到主页的首页流（已在主页时刷新）
 */
public class NewTabLauncher {

	public static void launch(Activity activity) {
		MainActivity.setCurrentTab(0);
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
