/*
 * Configures a WebView for SDK pages and undoes part of that on release. bindWebView applies the
 * WebSettings, appends the SDK user-agent markers, resets the shared pageStarted flag and installs
 * one of the two clients. Those clients call back into refreshCookie and read contextParams
 * through their owner reference. releaseWebView expects bindWebView to have run on this instance
 * first, since the user agent it restores is captured there.
 */
package com.alibaba.sdk.android.login.impl;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.login.WebViewService;
import com.alibaba.sdk.android.trace.AliSDKLogger;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.web.impl.CookieManagerWrapper;
import com.alibaba.sdk.android.webview.utils.WebViewUtils;

import java.util.HashMap;

public class WebViewServiceImpl implements  WebViewService{



    private static final String TAG = WebViewServiceImpl.class.getSimpleName();

    private String              cachedUrl                        = "";
    /**
     * The flag is static and shared by every WebView bound through any instance; false makes the
     * next onPageStarted in either client run the UI bus filters once.
     */
    public static boolean pageStarted = false;

    private  String cachePath;

    private static final String aliAppUserAgent = new StringBuilder().append(" AliApp(BC/").append(ConfigManager.TAE_SDK_VERSION.toString()).append(")").toString();
    private static final String sdkUserAgent    = new StringBuilder().append(" tae_sdk_").append(ConfigManager.SDK_INTERNAL_VERSION).toString();

    private  String originalUserAgent;

    /**
     * Both clients pass this map to the UI bus filters under the key ui_contextParams.
     */
    HashMap<String, String> contextParams = new HashMap<String, String>();

    /**
     * 刷新 url 对应的 cookie（登录降级时不刷新）
     * @param url 目标地址
     */
    protected static void refreshCookie(String url) {
        if (WebViewUtils.isLoginDowngraded()) {
            return;
        }
        try {
            // Failures are logged rather than thrown, so the clients still call loadUrl after a
            // failed refresh.
            CookieManagerWrapper.INSTANCE.refreshCookie(url);
        } catch (Exception e) {
            AliSDKLogger.e("ui", "fail to refresh cookie", e);
        }
    }

    @Override
    public void bindWebView(WebView webView, WebViewClient webViewClient) {

        if (webView == null) {
            return;
        }
        pageStarted = false;
        final WebSettings settings = webView.getSettings();
        // Any exception while enabling JavaScript is ignored so the remaining settings are still
        // applied.
        try {
            settings.setJavaScriptEnabled(true);

        } catch (Exception exception) {
        }

        settings.setSavePassword(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        settings.setDomStorageEnabled(true);
        cachePath = webView.getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(cachePath);
        settings.setAllowFileAccess(true);

        settings.setAppCacheEnabled(true);

        // With no network, cached resources are used even if expired, and the network is tried
        // only when nothing is cached.
        if (CommonUtils.isNetworkAvailable(webView.getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setBuiltInZoomControls(false);
        StringBuilder stringBuilder = new StringBuilder();
        // The unmodified user agent is kept here for releaseWebView to restore.
        originalUserAgent = settings.getUserAgentString();
        if (originalUserAgent != null) {
            stringBuilder.append(originalUserAgent);
        }
        if (!WebViewUtils.isLoginDowngraded()) {
            stringBuilder.append(sdkUserAgent);
        }
        stringBuilder.append(aliAppUserAgent);

        settings.setUserAgentString(stringBuilder.toString());

        // Third-party cookies and mixed-content mode are only set on API 21 and later, the level
        // where these WebView calls exist.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            // The value -1 means none is set: a missing config or a missing key leaves the
            // WebView's default mixed-content mode untouched.
            int mixedContentMode = SdkComponents.config == null ? -1 : SdkComponents.config.getIntValue("mixedContentMode", -1);
            if(mixedContentMode != -1) {
                settings.setMixedContentMode(mixedContentMode);
            }

        }
        if (webViewClient == null) {
            webView.setWebViewClient(new FallbackWebViewClient(this));
        } else {
            webView.setWebViewClient(new WebViewClientImpl(this));
        }

    }

    @Override
    public void releaseWebView(WebView webView) {
        webView.getSettings().setUserAgentString(originalUserAgent);
        SdkComponents.cookieManager.removeCookies();
    }


}
