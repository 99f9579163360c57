package cn.image.guang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice input into an EditText through the iFlytek recogniser's listener. The iFlytek speech
 * service is not part of this build, so a session can't be set up: it ends at once in the
 * listener's onError with ERROR_ENGINE_INIT_FAIL, which is shown to the user.
 */
public class InputUtil {

	private static EditText target;
	private static Context context;

	/** Recognised text goes into editText from now on. */
	public static void attach(EditText editText) {
		target = editText;
	}

	public static void startVoiceInput(Activity activity, EditText editText) {
		context = activity.getApplicationContext();
		attach(editText);
		LISTENER.onError(new SpeechError(ErrorCode.ERROR_ENGINE_INIT_FAIL, "服务初始化失败，请检查网络，更换网络后重试"));
	}

	private static final RecognizerListener LISTENER = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		/** Inserts the words of the result (iFlytek's JSON: ws[].cw[0].w) at the cursor. */
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			if (target == null) {
				return;
			}
			StringBuilder text = new StringBuilder();
			try {
				JSONArray words = new JSONObject(results.getResultString()).getJSONArray("ws");
				for (int i = 0; i < words.length(); i++) {
					text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
				}
			} catch (JSONException e) {
				return;
			}
			Editable editable = target.getText();
			editable.insert(Math.max(0, target.getSelectionStart()), text);
		}

		@Override
		public void onError(SpeechError error) {
			if (context != null) {
				ToastUtils.show(context, "语音输入不可用：" + error.getErrorDescription() + "（" + error.getErrorCode() + "）");
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
