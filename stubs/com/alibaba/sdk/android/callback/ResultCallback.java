/* Stands in for the Alibaba SDK's ResultCallback. */
package com.alibaba.sdk.android.callback;

public interface ResultCallback<T> extends FailureCallback {
	void onSuccess(T result);
}
