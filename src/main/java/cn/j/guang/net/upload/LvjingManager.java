/*
 * Starts single-image uploads and keeps the post editor's pre-uploads keyed by local path.
 * preUpload starts a task only for a path it does not already hold. A failed upload drops its
 * path, so a later preUpload tries it again. removeImage drops a path and cancels its task.
 */
package cn.j.guang.net.upload;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.net.upload.task.UploadTask;

/**
 * 图片上传。发帖页选好图片后先行上传（preUpload），删掉的图片取消上传（removeImage）。
 */
public class LvjingManager {
	/** 发帖图片的上传类型 */
	private static final int TYPE_POST = 1;

	private static LvjingManager instance;

	/** 预上传中的图片：本地路径 → 任务 */
	private final Map<String, UploadTask> preUploads = new HashMap<String, UploadTask>();

	public interface lvJingCallback {
		void onSuccess(String url);

		void onFailed(String msg);
	}

	public static synchronized LvjingManager getInstance() {
		if (instance == null) {
			instance = new LvjingManager();
		}
		return instance;
	}

	public void upload(int type, String filePath, lvJingCallback callback) {
		new UploadTask(type, filePath, callback).start();
	}

	/** 上传列表里还没开始上传的图片 */
	public void preUpload(Context context, List<LvjingImageEntity> images) {
		if (images == null) {
			return;
		}
		for (LvjingImageEntity image : images) {
			final String path = image.getPreferedPath();
			if (path == null || preUploads.containsKey(path)) {
				continue;
			}
			UploadTask task = new UploadTask(TYPE_POST, path, new lvJingCallback() {
				@Override
				public void onSuccess(String url) {
				}

				@Override
				public void onFailed(String msg) {
					// 失败的可在下次 preUpload 时重传
					preUploads.remove(path);
				}
			});
			// The task goes into the map before start because start reports a missing file through
			// onFailed at once. That removal must find the entry, or the path would stay held and
			// never be retried.
			preUploads.put(path, task);
			task.start();
		}
	}

	/** 取消一张已删除图片的预上传 */
	public void removeImage(Context context, LvjingImageEntity image) {
		UploadTask task = preUploads.remove(image.getPreferedPath());
		if (task != null) {
			task.cancel();
		}
	}
}
