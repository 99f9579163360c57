/*
 * Stands in for the Alibaba SDK's UIBus, whose URL filters and handlers came with the trade and
 * login plugins. None of those plugins is here, so the bus holds none: URLs pass through unchanged
 * and no navigation is taken over.
 */
package com.alibaba.sdk.android.ui.bus;

public class UIBus {

	private static final UIBus DEFAULT = new UIBus();

	public static UIBus getDefault() {
		return DEFAULT;
	}

	public String doFilters(UIBusRequest request) {
		return request.url;
	}

	public ExecutionResult execute(UIBusRequest request) {
		return new ExecutionResult(false, request.url);
	}
}
