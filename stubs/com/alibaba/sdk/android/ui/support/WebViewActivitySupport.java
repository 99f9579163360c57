/* Stands in for the Alibaba SDK's WebViewActivitySupport: http(s) stays in the WebView, other schemes go to the app that handles them. */
package com.alibaba.sdk.android.ui.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class WebViewActivitySupport {

	private static final WebViewActivitySupport INSTANCE = new WebViewActivitySupport();

	public static WebViewActivitySupport getInstance() {
		return INSTANCE;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			view.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app for the scheme: the page stays as it is
		}
		return true;
	}
}
