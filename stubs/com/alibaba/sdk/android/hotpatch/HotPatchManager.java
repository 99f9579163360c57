/* Stands in for the Alibaba SDK's HotPatchManager interface, as HotPatchManagerImpl implements it. */
package com.alibaba.sdk.android.hotpatch;

import com.alibaba.sdk.android.app.AppContext;

public interface HotPatchManager {

	/** Asked to fetch the patch list again once the pending patches are done. */
	interface HotPatchQueryListener {
		void query();
	}

	void init(AppContext context);

	void apply(String currentVersion);

	void setHotPatchQueryListener(HotPatchQueryListener listener);

	void startAlarm();

	void stopAlarm();
}
