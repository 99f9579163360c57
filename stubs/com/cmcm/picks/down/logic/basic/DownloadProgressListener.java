/* Stands in for the Cheetah download SDK's progress callback (status codes as DownLoadAppManager sends them). */
package com.cmcm.picks.down.logic.basic;

public interface DownloadProgressListener {
	void onProgress(int appId, int status, int progress, String pkname);
}
