/*
 * Lazily created singleton that sends a parameter map through the TopService obtained from
 * AlibabaSDK and copies the returned code, message and data into this package's Result type.
 */
package com.taobao.tae.sdk;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.top.TopService;
import com.taobao.tae.sdk.model.Result;

import java.util.Map;

public class TopComponent {

	/**
	 * Class initialization of this holder creates the instance once, on the first getInstance
	 * call.
	 */
	private static class SingletonHolder {
        /** 单例 */
        private static final TopComponent SINGLETON_INSTANCE = new TopComponent();
    }

	private TopComponent() {

	}

	public static TopComponent getInstance() {
		return SingletonHolder.SINGLETON_INSTANCE;
	}

	/**
	 * 发起 top 请求
	 */
	public Result<String> invoke(Map<String, String> params) {
		TopService topService = AlibabaSDK.getService(TopService.class);
		if (topService == null) {
			// Thrown when AlibabaSDK has no TopService.
			throw new RuntimeException("System module is not loaded");
		}

		com.alibaba.sdk.android.model.Result<String> result0 = topService.invoke(params);

		return new Result<String>(result0.code, result0.message, result0.data);
	}

}
