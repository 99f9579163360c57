package com.iflytek.cloud;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.image.guang.utils.InputUtil;
import cn.j.guang.R;
import cn.j.guang.ui.activity.GroupDetailActivity;
import post.PostTestBase;

/**
 * H8: the voice tab of the post page's reply box (SendContentFragment) joins the app's own
 * RecognizerListener (InputUtil): dictation results reach the reply box, speech errors are shown.
 */
public class RecognizerListenerTest extends PostTestBase {

	@Test
	public void voiceTabShowsErrorsAndPutsResultsInTheReplyBox() throws Exception {
		String postId = post(account("owner"), group(), "a post to answer by voice");
		logIn(account("speaker"), "speaker");
		GroupDetailActivity page = open(postId).get();
		EditText reply = page.findViewById(R.id.input_editText_activity_group_detail);

		// No speech engine in this build: the session can't start, and the tab says so.
		page.findViewById(R.id.keyboed_sound).performClick();
		assertEquals("语音输入不可用：服务初始化失败，请检查网络，更换网络后重试（21003）", ShadowToast.getTextOfLatestToast());

		// The calls an engine makes on the listener the app hands it.
		RecognizerListener listener = ReflectionHelpers.getStaticField(InputUtil.class, "LISTENER");
		listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"今天\"}]},{\"cw\":[{\"w\":\"穿什么\"}]}]}"), false);
		listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"？\"}]}]}"), true);
		assertEquals("今天穿什么？", reply.getText().toString());

		listener.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "没有匹配的结果"));
		assertEquals("语音输入不可用：没有匹配的结果（20005）", ShadowToast.getTextOfLatestToast());
	}
}
