/*
 * Shows tag rows: each entry of data is one group of UserTag, drawn as one
 * TagOptionsRelativeLayout. getView reuses a recycled row only when it is of that type. It gives
 * any tag without view attributes the default grey text and normal/selected backgrounds. It then
 * hands the group to the row, routes the row's index-based clicks back to the matching tag through
 * itemListener, and ends with updateTags.
 */
package cn.j.guang.ui.postdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.UserTag;
import cn.j.guang.library.util.DialogHelper;
import cn.j.guang.ui.view.TagOptionsRelativeLayout;

import java.util.List;

/**
 * One row of tag buttons (TagOptionsRelativeLayout, up to five) for each group of tags.
 */
public class TagOptionsAdapter extends BaseAdapter {

	public interface TagAdapterListener {
		void onTagClick(UserTag tag);
	}

	private final Context context;
	/**
	 * The outer list holds the rows and each inner list holds one row's tags; getCount and getView
	 * read it directly, so a null list makes them throw.
	 */
	private List<List<UserTag>> data;
	private TagAdapterListener itemListener;

	public TagOptionsAdapter(Context context, List<List<UserTag>> data) {
		this.context = context;
		this.data = data;
	}

	public void setItemListener(TagAdapterListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Replaces the rows without calling notifyDataSetChanged, so the list only redraws once the
	 * caller asks it to.
	 */
	public void setData(List<List<UserTag>> data) {
		this.data = data;
	}

	public List<List<UserTag>> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagOptionsRelativeLayout row = convertView instanceof TagOptionsRelativeLayout
				? (TagOptionsRelativeLayout) convertView : new TagOptionsRelativeLayout(context);
		// Final so the click listener below can capture this row's group.
		final List<UserTag> tags = data.get(position);
		for (UserTag tag : tags) {
			// The defaults are written onto the UserTag itself, so a tag gets them once and keeps
			// them on later binds, while tags that already carry attributes are left as they are.
			if (tag.getTagViewAttr() == null) {
				// The text colour is stored as a colour value: the row sets it as it is.
				tag.setTagViewAttr(new UserTag.TagViewAttr(DialogHelper.getColor(context, R.color.grey_txt),
						R.drawable.tag_option_normal, R.drawable.tag_option_selected));
			}
		}
		row.setUserTags(tags);
		row.setOnItemClickListener(new TagOptionsRelativeLayout.OnTagClickListener() {
			@Override
			public void onTagClick(int index) {
				if (itemListener != null) {
					// index is a position within this row's group, so tags.get(index) finds the
					// clicked tag; with no listener set, clicks are dropped.
					itemListener.onTagClick(tags.get(index));
				}
			}
		});
		// Runs last, once the row holds both the tags and the listener.
		row.updateTags();
		return row;
	}
}
