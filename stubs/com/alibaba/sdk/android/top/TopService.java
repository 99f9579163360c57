/*
 * Stands in for the Alibaba SDK's TopService, which called Taobao's TOP API gateway. That remote
 * service can't be reached from here: every call answers that it is unavailable.
 */
package com.alibaba.sdk.android.top;

import com.alibaba.sdk.android.model.Result;

import java.util.Map;

public class TopService {

	public static final int CODE_UNAVAILABLE = 10010;

	public Result<String> invoke(Map<String, String> params) {
		return new Result<String>(CODE_UNAVAILABLE, "TOP gateway not reachable: " + params.get("method"), null);
	}
}
