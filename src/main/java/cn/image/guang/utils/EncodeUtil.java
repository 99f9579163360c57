package cn.image.guang.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * URL escaping, installed-app lookup and hiding the soft keyboard.
 */
public class EncodeUtil {

	/** Escapes what a URL can't carry (spaces, non-ASCII) and keeps its structure characters. */
	public static String encode(String url) {
		return Uri.encode(url, ":/?&=#%@+,;");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
