/*
 * Flattens a list of SearchResult sections into one row list for a pinned-header list view.
 * setResults picks each section's rows by its type: groups, users, or otherwise posts. For each
 * section it writes a title string, then the rows, then, when more is set, a trailing section
 * object. isSectionHeader, getItemViewType and getView tell the row kinds apart by the class of
 * the stored object. The adapter does not notify the list itself, so callers call
 * notifyDataSetChanged after setResults or clearResults.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.search.SearchPost;
import cn.j.guang.entity.search.SearchResult;
import cn.j.guang.entity.sns.group.CircleDetailEntity;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.ui.view.pinnedlistview.PinnedHeaderListView;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：每组一行标题（getItem 为标题字符串），其后是该组的帖子（SearchPost）、
 * 圈子（CircleDetailEntity）或用户（ItemGroupDetailEntity.User）；more 时满 3 条的组末尾一行“更多”（getItem 为该组 SearchResult）。
 */
public class SearchResultAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
	private final Context context;
	private final List<Object> rows = new ArrayList<Object>();
	private final boolean more;

	public SearchResultAdapter(Context context, boolean more) {
		this.context = context;
		this.more = more;
	}

	public void setResults(ArrayList<SearchResult> results) {
		// Old rows are dropped first, so each call replaces the whole list.
		rows.clear();
		for (SearchResult result : results) {
			List<?> items = SearchResult.TYPE_GROUP.equals(result.type) ? result.groups
					: SearchResult.TYPE_USER.equals(result.type) ? result.users : result.posts;
			// A section without rows gets no title either, so no header ever stands alone.
			if (items == null || items.isEmpty()) {
				continue;
			}
			// A null title becomes an empty string, so the header still counts as a String row.
			rows.add(result.title == null ? "" : result.title);
			rows.addAll(items);
			// The more row is added only for sections of three or more rows. For example, 2 posts
			// give a title plus 2 rows, while 5 posts give a title, 5 rows and a more row.
			if (more && items.size() >= 3) {
				rows.add(result);
			}
		}
	}

	public void clearResults() {
		rows.clear();
	}

	@Override
	public boolean isSectionHeader(int position) {
		// Title rows are the only String rows, which is how pinned headers are found.
		return rows.get(position) instanceof String;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = rows.get(position);
		// Titles and more rows share type 0 and the header layout, users take type 1, and posts
		// and circles take type 2. This way a recycled view always has the layout its row needs.
		return row instanceof String || row instanceof SearchResult ? 0 : row instanceof ItemGroupDetailEntity.User ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		int layout = row instanceof String || row instanceof SearchResult ? R.layout.item_search_header
				: row instanceof ItemGroupDetailEntity.User ? R.layout.item_user : R.layout.item_group;
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		if (row instanceof String) {
			((TextView) view).setText((String) row);
		} else if (row instanceof SearchResult) {
			((TextView) view).setText(R.string.search_more);
		} else if (row instanceof ItemGroupDetailEntity.User) {
			ItemGroupDetailEntity.User user = (ItemGroupDetailEntity.User) row;
			SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.item_user_avatar);
			ImageLoader.load(avatar, user.headUrl);
			((TextView) view.findViewById(R.id.item_user_nick)).setText(user.nickName);
			((TextView) view.findViewById(R.id.item_user_desc)).setText(user.description);
		} else {
			String title;
			String desc;
			// Any row that is not a circle is treated as a post, with the post's group name shown
			// as its description.
			if (row instanceof CircleDetailEntity) {
				title = ((CircleDetailEntity) row).title;
				desc = ((CircleDetailEntity) row).description;
			} else {
				title = ((SearchPost) row).title;
				desc = ((SearchPost) row).groupName;
			}
			// The group icon is hidden for both posts and circles.
			view.findViewById(R.id.item_group_icon).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.item_group_title)).setText(title);
			((TextView) view.findViewById(R.id.item_group_desc)).setText(desc);
		}
		return view;
	}
}
