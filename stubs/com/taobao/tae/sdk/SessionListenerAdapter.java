/* Stands in for the Taobao SDK's SessionListenerAdapter: an old SessionListener as the Alibaba SDK's one. */
package com.taobao.tae.sdk;

import com.taobao.tae.sdk.model.SessionAdapter;

public class SessionListenerAdapter implements com.alibaba.sdk.android.session.SessionListener {

	private final SessionListener listener;

	public SessionListenerAdapter(SessionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStateChanged(com.alibaba.sdk.android.session.model.Session session) {
		listener.onStateChanged(session == null ? null : new SessionAdapter(session));
	}
}
