/*
 * Fills setting_item rows for the settings screen from MenuDetialEntity items, with the item type
 * choosing which of the value text, arrow and toggle is visible. A toggle row sends only switch
 * taps to the listener and clears the row's own click handler; other rows send row taps. Each
 * part's visibility is set on every bind, so recycled rows carry nothing over.
 */
package cn.j.guang.ui.postdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.menu.MenuDetialEntity;

import com.zcw.togglebutton.ToggleButton;

import java.util.List;

/**
 * The rows of the settings screen: a plain row with an arrow, a row with a switch, or the cache
 * row with its size. A gap follows the last row of each group.
 */
public class SettingAdapter extends BaseAdapter {

	/** Told of taps on a row and on a row's switch. */
	public interface SettingItemListener {
		void onItemClick(MenuDetialEntity item);

		/** The switch keeps its state until the screen sets it. */
		void onToggleClick(MenuDetialEntity item, ToggleButton toggle);
	}

	private final Context context;
	private final List<MenuDetialEntity> items;
	/**
	 * Set at construction and called directly on every tap, so it must not be null.
	 */
	private final SettingItemListener listener;

	public SettingAdapter(Context context, List<MenuDetialEntity> items, SettingItemListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
		}
		final MenuDetialEntity item = items.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.setting_item_title);
		TextView value = (TextView) convertView.findViewById(R.id.setting_item_value);
		View arrow = convertView.findViewById(R.id.setting_item_arrow);
		final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.setting_item_toggle);
		title.setText(item.title);
		// Each of the three known types shows exactly one matching part. An item type that matches
		// none of the constants shows only the title.
		value.setVisibility(item.itemType == MenuDetialEntity.ITEM_TYPE_CACHE ? View.VISIBLE : View.GONE);
		arrow.setVisibility(item.itemType == MenuDetialEntity.ITEM_TYPE_NORMAL ? View.VISIBLE : View.GONE);
		toggle.setVisibility(item.itemType == MenuDetialEntity.ITEM_TYPE_TOGGLE ? View.VISIBLE : View.GONE);
		if (item.itemType == MenuDetialEntity.ITEM_TYPE_CACHE) {
			// Until cacheCaled is true the row shows a calculating text instead of cacheSize. The
			// size appears once the flag is set and the row is bound again.
			value.setText(item.cacheCaled ? item.cacheSize : context.getString(R.string.setting_cache_calculating));
		}
		if (item.itemType == MenuDetialEntity.ITEM_TYPE_TOGGLE) {
			// isToggonOn is an int flag: 1 draws the switch on, and any other value draws it off.
			if (item.isToggonOn == 1) {
				toggle.setToggleOn();
			} else {
				toggle.setToggleOff();
			}
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle view is passed along so the screen can set the switch itself once
					// it knows the result.
					listener.onToggleClick(item, toggle);
				}
			});
			// Cleared because a recycled view may still hold a row listener from a non-toggle
			// item.
			convertView.setOnClickListener(null);
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
		}
		// The gap shows after the last row of a group. It is set both ways so recycled rows do not
		// keep it.
		convertView.findViewById(R.id.setting_item_group_gap).setVisibility(item.isGroupLast ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
