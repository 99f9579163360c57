/* Stands in for the Taobao SDK's SessionAdapter: an Alibaba SDK session as the old Session type. */
package com.taobao.tae.sdk.model;

public class SessionAdapter implements Session {

	private final com.alibaba.sdk.android.session.model.Session session;

	public SessionAdapter(com.alibaba.sdk.android.session.model.Session session) {
		this.session = session;
	}
}
