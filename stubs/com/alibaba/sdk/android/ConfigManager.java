/* Stands in for the Alibaba SDK's ConfigManager: the SDK's version, debug switch and server environment. */
package com.alibaba.sdk.android;

public class ConfigManager {

	public static boolean DEBUG = false;
	public static final Version TAE_SDK_VERSION = new Version(2, 4, 0);
	public static final String SDK_INTERNAL_VERSION = TAE_SDK_VERSION.toString();

	private static final ConfigManager INSTANCE = new ConfigManager();
	private volatile Environment environment = Environment.ONLINE;

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
}
