/*
 * Stands in for the Alibaba SDK's WebViewUtils. The login "downgrade" was a switch Taobao's server
 * turned on; with no such server, login is never downgraded.
 */
package com.alibaba.sdk.android.webview.utils;

public class WebViewUtils {

	public static boolean isLoginDowngraded() {
		return false;
	}
}
