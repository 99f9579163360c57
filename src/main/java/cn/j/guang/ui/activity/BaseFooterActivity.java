/*
 * Base for screens with a bottom tab bar that open item details and toggle favorites.
 * toggleFavorite updates the icon, the text and a toast at once, then sends a fav_modify request.
 * FavResponseListener applies the change to the local collection store only when the reply carries
 * no error code, and FavErrorListener shows a network error. Each instance registers itself with
 * addActivity on create and unregisters on destroy.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.j.guang.AppConfig;
import cn.j.guang.R;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.entity.menu.CollectionMixEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.library.util.PrefUtil;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;
import cn.image.guang.utils.UrlUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;

import org.json.JSONObject;

public abstract class BaseFooterActivity extends BaseActivity {
	/**
	 * 处理点击，进入详情立即购买页面
	 * 
	 * @param item
	 *            条目实体
	 * @param modeFrom
	 *            来源
	 */
	public void goToDetail(HomeListItemEntity item, String modeFrom) {
		Intent intent = new Intent(this, GoTaobaoActivity.class);
		intent.putExtra("detail-intent", item.detailId);
		// Only list product items pass their session data on to the detail screen.
		if ("ListProductItem".equals(item.infoClass)) {
			intent.putExtra("detail-intent-session", item.sessionData);
		}
		intent.putExtra("detail-action-from", modeFrom);
		startActivity(intent);

	}

	/** Shows or hides the bottom tab bar, where the screen's layout has one. */
	public void setFooterVisible(boolean visible) {
		View tabs = findViewById(R.id.rap_tab_radiogroup);
		// The tab group's parent is toggled, so the whole bar hides, not just the buttons. Layouts
		// without the group are left alone.
		if (tabs != null) {
			((View) tabs.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	// 收藏、喜欢的跳转
	protected void toggleFavorite(HomeListItemEntity itemEntity, boolean fav, ImageView logo, TextView text,
			ActionFrom actionFrom) {
		// Only the type and item ids, plus a date for adds, go into the local record. The price,
		// user id and action source go only into the request URL.
		CollectionMixEntity entity = new CollectionMixEntity();
		entity.typeId = itemEntity.typeId;
		entity.itemId = itemEntity.itemId;
		String toastMsg = getString(R.string.toast_fav_success);
		// Only an add records a timestamp; a removal sends no date.
		if (!fav) {
			toastMsg = getString(R.string.toast_fav_fail);
		} else {
			entity.date = new Date().getTime();
		}
		// The toast and icon change before the request is sent, so the UI shows the new state even
		// if the request later fails.
		Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
		if (!fav) {
			logo.setSelected(false);
			text.setText(getString(R.string.add_to_fav));
		} else {
			logo.setSelected(true);
			text.setText(getString(R.string.remove_from_fav));
		}
		// 调用接口 进行喜欢/或取消 或 加入收藏
		HttpRequest.request(UrlUtils.buildUrl(String.format("%s/?method=fav_modify&typeId=%s&itemId=%s&action=%s&price=%s&uid=%s&actionFrom=%s",
				AppConfig.API_HOST, itemEntity.typeId, itemEntity.itemId, fav ? "add" : "del", itemEntity.price,
				PrefUtil.get("Member-miei", ""), actionFrom.toString()), "", ""), null, new FavResponseListener(
				this, entity, fav), new FavErrorListener(this), this);
	}

	/**
	 * 收藏/取消收藏的答复：服务端拒绝时提示它给的原因，成功时在本地记下或删掉这条收藏
	 */
	protected static class FavResponseListener implements Response.Listener<JSONObject> {
		private final BaseFooterActivity activity;
		private final CollectionMixEntity entity;
		private final boolean fav;

		/**
		 * Holds the entity built in toggleFavorite and the requested direction, so the reply
		 * updates the same item in the same way.
		 */
		public FavResponseListener(BaseFooterActivity activity, CollectionMixEntity entity, boolean fav) {
			this.activity = activity;
			this.entity = entity;
			this.fav = fav;
		}

		@Override
		public void onResponse(JSONObject response) {
			// A missing errcode counts as 0, so only a non-zero code is treated as an error. A
			// null response also falls through to the local save or delete.
			if (response != null && response.optInt("errcode", 0) != 0) {
				Toast.makeText(activity.getApplicationContext(), response.optString("errMessage"), Toast.LENGTH_SHORT).show();
			} else if (fav) {
				CollectionMixDao.getDao().saveCollection(entity);
			} else {
				CollectionMixDao.getDao().deleteCollection(entity);
			}
		}
	}

	/**
	 * 收藏请求没有送达
	 */
	protected static class FavErrorListener implements Response.ErrorListener {
		private final BaseFooterActivity activity;

		public FavErrorListener(BaseFooterActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.showNetError();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with removeActivity in onDestroy, so each instance stays registered only while it
		// is alive.
		this.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.removeActivity(this);
	}

}
