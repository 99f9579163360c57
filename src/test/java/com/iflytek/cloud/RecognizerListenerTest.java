package com.iflytek.cloud;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H8: a voice input's RecognizerListener joining dictation results and reading ErrorCode values from SpeechError. */
@RunWith(RobolectricTestRunner.class)
public class RecognizerListenerTest {

	/** What a voice input box does with the callbacks: collect the words, show a hint on errors. */
	static class VoiceInput implements RecognizerListener {
		final StringBuilder text = new StringBuilder();
		String hint = "";
		boolean listening;

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onBeginOfSpeech() {
			listening = true;
		}

		@Override
		public void onEndOfSpeech() {
			listening = false;
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			try {
				JSONArray ws = new JSONObject(results.getResultString()).getJSONArray("ws");
				for (int i = 0; i < ws.length(); i++) {
					text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
				}
			} catch (Exception e) {
				hint = "bad result";
			}
		}

		@Override
		public void onError(SpeechError error) {
			switch (error.getErrorCode()) {
			case ErrorCode.ERROR_NO_NETWORK:
				hint = "no network";
				break;
			case ErrorCode.ERROR_NO_MATCH:
			case ErrorCode.ERROR_SPEECH_TIMEOUT:
				hint = "didn't catch that";
				break;
			default:
				hint = error.getErrorDescription() + " (" + error.getErrorCode() + ")";
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	}

	@Test
	public void voiceInputUsesResultsAndErrorCodes() {
		VoiceInput input = new VoiceInput();
		input.onBeginOfSpeech();
		input.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"今天\"}]},{\"cw\":[{\"w\":\"穿什么\"}]}]}"), false);
		input.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"？\"}]}]}"), true);
		input.onEndOfSpeech();
		assertEquals("今天穿什么？", input.text.toString());

		input.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "no match"));
		assertEquals("didn't catch that", input.hint);
		input.onError(new SpeechError(ErrorCode.ERROR_NO_NETWORK, "no network"));
		assertEquals("no network", input.hint);
		input.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "no data"));
		assertEquals("no data (10118)", input.hint);
	}
}
