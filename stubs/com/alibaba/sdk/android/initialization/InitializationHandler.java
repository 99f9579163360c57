/* Stands in for the Alibaba SDK's InitializationHandler: a service AlibabaSDK runs once its init is done. */
package com.alibaba.sdk.android.initialization;

public interface InitializationHandler {
	void onInitialized();
}
