/*
 * Validates a new post or reply, uploads its media one step at a time and then sends it, reporting
 * each stage to a PostSendCallback; it also holds a few posting preferences. send reads the editor
 * state from the callback and runs validate. If that passes, a chain starts: uploadPicture, then
 * uploadVoice, then uploadVideo, then submit, then onSent. Each step starts the next from its
 * upload callback, so at most one UploadTask runs at a time. The sending and released flags, the
 * current task and the collected addresses are shared by every step; the upload wrapper and the
 * request listeners drop any answer that arrives after a cancel or release.
 */
package cn.j.guang.ui.post;

import android.content.Intent;
import android.text.TextUtils;

import cn.j.guang.AppConfig;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.GroupDetailEntity;
import cn.j.guang.entity.sns.message.SnsPostEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.net.upload.LvjingManager;
import cn.j.guang.net.upload.task.UploadTask;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.image.guang.utils.ChecksumUtils;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发帖/回帖：校验编辑内容，先依次上传图片、录音和视频，再发送帖子或回复，把每一步报告给页面
 * (PostSendCallback)。另有发帖相关的设置。
 */
public class PostSettings {

	/**
	 * Preference keys read and written through PrefUtil.
	 */
	private static final String KEY_LAST_POST_TYPE = "post_last_type";
	private static final String KEY_HIGHLIGHT_TABS = "post_highlight_tabs";
	private static final String KEY_USE_POST_EDITOR = "post_use_editor";

	/**
	 * Post types that validate and submit treat as replies; every other type is sent as a new
	 * post, with its number as the postType form field.
	 */
	static final int TYPE_REPLY_POST = 101;
	static final int TYPE_REPLY_MESSAGE = 102;

	/**
	 * Nonzero results of validate, passed with a message to onPostValidation; validate returns 0
	 * when the post may be sent.
	 */
	static final int VALIDATION_NOT_LOGGED_IN = 6;
	static final int VALIDATION_NO_NICKNAME = 7;
	static final int VALIDATION_NO_GROUP = 8;
	static final int VALIDATION_EMPTY = 9;
	static final int VALIDATION_TOO_SHORT = 10;
	static final int VALIDATION_VOTE_OPTIONS = 11;

	/**
	 * Outcomes passed to onSendResult; RESULT_VIDEO_TRANSCODING replaces RESULT_SENT when the post
	 * carries a video.
	 */
	static final int RESULT_SENT = 0;
	static final int RESULT_REFUSED = 1;
	static final int RESULT_UPLOAD_FAILED = 2;
	static final int RESULT_CANCELLED = 3;
	static final int RESULT_NET_ERROR = 4;
	static final int RESULT_UNKNOWN = 5;
	static final int RESULT_VIDEO_TRANSCODING = 15;

	/**
	 * Stage numbers passed to onUploadStart, onUploadProgress, onUploadFinish and onUploadResult.
	 */
	static final int UPLOAD_PICTURE = 0;
	static final int UPLOAD_VOICE = 1;
	static final int UPLOAD_VIDEO = 2;

	static final int UPLOAD_EVENT_FAILED = 13;
	static final int UPLOAD_EVENT_CANCELLED = 14;

	/** Upload types of the upload endpoint: post picture, reply picture, voice, video. */
	private static final int FILE_POST_PICTURE = 1;
	private static final int FILE_REPLY_PICTURE = 3;
	private static final int FILE_VOICE = 4;
	private static final int FILE_VIDEO = 5;

	/**
	 * Minimum trimmed text length for a new post that has no picture, voice or video; replies are
	 * exempt.
	 */
	private static final int MIN_POST_LENGTH = 5;

	private final PostSendCallback callback;
	/**
	 * True from a send that passes validation until its result, an upload failure, a cancel or
	 * release; while it is true, send does nothing. released never goes back to false.
	 */
	private boolean sending;
	private boolean released;
	private int postType;
	private SnsPostEntity entity;
	/**
	 * The one upload in flight, null between uploads; cancelUpload and release cancel it.
	 */
	private UploadTask uploadTask;
	/**
	 * Stage of the current upload, reported by cancelUpload.
	 */
	private int uploadType;
	/**
	 * Uploaded picture addresses in the order of entity.imagePaths, so index i of both lists
	 * refers to the same picture in submit and onSent.
	 */
	private final ArrayList<String> pictureUrls = new ArrayList<String>();
	private String voiceUrl = "";
	private String videoUrl = "";
	private String videoThumbUrl = "";
	private long sentPostId;

	public PostSettings(PostSendCallback callback) {
		this.callback = callback;
	}

	/** The type the user last posted with (0, 2 or 100); 0 at first. */
	public static int getLastPostType() {
		return PrefUtil.get(KEY_LAST_POST_TYPE, 0);
	}

	/** Whether the input panel marks the open tab with a background; on unless turned off. */
	public static boolean isHighlightTabs() {
		return PrefUtil.get(KEY_HIGHLIGHT_TABS, true);
	}

	/** Whether new posts open PostEditActivity (else CirclePostActivity); on unless turned off. */
	public static boolean usePostEditor() {
		return PrefUtil.get(KEY_USE_POST_EDITOR, true);
	}

	/**
	 * The editor that usePostEditor picks, for a user logged in with a nickname; otherwise the
	 * login screen or the profile editor opens first, and the answer is null.
	 */
	public static Intent editorIntent(BaseActivity activity) {
		if (!UserAccountDao.isCanWhere()) {
			activity.gotoLogin();
			return null;
		}
		if (!UserAccountDao.isHaveNick()) {
			activity.gotoProfileEdit();
			return null;
		}
		return new Intent(activity, usePostEditor() ? PostEditActivity.class : CirclePostActivity.class);
	}

	/** The id of the post the last send created (its answer's data.id), 0 before one. */
	public long getSentPostId() {
		return sentPostId;
	}

	static boolean isReply(int postType) {
		return postType == TYPE_REPLY_POST || postType == TYPE_REPLY_MESSAGE;
	}

	/**
	 * Validates what the editor holds and, when it passes, uploads its files and sends it. A send
	 * already under way is not started again.
	 */
	public void send() {
		if (sending || released) {
			return;
		}
		// Type and entity are read once per attempt and stored only after validation passes.
		int type = callback.getPostType();
		SnsPostEntity post = callback.buildPostEntity();
		int code = validate(type, post);
		if (code != 0) {
			callback.onPostValidation(code, validationMessage(code));
			return;
		}
		sending = true;
		postType = type;
		entity = post;
		// Clears the addresses left by an earlier send so they are not sent again.
		pictureUrls.clear();
		voiceUrl = "";
		videoUrl = "";
		videoThumbUrl = "";
		callback.onSendStart();
		uploadPicture(0);
	}

	/**
	 * Checks run in order and the first failure wins. Example: a logged-in user with a nickname
	 * writes a new post with a groupId, text "hi" and no media; 2 is less than 5, so the answer is
	 * VALIDATION_TOO_SHORT. The same entity as a reply returns 0.
	 */
	static int validate(int type, SnsPostEntity post) {
		if (!UserAccountDao.isCanWhere()) {
			return VALIDATION_NOT_LOGGED_IN;
		}
		if (!UserAccountDao.isHaveNick()) {
			return VALIDATION_NO_NICKNAME;
		}
		if (!isReply(type) && TextUtils.isEmpty(post.params.get("groupId"))) {
			return VALIDATION_NO_GROUP;
		}
		// Null text counts as empty; surrounding spaces do not count toward the length.
		String text = post.contentWithoutPics == null ? "" : post.contentWithoutPics.trim();
		boolean hasMedia = (post.imagePaths != null && !post.imagePaths.isEmpty()) || post.recordInfo != null
				|| post.videoEntity != null;
		if (text.length() == 0 && !hasMedia) {
			return VALIDATION_EMPTY;
		}
		if (!isReply(type) && !hasMedia && text.length() < MIN_POST_LENGTH) {
			return VALIDATION_TOO_SHORT;
		}
		boolean hasOptions = post.voteOptions != null && !post.voteOptions.isEmpty();
		// Type 2 needs at least two options, and so does any other type that has options at all.
		// One option fails either way; a non-vote post with none passes.
		if ((type == 2 || hasOptions) && (post.voteOptions == null || post.voteOptions.size() < 2)) {
			return VALIDATION_VOTE_OPTIONS;
		}
		return 0;
	}

	private static String validationMessage(int code) {
		switch (code) {
		case VALIDATION_NOT_LOGGED_IN:
			return "请先登录";
		case VALIDATION_NO_NICKNAME:
			return "请先设置昵称";
		case VALIDATION_NO_GROUP:
			return "请选择要发布到的圈子";
		case VALIDATION_EMPTY:
			return "请输入内容";
		case VALIDATION_TOO_SHORT:
			return "内容不能少于" + MIN_POST_LENGTH + "个字";
		case VALIDATION_VOTE_OPTIONS:
			return "投票选项至少需要2个";
		default:
			return "";
		}
	}

	/** Pictures one after another; web addresses are kept as they are. */
	private void uploadPicture(final int index) {
		final List<String> paths = entity.imagePaths;
		int count = paths == null ? 0 : paths.size();
		if (index >= count) {
			if (count > 0) {
				callback.onUploadFinish(UPLOAD_PICTURE);
			}
			uploadVoice();
			return;
		}
		if (index == 0) {
			callback.onUploadStart(UPLOAD_PICTURE);
		}
		final String path = paths.get(index);
		if (path.startsWith("http://") || path.startsWith("https://")) {
			pictureUrls.add(path);
			reportPictureProgress(index + 1, count);
			uploadPicture(index + 1);
			return;
		}
		// Replies and new posts upload pictures under different endpoint types.
		int fileType = isReply(postType) ? FILE_REPLY_PICTURE : FILE_POST_PICTURE;
		upload(UPLOAD_PICTURE, fileType, path, new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				pictureUrls.add(url);
				reportPictureProgress(index + 1, paths.size());
				uploadPicture(index + 1);
			}

			@Override
			public void onFailed(String msg) {
				// A failure ends the whole send; the later steps never run.
				uploadFailed(UPLOAD_PICTURE, TextUtils.isEmpty(msg) ? "上传图片失败" : msg);
			}
		});
	}

	private void reportPictureProgress(int done, int count) {
		// Example: done 2 of count 4 gives 0.5 and the text "上传图片中(2/4)".
		callback.onUploadProgress(UPLOAD_PICTURE, done / (float) count, "上传图片中(" + done + "/" + count + ")");
	}

	private void uploadVoice() {
		// No recording, or one without a path, goes straight on to the video step.
		if (entity.recordInfo == null || TextUtils.isEmpty(entity.recordInfo.audioPath)) {
			uploadVideo();
			return;
		}
		callback.onUploadStart(UPLOAD_VOICE);
		upload(UPLOAD_VOICE, FILE_VOICE, entity.recordInfo.audioPath, new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				voiceUrl = url;
				// The address is kept for the recordUrl form field and also set on the entity the
				// callback later receives.
				entity.recordUrl = url;
				callback.onUploadProgress(UPLOAD_VOICE, 1f, "");
				callback.onUploadFinish(UPLOAD_VOICE);
				uploadVideo();
			}

			@Override
			public void onFailed(String msg) {
				uploadFailed(UPLOAD_VOICE, msg);
			}
		});
	}

	/** The video's thumbnail first, then the video itself. */
	private void uploadVideo() {
		// No video, or one without a path, leads directly to the request.
		if (entity.videoEntity == null || TextUtils.isEmpty(entity.videoEntity.videoUrl)) {
			submit();
			return;
		}
		callback.onUploadStart(UPLOAD_VIDEO);
		final String videoPath = entity.videoEntity.videoUrl;
		// Shared by both paths below: with a thumbnail, it runs after the thumbnail upload;
		// without one, the video is uploaded alone.
		final LvjingManager.lvJingCallback videoCallback = new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				videoUrl = url;
				callback.onUploadProgress(UPLOAD_VIDEO, 1f, "");
				callback.onUploadFinish(UPLOAD_VIDEO);
				submit();
			}

			@Override
			public void onFailed(String msg) {
				uploadFailed(UPLOAD_VIDEO, TextUtils.isEmpty(msg) ? "上传视频失败" : msg);
			}
		};
		if (TextUtils.isEmpty(entity.videoEntity.thumbPath)) {
			upload(UPLOAD_VIDEO, FILE_VIDEO, videoPath, videoCallback);
			return;
		}
		// The thumbnail goes up under the post-picture type and reports 0.1 progress before the
		// video starts. A thumbnail failure is reported through videoCallback, so it ends the send
		// as a video failure.
		upload(UPLOAD_VIDEO, FILE_POST_PICTURE, entity.videoEntity.thumbPath, new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				videoThumbUrl = url;
				callback.onUploadProgress(UPLOAD_VIDEO, 0.1f, "");
				upload(UPLOAD_VIDEO, FILE_VIDEO, videoPath, videoCallback);
			}

			@Override
			public void onFailed(String msg) {
				videoCallback.onFailed(msg);
			}
		});
	}

	/**
	 * Every upload goes through here. The task is cleared before next runs, because next may start
	 * the following upload and store a new task. Results that arrive after cancelUpload or release
	 * are dropped, so the chain does not continue.
	 */
	private void upload(int type, int fileType, String path, final LvjingManager.lvJingCallback next) {
		uploadType = type;
		uploadTask = new UploadTask(fileType, path, new LvjingManager.lvJingCallback() {
			@Override
			public void onSuccess(String url) {
				uploadTask = null;
				if (sending && !released) {
					next.onSuccess(url);
				}
			}

			@Override
			public void onFailed(String msg) {
				uploadTask = null;
				if (sending && !released) {
					next.onFailed(msg);
				}
			}
		});
		uploadTask.start();
	}

	/**
	 * Clearing sending first lets the page call send again from within these callbacks.
	 */
	private void uploadFailed(int type, String msg) {
		sending = false;
		callback.onUploadResult(type, UPLOAD_EVENT_FAILED, msg);
		callback.onSendResult(RESULT_UPLOAD_FAILED, msg, entity, null);
	}

	/** Stops the upload under way; the send ends as cancelled. */
	public void cancelUpload() {
		// Only an upload in flight can be cancelled; once submit has sent the request, this does
		// nothing.
		if (uploadTask == null || !sending) {
			return;
		}
		uploadTask.cancel();
		uploadTask = null;
		sending = false;
		callback.onUploadResult(uploadType, UPLOAD_EVENT_CANCELLED, null);
		callback.onSendResult(RESULT_CANCELLED, "已取消上传", entity, null);
	}

	/** The page is gone: uploads stop and no further answer reaches it. */
	public void release() {
		// Afterward send returns at once, and the upload wrapper and the request listeners ignore
		// any late answers.
		released = true;
		sending = false;
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
	}

	/**
	 * Example: ["a", "b"] becomes "a,b"; no pictures gives "".
	 */
	private static String joinUrls(List<String> urls) {
		StringBuilder sb = new StringBuilder();
		for (String url : urls) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(url);
		}
		return sb.toString();
	}

	/**
	 * A missing key reads as "", so the address and form never carry the text "null".
	 */
	private static String param(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Builds the reply or new-post request from the collected addresses and the entity's params,
	 * then hands the response to onSent.
	 */
	private void submit() {
		final Map<String, String> params = entity.params;
		String picUrl = joinUrls(pictureUrls);
		String miei = PrefUtil.get("Member-miei", "");
		String userId = PrefUtil.get("Member-jcnuserid", "");
		StringBuilder url = new StringBuilder(AppConfig.baseUrl);
		Map<String, String> form = new HashMap<String, String>();
		if (isReply(postType)) {
			String content = entity.contentWithoutPics == null ? "" : entity.contentWithoutPics.trim();
			String groupId = param(params, "groupId");
			String rootId = param(params, "rootId");
			String parentId = param(params, "parentId");
			// The sign-in flag defaults to "0" when absent or empty.
			String isSignin = TextUtils.isEmpty(params.get("isSignin")) ? "0" : params.get("isSignin");
			// Same checksum input as the other reply calls: app id, user id (the app id again without
			// one), group, root, parent, sign-in flag, content and picture addresses.
			int vkey = ChecksumUtils.checksum(miei + (TextUtils.isEmpty(userId) ? miei : userId) + groupId + rootId
					+ parentId + isSignin + content + picUrl);
			url.append("/api/replyPost?jcnappid=").append(miei).append("&jcnuserid=").append(userId)
					.append("&rootId=").append(rootId).append("&groupId=").append(groupId)
					.append("&parentId=").append(parentId).append("&isSignin=").append(isSignin)
					.append("&longitude=").append(PrefUtil.get("Location_Longitude", ""))
					.append("&latitude=").append(PrefUtil.get("Location_Latitude", ""))
					.append("&vkey=").append(vkey);
			form.put("content", content);
			form.put("picUrl", picUrl);
		} else {
			// The HTML refers to the pictures by their local paths until they are uploaded.
			String content = entity.content == null ? "" : entity.content;
			// Pairs by index because pictureUrls grew in imagePaths order. Example: every
			// "/sdcard/a.jpg" in the HTML becomes pictureUrls.get(0) when that is the first path.
			for (int i = 0; i < pictureUrls.size() && i < entity.imagePaths.size(); i++) {
				content = content.replace(entity.imagePaths.get(i), pictureUrls.get(i));
			}
			url.append("/api/addPost?jcnappid=").append(miei).append("&jcnuserid=").append(userId)
					.append("&groupId=").append(param(params, "groupId"))
					.append("&longitude=").append(PrefUtil.get("Location_Longitude", ""))
					.append("&latitude=").append(PrefUtil.get("Location_Latitude", ""));
			Gson gson = new Gson();
			form.put("postType", String.valueOf(postType));
			form.put("content", content);
			form.put("text", entity.contentWithoutPics == null ? "" : entity.contentWithoutPics.trim());
			form.put("picUrl", picUrl);
			// Vote options and links are sent as Gson JSON, or "" when absent.
			form.put("voteOptions", entity.voteOptions == null ? "" : gson.toJson(entity.voteOptions));
			form.put("links", entity.purchaseLinks == null ? "" : gson.toJson(entity.purchaseLinks));
			form.put("recordUrl", voiceUrl);
			form.put("recordDuration", entity.recordInfo == null ? "" : String.valueOf(entity.recordInfo.duration));
			form.put("videoUrl", videoUrl);
			form.put("videoThumbUrl", videoThumbUrl);
		}
		// request_from and request_sessionData come from the entity's params, as "" when missing.
		String requestUrl = UrlUtils.buildUrl(url.toString(), param(params, "request_from"),
				param(params, "request_sessionData"));
		HttpRequest.requestWithParams(requestUrl, form, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A page that called release gets no result, not even on error.
				if (released) {
					return;
				}
				// Cleared before the callbacks, so a new send is possible from within them.
				sending = false;
				onSent(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (released) {
					return;
				}
				sending = false;
				callback.onSendResult(RESULT_NET_ERROR, null, entity, null);
			}
		}, callback.getContext());
	}

	/**
	 * An answer without errcode is RESULT_UNKNOWN. Otherwise sentPostId is set from data.id, or 0
	 * without data, even when the server refuses. A nonzero errcode ends as RESULT_REFUSED with
	 * errMessage.
	 */
	private void onSent(JSONObject response) {
		if (response == null || !response.has("errcode")) {
			callback.onSendResult(RESULT_UNKNOWN, null, entity, response);
			return;
		}
		String message = response.optString("errMessage", "");
		JSONObject data = response.optJSONObject("data");
		sentPostId = data != null ? data.optLong("id") : 0;
		if (response.optInt("errcode") != 0) {
			callback.onSendResult(RESULT_REFUSED, message, entity, response);
			return;
		}
		// The entity now carries the uploaded addresses instead of the local paths.
		if (entity.imagePaths != null) {
			for (int i = 0; i < pictureUrls.size() && i < entity.imagePaths.size(); i++) {
				entity.imagePaths.set(i, pictureUrls.get(i));
			}
		}
		// Replies and type 3 do not change the remembered last post type.
		if (!isReply(postType) && postType != 3) {
			PrefUtil.put(KEY_LAST_POST_TYPE, postType);
		}
		// A video post ends here, so onGoldenEgg is not called for it.
		if (entity.videoEntity != null) {
			callback.onSendResult(RESULT_VIDEO_TRANSCODING, message, entity, response);
			return;
		}
		callback.onSendResult(RESULT_SENT, message, entity, response);
		// onGoldenEgg is called after every other successful send, with null when the answer has
		// no goldenEgg object.
		GroupDetailEntity.GoldenEgg egg = null;
		JSONObject eggJson = response.optJSONObject("goldenEgg");
		if (eggJson != null) {
			egg = new Gson().fromJson(eggJson.toString(), GroupDetailEntity.GoldenEgg.class);
		}
		callback.onGoldenEgg(egg);
	}
}
