/*
 * Shows a plain text dialog listing the app's version name and code, two API host settings from
 * AppConfig, and two values stored in preferences.
 */
package cn.j.guang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Window;
import android.widget.TextView;

import cn.j.guang.AppConfig;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.PrefUtil;

/**
 * 搜索暗号打开的彩蛋弹窗：显示版本、接口地址和设备/用户标识
 */
public class EasterEggDialog extends Dialog {

	public EasterEggDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StringBuilder info = new StringBuilder();
		// If the package lookup fails, the version line is left out and the rest still shows.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.append("版本：").append(packageInfo.versionName).append(" (").append(packageInfo.versionCode).append(")\n");
		} catch (PackageManager.NameNotFoundException e) {
		}
		info.append("接口：").append(AppConfig.baseUrl).append('\n');
		info.append("导购接口：").append(AppConfig.API_HOST).append('\n');
		// A preference that is missing shows as empty text, since each get is given an empty
		// string as its default.
		info.append("设备：").append((String) PrefUtil.get("Member-miei", "")).append('\n');
		info.append("用户：").append((String) PrefUtil.get("Member-jcnuserid", ""));
		TextView text = new TextView(context);
		int padding = DensityUtils.dpToPx(16f);
		text.setPadding(padding, padding, padding, padding);
		text.setBackgroundColor(Color.WHITE);
		text.setTextColor(Color.BLACK);
		text.setText(info);
		setContentView(text);
	}
}
