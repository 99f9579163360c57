/*
 * Records tab 3 for MainActivity's tab state and opens GroupsActivity with CLEAR_TOP and
 * SINGLE_TOP, reusing an existing instance.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;

import cn.j.guang.ui.activity.main.MainActivity;

/**
 * 底部"私房"标签：圈子页
 */
public class SnsTabLauncher {

	public static void launch(Activity activity) {
		MainActivity.setCurrentTab(3);
		Intent intent = new Intent(activity, GroupsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
