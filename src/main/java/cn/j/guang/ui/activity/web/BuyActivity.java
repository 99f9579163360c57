/*
 * Reads the page from the buy link and shows the fixed buy title. When a bid link is also present,
 * an item click from the detail screen is recorded.
 */
package cn.j.guang.ui.activity.web;

import android.content.Intent;
import android.text.TextUtils;

import cn.j.guang.R;
import cn.j.guang.entity.ActionFrom;
import cn.j.guang.manager.EventStats;

/**
 * 购买页：打开商品的购买链接；带出价链接时记录这次点击
 */
public class BuyActivity extends WebViewActivity {

	@Override
	protected void readPage(Intent intent) {
		url = intent.getStringExtra("buy-url");
		title = getString(R.string.buy);
		String bidUrl = intent.getStringExtra("buy-bidUrl");
		if (!TextUtils.isEmpty(bidUrl)) {
			EventStats.recordItemClick(this, bidUrl, intent.getStringExtra("itemId"), ActionFrom.Detail);
		}
	}
}
