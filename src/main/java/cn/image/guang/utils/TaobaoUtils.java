package cn.image.guang.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.j.guang.ui.activity.web.BuyActivity;

/**
 * Opens a shop item in the Taobao app when it is installed, else its web page in BuyActivity.
 */
public class TaobaoUtils {

	private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

	public static void openItem(Activity activity, String numId) {
		String url = "https://item.taobao.com/item.htm?id=" + Uri.encode(numId);
		if (EncodeUtil.isAppInstalled(activity, TAOBAO_PACKAGE)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setPackage(TAOBAO_PACKAGE);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, BuyActivity.class);
			intent.putExtra("buy-url", url);
			activity.startActivity(intent);
		}
	}
}
