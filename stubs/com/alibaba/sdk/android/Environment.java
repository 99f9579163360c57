/* Stands in for the Alibaba SDK's Environment: the server environments, in the order TaeSDK.setEnvIndex counts them. */
package com.alibaba.sdk.android;

public enum Environment {
	ONLINE, PRE, TEST, SANDBOX
}
