/* Stands in for the Alibaba login plugin's SdkComponents: the plugin's configuration, cookie store and the SDK's service registry (set by AlibabaSDK's init). */
package com.alibaba.sdk.android.login.impl;

import com.alibaba.sdk.android.plugin.config.PluginConfigurations;
import com.alibaba.sdk.android.registry.ServiceRegistry;
import com.alibaba.sdk.android.web.impl.CookieManagerWrapper;

public class SdkComponents {
	public static PluginConfigurations config;
	public static CookieManagerWrapper cookieManager = CookieManagerWrapper.INSTANCE;
	public static ServiceRegistry serviceRegistry;
}
