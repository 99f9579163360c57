/* Stands in for the Alibaba SDK's UploadService: the callback an upload reports to. */
package com.alibaba.sdk.android.upload;

public interface UploadService {

	interface FileUploadHandler {
		void onStart();

		void onProgress(int percentage);

		void onFinish(UploadFileContext fileContext, String url);

		void onError(String code, String message);
	}
}
