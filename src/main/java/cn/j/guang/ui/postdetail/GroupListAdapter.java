/*
 * Lists the user's groups as rows built in code, each with a 36 dp image and a title read from the
 * map keys "picUrl" and "title". Tapping a row passes the map's "id" to the activity's
 * transferToMyGroup. String.valueOf turns the id of any stored type into a string, and a missing
 * id becomes "null".
 */
package cn.j.guang.ui.postdetail;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子页“转入我的圈子”列表：每行一个圈子（picUrl、title、id），点击即把帖子转入该圈子
 */
public class GroupListAdapter extends BaseAdapter {

	private final GroupDetailActivity activity;
	private final List<HashMap<String, Object>> groups;

	public GroupListAdapter(GroupDetailActivity activity, List<HashMap<String, Object>> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row must be one built here, with the image at child 0 and the title at child
		// 1.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			row.setGravity(Gravity.CENTER_VERTICAL);
			int pad = DensityUtils.dpToPx(10.0F);
			row.setPadding(pad, pad, pad, pad);
			int size = DensityUtils.dpToPx(36.0F);
			row.addView(new SimpleDraweeView(activity), new LinearLayout.LayoutParams(size, size));
			TextView title = new TextView(activity);
			// Only left padding is set, reusing the row's 10 dp to separate the title from the
			// image.
			title.setPadding(pad, 0, 0, 0);
			row.addView(title);
		}
		final HashMap<String, Object> group = groups.get(position);
		// picUrl and title are cast to String, so a map value of any other type throws
		// ClassCastException.
		ImageLoader.load((SimpleDraweeView) row.getChildAt(0), (String) group.get("picUrl"));
		((TextView) row.getChildAt(1)).setText((String) group.get("title"));
		// The listener is set on every bind so it always carries the map at the current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.transferToMyGroup(String.valueOf(group.get("id")));
			}
		});
		return row;
	}
}
