/* Stands in for the Taobao hot-patch PatchResult: success, error code and message of a patch step. */
package com.taobao.hotpatch.patch;

public class PatchResult {

	public static final int FILE_NOT_FOUND = 10;

	private final boolean success;
	private final int errorCode;
	private final String errorInfo;

	public PatchResult(boolean success, int errorCode, String errorInfo) {
		this.success = success;
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrocode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
