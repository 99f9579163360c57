/*
 * Lists groups with icon, title and description through the static bindGroup, which PlazasAdapter
 * also uses to fill the same item_group row. bindGroup can show a section heading at the top of
 * the row. getView here always passes a null section, so the heading stays hidden.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 圈子列表：图标、名称、简介
 */
public class GroupsAdapter extends BaseAdapter {
	private final Context context;
	private final List<CircleDetailEntity> groups;

	public GroupsAdapter(Context context, List<CircleDetailEntity> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public CircleDetailEntity getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow a group when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindGroup(context, convertView, parent, getItem(position), null);
	}

	/** 一行圈子（layout item_group）；section 非空时在行首显示分组标题 */
	static View bindGroup(Context context, View convertView, ViewGroup parent, CircleDetailEntity group,
			String section) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
		// Visibility and text are set on every bind because a recycled row may still show the
		// previous group's heading.
		TextView sectionView = (TextView) view.findViewById(R.id.item_group_section);
		sectionView.setVisibility(section == null ? View.GONE : View.VISIBLE);
		sectionView.setText(section);
		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.item_group_icon);
		// An icon counts only when groupIcon is non-null and its url is non-empty. Otherwise the
		// view is hidden and no load starts, so a reused row shows no stale picture.
		boolean hasIcon = group.groupIcon != null && !TextUtils.isEmpty(group.groupIcon.url);
		icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
		if (hasIcon) {
			ImageLoader.load(icon, group.groupIcon.url);
		}
		((TextView) view.findViewById(R.id.item_group_title)).setText(group.title);
		((TextView) view.findViewById(R.id.item_group_desc)).setText(group.description);
		return view;
	}
}
