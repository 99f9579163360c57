/*
 * Builds the menu grid's cells in code, one per MenuDetialEntity, and opens a cell's target when
 * it is tapped. getView returns a fresh ad view for ad entries. Other entries reuse a LinearLayout
 * cell whose tag holds its picture view and whose second child is the title text. open chooses the
 * target: a non-empty url becomes a view intent, otherwise a non-null miscConf opens the
 * face-change screen, otherwise the tap does nothing.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import cn.image.guang.utils.ImageLoader;
import cn.j.guang.DailyNew;
import cn.j.guang.entity.menu.MenuDetialEntity;
import cn.j.guang.ui.activity.cosplay.DressingChangeFaceActivity;
import cn.j.guang.ui.view.NativeAdView;

/**
 * 试衣菜单格子：图片与标题。点格子打开它的链接（url，guang:// 由 SchemeActivity 接），没有链接而带
 * 换脸配置（miscConf）的格子打开两张照片换脸。广告格子显示 NativeAdView。
 */
public class MenuAdapter extends BaseAdapter {
	private final Context context;
	private final List<MenuDetialEntity> items;
	private final boolean showTitleOnly;

	/** showTitleOnly: rows of titles without pictures. */
	public MenuAdapter(Context context, List<MenuDetialEntity> items, boolean showTitleOnly) {
		this.context = context;
		this.items = items;
		this.showTitleOnly = showTitleOnly;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuDetialEntity entity = items.get(position);
		// Ad entries get a new NativeAdView every time instead of a recycled view.
		if (entity.isExistAd()) {
			NativeAdView adView = new NativeAdView(context);
			adView.bindAd(entity.getNativeAd(), 2);
			return adView;
		}
		LinearLayout cell;
		// A recycled view is reused only if it is a LinearLayout with a tag, as the cells built
		// below are. Anything else gets a new cell.
		if (convertView instanceof LinearLayout && convertView.getTag() != null) {
			cell = (LinearLayout) convertView;
		} else {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			SimpleDraweeView image = new SimpleDraweeView(context);
			// The picture is square at a third of the screen width, e.g. 360 px on a screen 1080
			// px wide.
			int size = DailyNew.displayMetrics.widthPixels / 3;
			cell.addView(image, new LinearLayout.LayoutParams(size, size));
			cell.addView(new TextView(context));
			cell.setTag(image);
		}
		SimpleDraweeView image = (SimpleDraweeView) cell.getTag();
		// In title-only mode the picture is hidden and no image is loaded.
		image.setVisibility(showTitleOnly ? View.GONE : View.VISIBLE);
		if (!showTitleOnly) {
			ImageLoader.load(image, entity.imgUrl);
		}
		((TextView) cell.getChildAt(1)).setText(entity.title);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(entity);
			}
		});
		return cell;
	}

	void open(MenuDetialEntity entity) {
		Intent intent;
		// The url wins over miscConf when both are set.
		if (!TextUtils.isEmpty(entity.url)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.url));
		} else if (entity.miscConf != null) {
			intent = new Intent(context, DressingChangeFaceActivity.class);
			intent.putExtra("bean", entity);
		} else {
			return;
		}
		context.startActivity(intent);
	}
}
