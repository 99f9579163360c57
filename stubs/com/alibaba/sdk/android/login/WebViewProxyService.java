/* Stands in for the Alibaba SDK's WebViewProxyService interface, as WebViewProxyServiceImpl implements it. */
package com.alibaba.sdk.android.login;

import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

public interface WebViewProxyService {
	boolean shouldOverrideUrlLoading(WebViewProxy webViewProxy, String url);
}
