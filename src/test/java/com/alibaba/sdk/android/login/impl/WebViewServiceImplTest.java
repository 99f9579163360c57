/*
 * Checks two login helpers under Robolectric. WebViewServiceImpl configures a WebView on bind,
 * installs a client chosen by whether the caller gave one, and restores the user agent on release.
 * WebViewProxyServiceImpl works through a WebViewProxy and a URL handler looked up in
 * SdkComponents.serviceRegistry. Each test sets the static SdkComponents field it needs before
 * creating its service.
 */
package com.alibaba.sdk.android.login.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.login.handler.WebViewProxyOverrideURLHandler;
import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.registry.ServiceRegistry;
import com.alibaba.sdk.android.webview.proxy.WebViewProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** H6: the login WebView set up by WebViewServiceImpl on Robolectric's WebView, and WebViewProxyServiceImpl. */
@RunWith(RobolectricTestRunner.class)
public class WebViewServiceImplTest {

	/**
	 * The suffix both services append to the user agent, built from the SDK's two version
	 * constants.
	 */
	private static final String MARK = " tae_sdk_" + ConfigManager.SDK_INTERNAL_VERSION + " AliApp(BC/"
			+ ConfigManager.TAE_SDK_VERSION + ")";

	@Test
	public void bindsTheWebViewAndItsClients() {
		Application app = RuntimeEnvironment.getApplication();
		// The service reads mixedContentMode from this configuration; never-allow is set so the
		// test can see it applied.
		SdkComponents.config = new PluginConfigurations();
		SdkComponents.config.setProperty("mixedContentMode", String.valueOf(WebSettings.MIXED_CONTENT_NEVER_ALLOW));
		WebView webView = new WebView(app);
		// Kept to check that binding appends the mark and releasing removes it.
		String originalAgent = webView.getSettings().getUserAgentString();
		WebViewServiceImpl service = new WebViewServiceImpl();

		// With a null client the service installs FallbackWebViewClient.
		service.bindWebView(webView, null);
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
		assertEquals(originalAgent + MARK, settings.getUserAgentString());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client instanceof FallbackWebViewClient);

		// The first page start after binding reloads the (filtered) URL once; later ones don't.
		client.onPageStarted(webView, "https://login.example/start", null);
		assertEquals("https://login.example/start", shadowOf(webView).getLastLoadedUrl());
		client.onPageStarted(webView, "https://login.example/next", null);
		assertEquals("https://login.example/start", shadowOf(webView).getLastLoadedUrl());
		// http stays in the WebView; another scheme goes to the app that handles it.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://login.example/next"));
		// Returning true keeps the WebView from loading the URL; the activity started instead
		// carries it as its data.
		assertTrue(client.shouldOverrideUrlLoading(webView, "taobao://item?id=1"));
		assertEquals("taobao://item?id=1", shadowOf(app).getNextStartedActivity().getDataString());

		service.releaseWebView(webView);
		// Release restores the agent read before binding.
		assertEquals(originalAgent, webView.getSettings().getUserAgentString());
		// With a client of the caller's, WebViewClientImpl is installed instead.
		service.bindWebView(webView, new WebViewClient());
		assertTrue(shadowOf(webView).getWebViewClient() instanceof WebViewClientImpl);
	}

	@Test
	public void proxyServiceMarksTheAgentOnceAndLetsAHandlerTakeOver() {
		final List<String> loaded = new ArrayList<String>();
		// A one-element array lets the anonymous proxy change the agent the test reads afterwards.
		final String[] agent = { "Mozilla/5.0" };
		WebViewProxy proxy = new WebViewProxy() {
			@Override
			public String getUserAgent() {
				return agent[0];
			}

			@Override
			public void setUserAgent(String userAgent) {
				agent[0] = userAgent;
			}

			@Override
			public void loadUrl(String url) {
				loaded.add(url);
			}
		};
		SdkComponents.serviceRegistry = new ServiceRegistry();
		// Registered under the handler interface the proxy service looks up; it claims only
		// callback URLs and returns true without loading anything.
		SdkComponents.serviceRegistry.registerService(new Class<?>[] { WebViewProxyOverrideURLHandler.class },
				new WebViewProxyOverrideURLHandler() {
					@Override
					public boolean isURLSupported(String url) {
						return url.startsWith("https://login.example/callback");
					}

					@Override
					public boolean handle(WebViewProxy webViewProxy, String url) {
						return true;
					}
				}, null);
		WebViewProxyServiceImpl service = new WebViewProxyServiceImpl();

		// Ordinary pages are not overridden; after two calls the agent ends with MARK once, so the
		// second call did not append it again.
		assertFalse(service.shouldOverrideUrlLoading(proxy, "https://login.example/page"));
		assertFalse(service.shouldOverrideUrlLoading(proxy, "https://login.example/page2"));
		assertEquals("Mozilla/5.0" + MARK, agent[0]);
		// The callback URL goes to the handler, whose true is passed back, and nothing reaches
		// loadUrl.
		assertTrue(service.shouldOverrideUrlLoading(proxy, "https://login.example/callback?code=1"));
		assertTrue(loaded.isEmpty());
	}
}
