/*
 * Reads the status fields common to API replies, treating a null reply as failure with code -1 and
 * an empty message.
 */
package cn.j.guang.net;

import org.json.JSONObject;

/**
 * 接口返回的公共字段：errcode 为 0 表示成功，errMessage 为提示
 */
public class ResponseWrapper {
	private final JSONObject response;

	public ResponseWrapper(JSONObject response) {
		this.response = response;
	}

	public boolean isSuccess() {
		// A missing or non-numeric errcode such as "ok" reads as -1 and counts as failure.
		return response != null && response.has("errcode") && response.optInt("errcode", -1) == 0;
	}

	/** 没有 errcode 时为 -1 */
	public int getCode() {
		return response == null ? -1 : response.optInt("errcode", -1);
	}

	public String getMessage() {
		return response == null ? "" : response.optString("errMessage", "");
	}
}
