package cn.j.guang.ui.post;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import cn.j.guang.entity.sns.postsend.PostLinkItemEntity;
import cn.j.guang.ui.activity.video.VideoEntity;
import cn.j.guang.ui.view.PostEditView;

import java.util.ArrayList;

/**
 * 草稿缓存（内存中，跨编辑页）。
 * <p>
 * The text draft belongs to one editor, keyed by its class and post type: it is saved from the
 * editor's input when the editor unregisters (leaves the foreground) or saves, and put back into
 * an empty input when that editor registers again. The video, link and vote-option drafts are
 * kept separately and are read once by the input panel.
 */
public class PostDraftCache {

	private static PostDraftCache instance;

	private static VideoEntity videoDraft;
	private static ArrayList<PostLinkItemEntity> linkDraft;
	private static ArrayList<String> voteOptionsDraft;
	private static String voteGroupId;
	private static String voteGroupTitle;
	private static int voteGroupType;

	private String draftKey;
	private String draftText;

	public static synchronized PostDraftCache getInstance() {
		if (instance == null) {
			instance = new PostDraftCache();
		}
		return instance;
	}

	private static String keyOf(PostSendCallback callback) {
		return callback.getClass().getName() + ":" + callback.getPostType();
	}

	/** The editor's text input; for the multi-content editor, its first text block. */
	private static EditText inputOf(PostSendCallback callback) {
		InputEditable input = callback.getInputView();
		if (input instanceof PostEditView && ((PostEditView) input).getAdapter() != null) {
			PostEditView editor = (PostEditView) input;
			input = (InputEditable) editor.getAdapter().getView(0, null, editor);
		}
		return input instanceof EditText ? (EditText) input : null;
	}

	/** The editor came to the foreground: its draft, if any, goes back into an empty input. */
	public void register(PostSendCallback callback) {
		EditText input = inputOf(callback);
		if (input == null || draftText == null || !keyOf(callback).equals(draftKey)) {
			return;
		}
		if (TextUtils.isEmpty(input.getText())) {
			input.setText(draftText);
			input.setSelection(input.getText().length());
		}
	}

	/** The editor leaves the foreground: what it holds is kept as its draft. */
	public void unregister(PostSendCallback callback) {
		saveText(callback);
	}

	/** Keeps the editor's text as the draft, then finishes the editor when exit is true. */
	public void save(PostSendCallback callback, boolean exit) {
		saveText(callback);
		if (exit) {
			Context context = callback.getContext();
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}

	/** Drops the editor's draft, e.g. after it was sent. */
	public void clear(PostSendCallback callback) {
		if (keyOf(callback).equals(draftKey)) {
			draftKey = null;
			draftText = null;
		}
		EditText input = inputOf(callback);
		if (input != null) {
			input.setText("");
		}
	}

	private void saveText(PostSendCallback callback) {
		EditText input = inputOf(callback);
		if (input == null) {
			return;
		}
		String key = keyOf(callback);
		String text = input.getText().toString();
		if (!TextUtils.isEmpty(text.trim())) {
			draftKey = key;
			draftText = text;
		} else if (key.equals(draftKey)) {
			draftKey = null;
			draftText = null;
		}
	}

	public static VideoEntity getVideoDraft() {
		return videoDraft;
	}

	public static void setVideoDraft(VideoEntity video) {
		videoDraft = video;
	}

	public static ArrayList<PostLinkItemEntity> getLinkDraft() {
		return linkDraft;
	}

	public static void setLinkDraft(ArrayList<PostLinkItemEntity> links) {
		linkDraft = links;
	}

	/** { options (ArrayList), group id, group title, group type (Integer) } */
	public static Object[] getVoteDraft() {
		return new Object[] { voteOptionsDraft, voteGroupId, voteGroupTitle, voteGroupType };
	}

	public static void setVoteDraft(ArrayList<String> options, String groupId, String groupTitle, int groupType) {
		voteOptionsDraft = options;
		voteGroupId = groupId;
		voteGroupTitle = groupTitle;
		voteGroupType = groupType;
	}
}
