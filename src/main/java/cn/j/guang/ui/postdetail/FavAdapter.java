/*
 * Shows a list of posts, one row each, with the title, the body text and an info line built from
 * the author's nickname, the group name and the reply count. getView hands each item to the static
 * bindPost, which PersonalNewsAdapter also calls to fill the same item_post row before adding its
 * own controls. setData swaps in the caller's list without copying it and does not call
 * notifyDataSetChanged, so the caller must.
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
import cn.j.guang.entity.sns.group.CommListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表（收藏、圈子的帖子）：标题、正文摘要、作者 · 圈子 · 回复数
 */
public class FavAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts empty so getCount returns 0 before setData. A null list passed to setData makes
	 * getCount throw.
	 */
	private List<CommListEntity> data = new ArrayList<CommListEntity>();

	public FavAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<CommListEntity> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CommListEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindPost(context, convertView, parent, getItem(position));
	}

	/** 一行帖子（layout item_post） */
	static View bindPost(Context context, View convertView, ViewGroup parent, CommListEntity post) {
		// A recycled row is reused as it is, so convertView must come from item_post because the
		// child views are looked up by id.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_post, parent, false);
		((TextView) view.findViewById(R.id.item_post_title)).setText(post.title);
		((TextView) view.findViewById(R.id.item_post_content)).setText(post.content);
		// Each part that is present ends with " · " before the reply count. For example, nickname
		// "A", no group name and 3 replies gives "A · " followed by item_post_replies formatted
		// with 3.
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(post.nickName)) {
			info.append(post.nickName).append(" · ");
		}
		if (!TextUtils.isEmpty(post.fromGrouName)) {
			info.append(post.fromGrouName).append(" · ");
		}
		info.append(context.getString(R.string.item_post_replies, post.replyCount));
		((TextView) view.findViewById(R.id.item_post_info)).setText(info);
		return view;
	}
}
