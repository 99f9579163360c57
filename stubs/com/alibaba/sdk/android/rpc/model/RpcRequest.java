/* Stands in for the Alibaba SDK's RpcRequest: the remote target and its parameters. */
package com.alibaba.sdk.android.rpc.model;

import java.util.Map;

public class RpcRequest {
	public String target;
	public Map<String, Object> params;
}
