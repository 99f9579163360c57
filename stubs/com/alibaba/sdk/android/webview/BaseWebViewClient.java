/* Stands in for the Alibaba SDK's BaseWebViewClient: the WebViewClient the SDK's clients extend. */
package com.alibaba.sdk.android.webview;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
