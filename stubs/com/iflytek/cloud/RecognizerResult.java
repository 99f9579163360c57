/* Stands in for iFlytek's RecognizerResult: the recogniser's result text (JSON) handed to RecognizerListener.onResult. */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
