/*
 * Shows a card of up to three recommended entries, each either a user or a group, inside a stream
 * list. The constructor inflates one layout and builds an ItemHolder for every RelativeLayout row
 * in it. setProperties then binds a list of StreamFavoriteItem to those rows, toggles the divider
 * lines and sets the title. Clicks on a row, on its follow button or on the change text are all
 * forwarded to the one ClickItemListener given to setClickItemListener, and none are forwarded
 * while it is null. itemType, taken from the first item in setProperties, is what the change click
 * reports.
 */
package cn.j.guang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.DialogHelper;
import cn.image.guang.utils.CollectionUtils;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.StatisticsUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流中推荐小组
 */
public class RecommendGroupView extends FrameLayout {

	/**
	 * Inflated root. initViews casts it to LinearLayout, so the layout's root must be one.
	 */
	private View containerLayout;
	/**
	 * One holder per RelativeLayout child of the root, in child order; setProperties fills at most
	 * the first three.
	 */
	private List<ItemHolder> itemHolders;

	private View firstLine, secondLine;
	private TextView titleView;
	/**
	 * Reported through onMoreClicked. It starts at 1, is reset to 1 by every setProperties call,
	 * then replaced by the first item's subTypeId when the list is non-empty.
	 */
	int itemType;
	private TextView changeTextView;

	public RecommendGroupView(Context context) {
		this(context, null);
	}

	public RecommendGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecommendGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemHolders = new ArrayList<>();
		itemType = 1;
		initViews();
	}

	private OnClickListener changeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (clickItemListener != null) {
				clickItemListener.onMoreClicked(itemType);
			}
		}
	};

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, so lp below supplies its layout params: full width, wrapped
		// height and a top margin.
		containerLayout = inflater.inflate(R.layout.recommend_group_item, null);
		firstLine = containerLayout.findViewById(R.id.recommend_group_line1);
		secondLine = containerLayout.findViewById(R.id.recommend_group_line2);
		titleView = (TextView) containerLayout.findViewById(R.id.recommend_group_title);
		changeTextView = (TextView) containerLayout.findViewById(R.id.recommend_group_change_txtview);
		changeTextView.setOnClickListener(changeClickListener);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelSize(R.dimen.common_inner_margin);
		lp.setMargins(0, margin, 0, 0);
		this.addView(containerLayout, lp);

		int childCount = ((LinearLayout) containerLayout).getChildCount();
		ItemHolder holder;
		View child;
		for (int i = 0; i < childCount; ++i) {
			child = ((LinearLayout) containerLayout).getChildAt(i);
			// Only RelativeLayout children are rows; other children, such as the divider lines,
			// are skipped.
			if (child instanceof RelativeLayout) {
				holder = new ItemHolder();
				holder.itemLayout = (RelativeLayout) child;
				holder.itemLayout.setVisibility(View.VISIBLE);
				holder.groupIcon = (SimpleDraweeView) holder.itemLayout.findViewById(R.id.recommend_group_icon);
				holder.userLevelIcon = (SimpleDraweeView) holder.itemLayout.findViewById(R.id.recommend_user_level);
				holder.userIcon = (SimpleDraweeView) holder.itemLayout.findViewById(R.id.recommend_user_icon);
				holder.nameView = (TextView) holder.itemLayout.findViewById(R.id.recommend_group_name);
				holder.descView = (TextView) holder.itemLayout.findViewById(R.id.recommend_group_desc);
				holder.attentionButton = (LinearLayout) holder.itemLayout.findViewById(R.id.recommend_group_attention_button);
				holder.followIcon = (ImageView) holder.itemLayout.findViewById(R.id.recommend_group_follow_iamgeview);
				holder.followText = (TextView) holder.itemLayout.findViewById(R.id.recommend_group_follow_txt);
				itemHolders.add(holder);
			}
		}
	}

	/**
	 * Switches the button between its two looks. A followed item hides the icon, takes the grey
	 * style and disables the button so it cannot be tapped again. Otherwise the icon shows and the
	 * button is enabled on the red background. A null button is ignored.
	 */
	private void updateFollowState(ViewGroup buttonView, boolean followed) {
		if (buttonView == null) {
			return;
		}
		buttonView.setVisibility(View.VISIBLE);
		ImageView followIconView = (ImageView) buttonView.findViewById(R.id.recommend_group_follow_iamgeview);
		TextView textView = (TextView) buttonView.findViewById(R.id.recommend_group_follow_txt);
		if (followed) {
			followIconView.setVisibility(View.GONE);
			textView.setText(R.string.stream_recommend_follow);
			textView.setTextColor(DialogHelper.getColor(getContext(), R.color.text_item_bottom_bar));
			buttonView.setBackgroundResource(R.drawable.ltj_tzxq_yiguanzhu_bg);
			buttonView.setClickable(false);
			buttonView.setEnabled(false);
		} else {
			followIconView.setVisibility(View.VISIBLE);
			textView.setText(R.string.myinfocenter_followlist);
			textView.setTextColor(DialogHelper.getColor(getContext(), R.color.actionbar_segment_txt));
			buttonView.setClickable(true);
			buttonView.setEnabled(true);
			buttonView.setBackgroundResource(R.drawable.ltj_grzx_fenxiang_bg_red);
		}
	}

	ClickItemListener clickItemListener;

	public void setClickItemListener(ClickItemListener listener) {
		clickItemListener = listener;
	}

	public void setProperties(List<StreamFavoriteItem> items) {
		int size = 0;
		if (!CollectionUtils.isEmpty(items)) {
			// Items beyond the third are dropped, e.g. five items bind as three. A null or empty
			// list leaves size at 0.
			if (items.size() > 3) {
				items = items.subList(0, 3);
			}
			size = items.size();
		}
		List<ItemHolder> usedHolders = this.itemHolders;
		if (itemHolders.size() > 3) {
			usedHolders = this.itemHolders.subList(0, 3);
		}
		// Every used row is hidden first, so rows the binding loop does not reach stay hidden when
		// the list shrinks.
		for (ItemHolder holder : usedHolders) {
			holder.itemLayout.setVisibility(View.GONE);
		}

		// Bottom padding is cleared here and added back only when at least one item is shown.
		containerLayout.setPadding(0, 0, 0, 0);

		// Dividers follow the count: 0 or 1 item shows none, 2 shows the first, 3 shows both.
		if (size <= 1) {
			firstLine.setVisibility(View.GONE);
			secondLine.setVisibility(View.GONE);
		} else if (size <= 2) {
			firstLine.setVisibility(View.VISIBLE);
			secondLine.setVisibility(View.GONE);
		} else if (size <= 3) {
			firstLine.setVisibility(View.VISIBLE);
			secondLine.setVisibility(View.VISIBLE);
		}

		ItemHolder holder;
		StreamFavoriteItem item;
		for (int i = 0; i < size; ++i) {
			// Rows and items pair by index, so the layout must hold at least size rows.
			holder = usedHolders.get(i);
			item = items.get(i);
			// subTypeId is unboxed here, so it must not be null.
			switch (item.subTypeId) {
				// 2 表示推荐用户，其余为推荐小组
				case 2:
					holder.userIcon.setVisibility(VISIBLE);
					holder.userLevelIcon.setVisibility(VISIBLE);
					holder.groupIcon.setVisibility(GONE);

					ImageLoader.load(holder.userIcon, item.img == null ? null : item.img.url);
					ImageLoader.load(holder.userLevelIcon, item.identityUrl);

					// An analytics event is sent for each bound item on every call, so rebinding
					// the same list counts again.
					StatisticsUtils.onEvent(getContext(), "stream_recommend_list", "user");
					break;

				default:
					holder.userIcon.setVisibility(GONE);
					holder.userLevelIcon.setVisibility(GONE);
					holder.groupIcon.setVisibility(VISIBLE);

					ImageLoader.load(holder.groupIcon, item.img == null ? null : item.img.url);

					StatisticsUtils.onEvent(getContext(), "stream_recommend_list", "group");
					break;
			}

			updateFollowState(holder.attentionButton, item.attentioned);

			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.nameView.setText(item.title);
			holder.descView.setText(item.reason);
			// Fresh listeners are made on each bind so they capture this call's index and item,
			// not those of an earlier call.
			holder.attentionButton.setOnClickListener(new FollowClickListener(i, item));
			holder.itemLayout.setOnClickListener(new ItemClickListener(item));
		}
		// The title defaults to the group text and switches to the user text only when the first
		// item is a user; later items do not change it. For example, [user, group] gets the user
		// title and itemType 2.
		itemType = 1;
		String title = DialogHelper.getString(getContext(), R.string.stream_recommend_group);
		if (size > 0) {
			item = items.get(0);
			if (item.subTypeId.intValue() == 2) {
				title = DialogHelper.getString(getContext(), R.string.stream_recommend_user);
			}
			itemType = item.subTypeId;
			containerLayout.setPadding(0, 0, 0, DensityUtils.dpToPx(5.0F));
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * View cache for one row, filled once in initViews.
	 */
	public static class ItemHolder {
		RelativeLayout itemLayout;
		SimpleDraweeView userLevelIcon;
		SimpleDraweeView userIcon;
		SimpleDraweeView groupIcon;
		TextView nameView;
		TextView descView;
		LinearLayout attentionButton;
		ImageView followIcon;
		TextView followText;
	}

	public interface ClickItemListener {
		void onFollowClicked(View v, int position, StreamFavoriteItem item);

		void onItemClickedSimple(View v, StreamFavoriteItem item);

		void onMoreClicked(int type);
	}

	/**
	 * Carries the row index and item from the bind that created it and hands them back through
	 * onFollowClicked.
	 */
	private class FollowClickListener implements View.OnClickListener {
		private StreamFavoriteItem item;
		private int position;

		public FollowClickListener(int position, StreamFavoriteItem item) {
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (clickItemListener != null) {
				clickItemListener.onFollowClicked(v, position, item);
			}
		}
	}

	private class ItemClickListener implements View.OnClickListener {
		private StreamFavoriteItem item;

		public ItemClickListener(StreamFavoriteItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (clickItemListener != null) {
				clickItemListener.onItemClickedSimple(v, item);
			}
		}
	}
}
