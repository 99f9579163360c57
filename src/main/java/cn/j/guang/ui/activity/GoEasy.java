/*
 * Opens a link. An address starting with http goes to the in-app web view with its title; anything
 * else becomes a view intent limited to this app's own package. Both carry sessionData and
 * request_from.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.j.guang.ui.activity.web.WebViewActivity;

/**
 * 按链接打开页面：网页在应用内浏览器打开，其他链接（应用的 scheme）交给处理它的页面
 */
public class GoEasy {

	/**
	 * requestCode above 0 starts for a result (context must be an Activity); finish closes the
	 * calling Activity after the start.
	 */
	public static void go(Context context, String url, String title, String sessionData, String requestFrom,
			int requestCode, boolean finish) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent;
		if (url.startsWith("http")) {
			intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("tsweburl", url);
			intent.putExtra("tswebtitle", title);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Limiting the intent to this package keeps a scheme link from opening in another app.
			intent.setPackage(context.getPackageName());
		}
		intent.putExtra("sessionData", sessionData);
		intent.putExtra("request_from", requestFrom);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (requestCode > 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
			if (finish) {
				activity.finish();
			}
		} else {
			// A non-Activity context needs a new task to start an activity, and requestCode and
			// finish are ignored here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
