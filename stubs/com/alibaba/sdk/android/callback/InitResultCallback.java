/* Stands in for the Alibaba SDK's InitResultCallback: the end of AlibabaSDK's init. */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback extends FailureCallback {
	void onSuccess();
}
