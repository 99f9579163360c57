package cn.j.guang.ui.presenter.dressing.view;

import cn.j.guang.entity.sns.message.HuodongResultEntity;

/**
 * 活动作品上传的进度与结果
 */
public interface ChangeFaceView {

	/** 0..1 of the bytes sent. */
	void updateProgress(float progress);

	/** The campaign's answer, or null when it could not be read. */
	void onUploadSuccess(HuodongResultEntity entity);

	void onUploadFailure(String result);
}
