/* Stands in for the Alibaba SDK's login Session (com.taobao.tae.sdk.model.SessionAdapter wraps it). */
package com.alibaba.sdk.android.session.model;

public interface Session {
}
