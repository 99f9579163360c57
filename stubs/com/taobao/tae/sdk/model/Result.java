/* Stands in for the Taobao SDK's old Result: code, message and data of a service call. */
package com.taobao.tae.sdk.model;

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
