/* Stands in for the Alibaba SDK's ActionTraceLogger: times one action and logs how it ended (the SDK's remote trace upload is left out). */
package com.alibaba.sdk.android.trace;

public class ActionTraceLogger {

	private final int level;
	private final String module;
	private final String action;
	private long beginTime;

	ActionTraceLogger(int level, String module, String action) {
		this.level = level;
		this.module = module;
		this.action = action;
	}

	public ActionTraceLogger begin() {
		beginTime = System.currentTimeMillis();
		return this;
	}

	/** Milliseconds since begin(). */
	public long getCaseTime() {
		return System.currentTimeMillis() - beginTime;
	}

	public void success() {
		AliSDKLogger.d(module, action + " succeeded in " + getCaseTime() + " ms (level " + level + ")");
	}

	public void failed() {
		AliSDKLogger.e(module, action + " failed after " + getCaseTime() + " ms (level " + level + ")");
	}
}
