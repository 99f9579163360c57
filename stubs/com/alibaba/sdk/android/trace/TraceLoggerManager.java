/* Stands in for the Alibaba SDK's TraceLoggerManager: hands out ActionTraceLoggers. */
package com.alibaba.sdk.android.trace;

public enum TraceLoggerManager {
	INSTANCE;

	public ActionTraceLogger action(int level, String module, String action) {
		return new ActionTraceLogger(level, module, action);
	}
}
