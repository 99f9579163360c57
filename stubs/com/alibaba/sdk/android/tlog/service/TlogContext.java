/* Stands in for the TLog SDK's TlogContext: the SDK context and the RPC service TLog reports through (set by AlibabaSDK's init). */
package com.alibaba.sdk.android.tlog.service;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.rpc.RpcService;

public class TlogContext {
	public static AppContext appContext;
	public static RpcService rpcService;
}
