/* Stands in for the Alibaba SDK's SessionListener, which the login service calls when the session changes. */
package com.alibaba.sdk.android.session;

import com.alibaba.sdk.android.session.model.Session;

public interface SessionListener {
	void onStateChanged(Session session);
}
