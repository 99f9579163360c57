package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;
import cn.j.guang.ui.activity.mixin.GoTaobaoActivity;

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
		if ("ListProductItem".equals(item.infoClass)) {
			intent.putExtra("detail-intent-session", item.sessionData);
		}
		intent.putExtra("detail-action-from", modeFrom);
		startActivity(intent);

	}

	/** Shows or hides the bottom tab bar, where the screen's layout has one. */
	public void setFooterVisible(boolean visible) {
		View tabs = findViewById(R.id.rap_tab_radiogroup);
		if (tabs != null) {
			((View) tabs.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.removeActivity(this);
	}

}
