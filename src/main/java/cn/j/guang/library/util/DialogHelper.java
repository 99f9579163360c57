/*
 * Static helpers for Android screens: a shared loading dialog, resource lookups, the soft keyboard
 * and starting activities. showLoading records each dialog it creates in a static field, so
 * dismissLoading and reset can close it from code that holds no reference to it. launch and
 * startForResult nest their extras under the "tb" key, while openActivity passes an existing
 * intent's extras through unchanged.
 */
package cn.j.guang.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 加载框、资源、软键盘与页面跳转
 */
public class DialogHelper {

	/** 最近一次显示的加载框 */
	private static Dialog current;

	/** 显示一个不可点外部取消的加载框 */
	public static Dialog showLoading(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is built and recorded even when the activity is finishing; it is just not
		// shown, so a later dismiss finds it not showing and only clears the record.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		current = dialog;
		return dialog;
	}

	public static void dismiss(Dialog dialog) {
		// Checking isShowing skips dialogs that were never shown or are already closed.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所在窗口已销毁
			}
		}
		// Only the recorded dialog clears the field, so dismissing some other dialog leaves the
		// latest loading dialog tracked.
		if (dialog == current) {
			current = null;
		}
	}

	/** 关闭最近一次显示的加载框 */
	public static void dismissLoading() {
		dismiss(current);
	}

	/** 关掉上个页面留下的加载框 */
	public static void reset() {
		dismiss(current);
		current = null;
	}

	public static int getColor(Context context, int resId) {
		return context.getResources().getColor(resId);
	}

	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 为当前获得焦点的控件弹出软键盘 */
	public static void showSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** extras 作为嵌套的 "tb" 包传给页面（页面从 getBundleExtra("tb") 读取） */
	public static void launch(Context context, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtra("tb", extras);
		}
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Starts the given intent (its extras kept as they are) for the page cls. */
	public static void openActivity(Context context, Intent intent, Class<?> cls) {
		// setClass replaces any component already set on the intent, so the same intent can be
		// aimed at cls.
		intent.setClass(context, cls);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startForResult(Activity activity, Class<?> cls, int requestCode, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtra("tb", extras);
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
