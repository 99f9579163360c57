/* Stands in for the Alibaba SDK's UIBusRequest: one navigation put to the UI bus. */
package com.alibaba.sdk.android.ui.bus;

import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

import java.util.Map;

public class UIBusRequest {
	public WebViewProxy webViewProxy;
	public String url;
	public int scenario;
	public Map<String, Object> extraParams;
}
