/* Stands in for the Alibaba SDK's PatchDownloadListener: passes one patch's download events to HotPatchManagerImpl. */
package com.alibaba.sdk.android.hotpatch;

import com.alibaba.sdk.android.hotpatch.impl.HotPatchManagerImpl;
import com.taobao.update.Downloader;

public class PatchDownloadListener implements Downloader.OnDownloaderListener {

	private final String name;
	private final String version;
	private final String md5;

	public PatchDownloadListener(String name, String version, String md5) {
		this.name = name;
		this.version = version;
		this.md5 = md5;
	}

	@Override
	public void onDownloadProgress(int percent) {
		HotPatchManagerImpl.INSTANCE.onDownloadProgress(name, md5, percent);
	}

	/** The listener doesn't know the URL; HotPatchManagerImpl has it in its current patch. */
	@Override
	public void onDownloadFinsh(String path) {
		HotPatchManagerImpl.INSTANCE.onDownloadFinsh(name, md5, path, null);
	}

	@Override
	public void onDownloadError(int error, String description) {
		HotPatchManagerImpl.INSTANCE.onDownloadError(name, null, error, version + ": " + description);
	}
}
