/*
 * Lists switch settings as title-and-toggle rows inflated from noti_setting_item. The toggle is
 * drawn from the item's status, where 1 is on and any other value is off. A tap only tells the
 * NotiSettingItemListener, and the adapter never changes status itself. The caller updates the
 * item in the list returned by getItems and calls notifyDataSetChanged to show the new state.
 */
package cn.j.guang.ui.postdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.menu.NotiSetting;

import com.zcw.togglebutton.ToggleButton;

import java.util.List;

/**
 * Function toggles (notification settings) or a plugin's options: a title and a switch each. The
 * switch shows the item's status; a tap goes to the listener, which flips the item once saved.
 */
public class NotiSettingAdapter extends BaseAdapter {

	public interface NotiSettingItemListener {
		void onItemToggle(NotiSetting.FuncSetting item);
	}

	private final Context context;
	private final List<NotiSetting.FuncSetting> items;
	/**
	 * Read at tap time, so a listener set after the rows are bound still gets taps. While it is
	 * null, taps are dropped.
	 */
	private NotiSettingItemListener itemListener;

	public NotiSettingAdapter(Context context, List<NotiSetting.FuncSetting> items) {
		this.context = context;
		this.items = items;
	}

	public void setItemListener(NotiSettingItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/** The adapter's own list: changes show after notifyDataSetChanged. */
	public List<NotiSetting.FuncSetting> getItems() {
		return items;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.noti_setting_item, parent, false);
		}
		final NotiSetting.FuncSetting item = items.get(position);
		((TextView) convertView.findViewById(R.id.noti_setting_item_title)).setText(item.title);
		ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.noti_setting_item_toggle);
		// The state is set both ways on every bind, since a recycled row's toggle still shows the
		// previous item's state.
		if (item.status == 1) {
			toggle.setToggleOn();
		} else {
			toggle.setToggleOff();
		}
		// A new listener on each bind ties this toggle to the item now at this position.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemToggle(item);
				}
			}
		});
		return convertView;
	}
}
