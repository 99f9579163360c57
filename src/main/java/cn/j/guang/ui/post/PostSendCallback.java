package cn.j.guang.ui.post;

import android.content.Context;

import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;

import org.json.JSONObject;

/**
 * 发帖/回帖页面与 PostSettings 之间的约定。
 * <p>
 * Post types: 0 common, 2 vote, 3 voice record, 100 text with pictures, 101 reply on a post page,
 * 102 reply from a message. Upload types: 0 pictures, 1 voice, 2 video.
 */
public interface PostSendCallback {

	Context getContext();

	/** The editor the text is typed into; PostDraftCache keeps its text as the draft. */
	InputEditable getInputView();

	int getPostType();

	/** The post or reply as it stands in the editor, with local picture paths. */
	SnsPostEntity buildPostEntity();

	/** Validation passed and sending begins. */
	void onSendStart();

	/**
	 * The post was refused before sending: 6 not logged in, 7 no nickname, 8 no group chosen,
	 * 9 empty, 10 shorter than 5 characters, 11 fewer than 2 vote options.
	 */
	void onPostValidation(int code, String message);

	/**
	 * End of a send: 0 sent, 1 refused by the server (message), 2 an upload failed (already
	 * reported), 3 upload cancelled, 4 network error, 5 unreadable answer, 15 sent, the video is
	 * being transcoded. json is the server's answer when there is one.
	 */
	void onSendResult(int resultCode, String message, SnsPostEntity entity, JSONObject json);

	void onUploadStart(int uploadType);

	/** progress runs from 0 to 1. */
	void onUploadProgress(int uploadType, float progress, String tip);

	/** event 13: the upload failed (message), 14: the upload was cancelled. */
	void onUploadResult(int uploadType, int event, String message);

	/** All uploads of this type are done. */
	void onUploadFinish(int uploadType);

	/** After a successful send; egg is null when the server gave none. */
	void onGoldenEgg(GroupDetailEntity.GoldenEgg egg);
}
