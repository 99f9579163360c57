/* Stands in for the Alibaba SDK's WebViewProxy: the parts of a web view the login code drives. */
package com.alibaba.sdk.android.webview.proxy;

public interface WebViewProxy {
	String getUserAgent();

	void setUserAgent(String userAgent);

	void loadUrl(String url);
}
