/* Stands in for the Alibaba SDK's PatchInitHandler: once the SDK is initialised, applies the stored patches for the SDK's version. */
package com.alibaba.sdk.android.hotpatch;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.hotpatch.impl.HotPatchManagerImpl;
import com.alibaba.sdk.android.initialization.InitializationHandler;

public class PatchInitHandler implements InitializationHandler {

	private final boolean applyPatches;

	public PatchInitHandler(boolean applyPatches) {
		this.applyPatches = applyPatches;
	}

	@Override
	public void onInitialized() {
		if (applyPatches) {
			HotPatchManagerImpl.INSTANCE.apply(AlibabaSDK.getVersion().toString());
		}
	}
}
