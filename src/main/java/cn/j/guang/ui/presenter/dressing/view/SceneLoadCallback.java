package cn.j.guang.ui.presenter.dressing.view;

import com.android.volley.VolleyError;

import cn.j.guang.entity.dressing.TakephotoEntity;

/**
 * 试衣场景的加载结果
 */
public interface SceneLoadCallback {

	/** The try-on entity with its model and scenes, or null. */
	void onEntityLoaded(TakephotoEntity result);

	void onRequestError(VolleyError error);
}
