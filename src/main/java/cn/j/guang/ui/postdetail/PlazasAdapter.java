/*
 * Lists plazas in the shared group row, filled by GroupsAdapter.bindGroup with no section heading.
 * Tapping one opens PlazasGroupsActivity and passes the plaza's id, title and sessionData as
 * extras.
 */
package cn.j.guang.ui.postdetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.ui.activity.PlazasGroupsActivity;

import java.util.List;

/**
 * 广场列表，点一个广场进入它的圈子列表
 */
public class PlazasAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<CircleDetailEntity> plazas;

	public PlazasAdapter(Activity activity, List<CircleDetailEntity> plazas) {
		this.activity = activity;
		this.plazas = plazas;
	}

	@Override
	public int getCount() {
		return plazas.size();
	}

	@Override
	public CircleDetailEntity getItem(int position) {
		return plazas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CircleDetailEntity plaza = getItem(position);
		View view = GroupsAdapter.bindGroup(activity, convertView, parent, plaza, null);
		// The listener is set on each bind so a tapped row opens the plaza now at its position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PlazasGroupsActivity.class);
				intent.putExtra(PlazasGroupsActivity.GROUP_ID_KEY, plaza.id);
				intent.putExtra(PlazasGroupsActivity.GROUP_TITLE_KEY, plaza.title);
				// This extra uses a literal key, unlike the two constants above, so the reading
				// side must use the same text.
				intent.putExtra("sessionData", plaza.sessionData);
				activity.startActivity(intent);
			}
		});
		return view;
	}
}
