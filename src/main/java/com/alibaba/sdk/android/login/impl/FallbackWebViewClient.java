/*
 * Installed by bindWebView when no client is supplied, it acts on the first page start after
 * binding. The URL is run through the UI bus filters with the owner's contextParams, cookies are
 * refreshed for the result, and the WebView is pointed at it. The static pageStarted flag, reset
 * by bindWebView, limits this to one start, and link clicks set the flag before being delegated to
 * WebViewActivitySupport.
 */
package com.alibaba.sdk.android.login.impl;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.ui.bus.UIBus;
import com.alibaba.sdk.android.ui.bus.UIBusRequest;
import com.alibaba.sdk.android.ui.support.WebViewActivitySupport;
import com.alibaba.sdk.android.webview.BaseWebViewClient;

import java.util.HashMap;

final class FallbackWebViewClient extends BaseWebViewClient {

   final WebViewServiceImpl owner;

    FallbackWebViewClient(WebViewServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!WebViewServiceImpl.pageStarted) {
            try {
                UIBusRequest request = new UIBusRequest();
                request.scenario = 1;
                request.url = url;
                request.extraParams = new HashMap<String, Object>();
                request.extraParams.put("ui_contextParams", this.owner.contextParams);

                // If the filter chain throws, url keeps its original value, so the cookie refresh
                // and load below still run with the unfiltered address.
                url = UIBus.getDefault().doFilters(request);

            } catch (Exception e) {
                AliSDKLogger.e("ui",
                        "fail to execute do filters for url " + url + ", the error message is " + e.getMessage(), e);
            }
            WebViewServiceImpl.refreshCookie(url);
            view.loadUrl(url);

        }
        WebViewServiceImpl.pageStarted = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebViewServiceImpl.pageStarted = true;
        return WebViewActivitySupport.getInstance().shouldOverrideUrlLoading(view, url);
    }
}
