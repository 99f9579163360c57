/* Stands in for the Cheetah download SDK's DownloadException: a failure code (1..7, see DownLoadAppManager) and the HTTP status. */
package com.cmcm.picks.down.logic.basic;

public class DownloadException extends Exception {
	public final int code;
	public final int httpReponseCode;

	public DownloadException(int code, String message) {
		this(code, -1, message);
	}

	public DownloadException(int code, int httpReponseCode, String message) {
		super(message);
		this.code = code;
		this.httpReponseCode = httpReponseCode;
	}
}
