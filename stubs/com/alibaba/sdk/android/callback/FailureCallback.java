/* Stands in for the Alibaba SDK's FailureCallback. */
package com.alibaba.sdk.android.callback;

public interface FailureCallback {
	void onFailure(int code, String message);
}
