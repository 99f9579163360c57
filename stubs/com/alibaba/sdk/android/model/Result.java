/* Stands in for the Alibaba SDK's Result: code, message and data of a service call. */
package com.alibaba.sdk.android.model;

public class Result<T> {
	public int code;
	public String message;
	public T data;

	public Result(int code, String message, T data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}
}
