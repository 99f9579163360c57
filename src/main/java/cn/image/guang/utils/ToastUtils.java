package cn.image.guang.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.R;

/**
 * Short and long text toasts, and toasts with an icon.
 */
public class ToastUtils {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/** A short toast with the error (cross) icon. */
	public static void showError(Context context, CharSequence text) {
		makeIconToast(context, R.drawable.detail_cha_icon, text, Toast.LENGTH_SHORT).show();
	}

	public static void showError(Context context, int resId) {
		showError(context, context.getString(resId));
	}

	/** A centred toast showing iconRes above text; not shown yet. */
	public static Toast makeIconToast(Context context, int iconRes, CharSequence text, int duration) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView textView = new TextView(context);
		textView.setTextColor(0xffffffff);
		textView.setText(text);
		layout.addView(textView);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
