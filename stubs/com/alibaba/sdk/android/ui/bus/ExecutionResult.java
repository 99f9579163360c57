/* Stands in for the Alibaba SDK's ExecutionResult: whether the UI bus took the navigation, and the URL to go on with. */
package com.alibaba.sdk.android.ui.bus;

public class ExecutionResult {
	public boolean procceed;
	public String uri;

	public ExecutionResult(boolean procceed, String uri) {
		this.procceed = procceed;
		this.uri = uri;
	}
}
