/* Stands in for the Alibaba SDK's UploadFileContext: how one file is uploaded. */
package com.alibaba.sdk.android.upload;

public class UploadFileContext {

	private final boolean useHttps;

	public UploadFileContext(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public boolean isUseHttps() {
		return useHttps;
	}
}
