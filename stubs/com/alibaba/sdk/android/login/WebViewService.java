/* Stands in for the Alibaba SDK's WebViewService interface, as WebViewServiceImpl implements it. */
package com.alibaba.sdk.android.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface WebViewService {
	void bindWebView(WebView webView, WebViewClient webViewClient);

	void releaseWebView(WebView webView);
}
