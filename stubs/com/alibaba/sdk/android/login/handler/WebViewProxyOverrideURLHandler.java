/* Stands in for the Alibaba SDK's WebViewProxyOverrideURLHandler: a registered service that may take over a navigation. */
package com.alibaba.sdk.android.login.handler;

import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

public interface WebViewProxyOverrideURLHandler {
	boolean isURLSupported(String url);

	boolean handle(WebViewProxy webViewProxy, String url);
}
