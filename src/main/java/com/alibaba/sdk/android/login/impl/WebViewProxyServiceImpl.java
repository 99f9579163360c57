/*
 * Handles URL overrides for a WebViewProxy by first tagging the proxy's user agent with the SDK
 * markers. The URL then goes to the UI bus (scenario 4), and after that to the first registered
 * WebViewProxyOverrideURLHandler that supports the bus's resulting URI. Finally cookies are
 * refreshed and that URI is loaded if it differs from the requested one. Returning true means the
 * load was taken over here, and false leaves the proxy to load the original URL itself.
 */
package com.alibaba.sdk.android.login.impl;

import android.text.TextUtils;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.login.WebViewProxyService;
import com.alibaba.sdk.android.login.handler.WebViewProxyOverrideURLHandler;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.ui.bus.ExecutionResult;
import com.alibaba.sdk.android.ui.bus.UIBus;
import com.alibaba.sdk.android.ui.bus.UIBusRequest;
import com.alibaba.sdk.android.web.impl.CookieManagerWrapperWithWebViewProxy;
import com.alibaba.sdk.android.webview.proxy.WebViewProxy;
import com.alibaba.sdk.android.webview.utils.WebViewUtils;

import java.util.HashMap;

/**
 * WebViewProxy实现类
 */
public class WebViewProxyServiceImpl implements WebViewProxyService {

    private static final String TAG                = WebViewProxyServiceImpl.class.getSimpleName();

    private static final String aliAppUserAgent = new StringBuilder().append(" AliApp(BC/").append(ConfigManager.TAE_SDK_VERSION.toString()).append(")").toString();
    private static final String sdkUserAgent    = new StringBuilder().append(" tae_sdk_").append(ConfigManager.SDK_INTERNAL_VERSION).toString();

    private String userAgent;

    @Override
    public boolean shouldOverrideUrlLoading(WebViewProxy webViewProxy, String url) {

        if (AliSDKLogger.isDebugEnabled()) {
            AliSDKLogger.d(TAG, url);
        }

        if (webViewProxy == null) {

            return false;

        }
        StringBuilder stringBuilder = new StringBuilder();
        userAgent = webViewProxy.getUserAgent();
        if (userAgent != null) {
            stringBuilder.append(userAgent);
        }

        // The AliApp marker doubles as the test for earlier tagging. 'Mozilla/5.0' gains the
        // tae_sdk_ marker and then the AliApp marker when login is not downgraded, or only the
        // AliApp marker when it is. A second call finds the marker and appends nothing.
        if (stringBuilder.indexOf(aliAppUserAgent) == -1) {
            if (!WebViewUtils.isLoginDowngraded()) {
                stringBuilder.append(sdkUserAgent);
            }
            stringBuilder.append(aliAppUserAgent);
        }
        webViewProxy.setUserAgent(stringBuilder.toString());

        HashMap<String, Object> contextParams = new HashMap<String, Object>();
        UIBusRequest request = new UIBusRequest();
        request.webViewProxy = webViewProxy;
        request.url = url;
        request.scenario = 4;
        request.extraParams = new HashMap<String, Object>();
        request.extraParams.put("ui_contextParams", contextParams);
        ExecutionResult result = UIBus.getDefault().execute(request);
        // When the bus result's procceed flag is set, the method stops here and reports the load
        // as overridden without consulting any handler.
        if (result.procceed) {
            return true;
        }

        String targetUrl = result.uri;

        WebViewProxyOverrideURLHandler[] handers = SdkComponents.serviceRegistry.getServices(WebViewProxyOverrideURLHandler.class, null);
        boolean handled = false;

        // Only the first handler whose isURLSupported accepts the URL is tried. A false return or
        // a thrown error, which is logged, still ends the search, and handled stays false.
        for (WebViewProxyOverrideURLHandler hander : handers) {
            if (hander.isURLSupported(targetUrl)) {
                try {
                    handled = hander.handle(webViewProxy, targetUrl);

                } catch (Throwable t) {
                    AliSDKLogger.e(TAG, t.getMessage(), t);
                }

                break;
            }
        }

        if (handled) {
            return true;
        }

        if (!WebViewUtils.isLoginDowngraded()) {
            CookieManagerWrapperWithWebViewProxy.INSTANCE.refreshCookie(webViewProxy, targetUrl);
        }

        // TextUtils.equals treats two nulls as equal. If the bus left the URL unchanged, the proxy
        // continues its own load; otherwise the rewritten URL is loaded here.
        if (TextUtils.equals(targetUrl, url)) {
            return false;
        } else {
            webViewProxy.loadUrl(targetUrl);
            return true;
        }
    }

}
