/*
 * Stands in for the Alibaba SDK's CookieManagerWrapper, which wrote the Taobao login session's
 * cookies into the WebView's cookie store. No Taobao session exists here, so there are none to
 * write: refreshCookie only flushes the store, removeCookies clears its session cookies.
 */
package com.alibaba.sdk.android.web.impl;

import android.webkit.CookieManager;

public enum CookieManagerWrapper {
	INSTANCE;

	public void refreshCookie(String url) {
		CookieManager.getInstance().flush();
	}

	public void removeCookies() {
		CookieManager.getInstance().removeSessionCookies(null);
	}
}
