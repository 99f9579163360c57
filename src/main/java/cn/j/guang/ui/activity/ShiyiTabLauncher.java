/*
 * Records tab 2 and opens DressingMenuActivity with CLEAR_TOP and SINGLE_TOP, so an instance
 * already in the task is reused and the screens above it close.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;

import cn.j.guang.ui.activity.cosplay.DressingMenuActivity;
import cn.j.guang.ui.activity.main.MainActivity;

/**
 * 底部"时尚"标签：试衣菜单
 */
public class ShiyiTabLauncher {

	public static void launch(Activity activity) {
		MainActivity.setCurrentTab(2);
		Intent intent = new Intent(activity, DressingMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
