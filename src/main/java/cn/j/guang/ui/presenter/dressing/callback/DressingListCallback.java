package cn.j.guang.ui.presenter.dressing.callback;

import com.android.volley.VolleyError;

import cn.j.guang.entity.dressing.ShiyiListEntity;

/**
 * 试衣主题列表与解锁的结果
 */
public interface DressingListCallback {

	void onDataLoaded(ShiyiListEntity entity, int offSet);

	void onLoadError(VolleyError error, int offSet);

	/** The unlocked item as a one-item list, or null when the server refused. */
	void onUnlockResult(ShiyiListEntity entity);

	/** The unlock request failed. */
	void onRequestError(VolleyError error);
}
