/*
 * Shows circles grouped in sections as one flat list, so position counts across all sections.
 * getItem and getView both walk the sections, subtracting each section's size, and
 * GroupsAdapter.bindGroup draws the row.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.j.guang.entity.sns.group.ChooseCircleEntity;
import cn.j.guang.entity.sns.group.CircleDetailEntity;

import java.util.List;

/**
 * 发帖时选择圈子：按组（如“已关注”）排列的圈子，每组第一行带组名。每一行都是一个圈子。
 */
public class CircleListAdapter extends BaseAdapter {
	private final Context context;
	private final List<ChooseCircleEntity> sections;

	public CircleListAdapter(Context context, List<ChooseCircleEntity> sections) {
		this.context = context;
		this.sections = sections;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ChooseCircleEntity section : sections) {
			count += section.items.size();
		}
		return count;
	}

	@Override
	public CircleDetailEntity getItem(int position) {
		// Example: sections of sizes 2 and 3 map position 3 to index 1 of the second section. A
		// position past the total throws.
		for (ChooseCircleEntity section : sections) {
			if (position < section.items.size()) {
				return section.items.get(position);
			}
			position -= section.items.size();
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title = null;
		int index = position;
		for (ChooseCircleEntity section : sections) {
			if (index < section.items.size()) {
				// Only a section's first row carries its title; a section with no items never
				// shows its title.
				title = index == 0 ? section.title : null;
				break;
			}
			index -= section.items.size();
		}
		return GroupsAdapter.bindGroup(context, convertView, parent, getItem(position), title);
	}
}
