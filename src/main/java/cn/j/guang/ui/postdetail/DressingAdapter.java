/*
 * Grid cells for try-on items and product items, each with an image, a title and optional
 * recommendation text, plus favorite and share actions for products. getView builds the cell in
 * code and sizes the image from the column setting and the item's picture size. Favorite and share
 * taps go to ItemActionCallback, which gets the favorite views so it can update them.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import cn.image.guang.utils.ImageLoader;
import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.db.dao.CollectionMixDao;
import cn.j.guang.entity.BaseEntity;
import cn.j.guang.entity.dressing.ShiyiListItemEntity;
import cn.j.guang.entity.sns.stream.HomeListItemEntity;

/**
 * 试衣主题列表与商品列表共用的格子：图片与标题，setShowComment(true) 时下面有推荐文案；
 * 商品（HomeListItemEntity）下面有收藏与分享，交给 ItemActionCallback。试衣项（ShiyiListItemEntity）锁定时标题前加“🔒”。
 * 同一个 adapter 给列表和两列列表用，setShowColumn 决定图片宽度（1 一列，0 两列）。
 */
public class DressingAdapter extends BaseAdapter {

	public interface ItemActionCallback {
		void onFavoriteClick(HomeListItemEntity item, ImageView logo, TextView text);

		void onShareClick(HomeListItemEntity item);
	}

	private final Context context;
	/**
	 * Null when built with the lockable constructor; products then hide their action row, so the
	 * listeners below can never run without a callback.
	 */
	private ItemActionCallback callback;
	private List<? extends BaseEntity> items = new ArrayList<BaseEntity>();
	/**
	 * 1 gives full-width cells; any other value gives half-width cells.
	 */
	private int showColumn = 0;
	private boolean showComment = true;

	public DressingAdapter(Context context, ItemActionCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/** A list of try-on items; the flag is whether the items can be locked (shown as such). */
	public DressingAdapter(Context context, boolean lockable) {
		this.context = context;
		// Lockable lists start without the recommendation text; setShowComment can turn it back
		// on.
		this.showComment = !lockable;
	}

	public void setItems(List<? extends BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/** 1 one item a row, 0 two a row. */
	public void setShowColumn(int showColumn) {
		this.showColumn = showColumn;
		notifyDataSetChanged();
	}

	/** The dress-up list's column count (1 or 2), as DressingThemeActivity reads it from its link. */
	public void setColumnCount(int columnCount) {
		// Example: 1 keeps one column; 2, 3 or 0 all give two columns.
		setShowColumn(columnCount == 1 ? 1 : 0);
	}

	/** Whether the items show their recommendation text under the title. */
	public void setShowComment(boolean showComment) {
		this.showComment = showComment;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Built once per recycled view; the Holder in the tag lets later binds reach the child
			// views without searching.
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			holder = new Holder();
			holder.image = new SimpleDraweeView(context);
			layout.addView(holder.image);
			holder.title = new TextView(context);
			layout.addView(holder.title);
			holder.comment = new TextView(context);
			layout.addView(holder.comment);
			LinearLayout actions = new LinearLayout(context);
			holder.favLogo = new ImageView(context);
			holder.favLogo.setImageResource(R.drawable.ltj_tzxq_xihuan);
			actions.addView(holder.favLogo);
			holder.favText = new TextView(context);
			holder.favText.setText(R.string.add_to_fav);
			actions.addView(holder.favText);
			holder.share = new TextView(context);
			holder.share.setText("分享");
			actions.addView(holder.share);
			holder.actions = actions;
			layout.addView(actions);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BaseEntity entity = items.get(position);
		// Example: on a 1080-pixel-wide screen with two columns, each image is 540 pixels wide.
		int width = DailyNew.displayMetrics.widthPixels / (showColumn == 1 ? 1 : 2);
		String imgUrl;
		String title;
		String comment;
		int imgWidth;
		int imgHeight;
		if (entity instanceof ShiyiListItemEntity) {
			ShiyiListItemEntity item = (ShiyiListItemEntity) entity;
			imgUrl = item.imgUrl;
			// A locked item (lock == 1) gets the lock prefix; a null share title shows as just the
			// prefix or nothing.
			title = (item.lock == 1 ? "🔒 " : "") + (item.shareTitle == null ? "" : item.shareTitle);
			comment = item.otherCopywriter;
			imgWidth = item.imgWidth;
			imgHeight = item.imgHeight;
			holder.actions.setVisibility(View.GONE);
		} else {
			// Every item that is not a try-on item is cast to HomeListItemEntity.
			final HomeListItemEntity item = (HomeListItemEntity) entity;
			// Falls back to the item's url when it has no imgUrl.
			imgUrl = item.imgUrl != null ? item.imgUrl : item.url;
			title = item.title;
			comment = item.otherCopywriter;
			imgWidth = item.picWidth;
			imgHeight = item.picHeight;
			holder.actions.setVisibility(callback != null ? View.VISIBLE : View.GONE);
			// Shows whether the product is kept, as the product page does (CollectionMixDao).
			boolean kept = !CollectionMixDao.getDao().queryCollection(item.typeId, item.itemId).isEmpty();
			holder.favLogo.setSelected(kept);
			holder.favText.setText(kept ? R.string.remove_from_fav : R.string.add_to_fav);
			final ImageView logo = holder.favLogo;
			final TextView text = holder.favText;
			// Listeners are set again on each bind, so a recycled cell acts on its current
			// product.
			View.OnClickListener fav = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onFavoriteClick(item, logo, text);
				}
			};
			holder.favLogo.setOnClickListener(fav);
			holder.favText.setOnClickListener(fav);
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onShareClick(item);
				}
			});
		}
		// Keeps the picture's aspect ratio: width 540 with a 600x800 picture gives 540*800/600 =
		// 720. A picture with no size gets a square.
		int height = imgWidth > 0 && imgHeight > 0 ? width * imgHeight / imgWidth : width;
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		ImageLoader.load(holder.image, imgUrl);
		holder.title.setText(title);
		holder.comment.setText(comment);
		// The text shows only when comments are on and this item has some.
		holder.comment.setVisibility(showComment && !TextUtils.isEmpty(comment) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class Holder {
		SimpleDraweeView image;
		TextView title;
		TextView comment;
		View actions;
		ImageView favLogo;
		TextView favText;
		TextView share;
	}
}
