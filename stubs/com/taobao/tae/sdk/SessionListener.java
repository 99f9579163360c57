/* Stands in for the Taobao SDK's old SessionListener. */
package com.taobao.tae.sdk;

import com.taobao.tae.sdk.model.Session;

public interface SessionListener {
	void onStateChanged(Session session);
}
