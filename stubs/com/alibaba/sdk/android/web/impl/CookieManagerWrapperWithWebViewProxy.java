/* Stands in for the Alibaba SDK's CookieManagerWrapperWithWebViewProxy: as CookieManagerWrapper, for a WebViewProxy (no session cookies exist here). */
package com.alibaba.sdk.android.web.impl;

import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

public enum CookieManagerWrapperWithWebViewProxy {
	INSTANCE;

	public void refreshCookie(WebViewProxy webViewProxy, String url) {
		CookieManagerWrapper.INSTANCE.refreshCookie(url);
	}
}
