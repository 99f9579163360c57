/*
 * Stands in for the Alibaba SDK's RpcService, which called Alibaba's MTOP gateway. That remote
 * service isn't here: a call is logged and answered as not sent.
 */
package com.alibaba.sdk.android.rpc;

import com.alibaba.sdk.android.rpc.model.RpcRequest;
import com.alibaba.sdk.android.trace.AliSDKLogger;

public class RpcService {

	public String invoke(RpcRequest request) {
		AliSDKLogger.i("RpcService", "not sent (no gateway): " + request.target + " " + request.params);
		return "{\"success\":false,\"message\":\"no rpc gateway\"}";
	}
}
