/*
 * Backs the post list on a personal page. Each tab has its own store: mainPosts for tab 0 and
 * allPosts for any other value. data is the caller's list and is the one the view shows. Loading
 * adds to a tab's store, and addPostsAndShow also adds to the shown list; setCurrentTab copies a
 * store into data. Rows reuse FavAdapter.bindPost and, when ownUser is set, add stick and hide
 * controls whose taps go to the PostChangeListener, which makes the change. None of these methods
 * notifies the list, so callers must call notifyDataSetChanged.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.group.CommListEntity;
import cn.j.guang.ui.adapter.holder.news.PostChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的帖子，两个 tab（0 主帖，1 全部）各存一份，显示当前 tab 的那份。
 * 自己的主页上每行有置顶和隐藏/显示按钮。
 */
public class PersonalNewsAdapter extends BaseAdapter {
	private final Context context;
	/** 正在显示的帖子 */
	private final ArrayList<CommListEntity> data;
	/**
	 * data holds the same post objects as these stores, so one post can sit in a store and in data
	 * at once, and an edit to it shows in both.
	 */
	private final ArrayList<CommListEntity> mainPosts = new ArrayList<CommListEntity>();
	private final ArrayList<CommListEntity> allPosts = new ArrayList<CommListEntity>();
	private boolean ownUser;
	private PostChangeListener postChangeListener;

	public PersonalNewsAdapter(Context context, ArrayList<CommListEntity> data, boolean ownUser) {
		this.context = context;
		// The caller's list is kept rather than copied, so the caller sees every change made here.
		this.data = data;
		this.ownUser = ownUser;
	}

	public void setOwnUser(boolean ownUser) {
		this.ownUser = ownUser;
	}

	public void setPostChangeListener(PostChangeListener listener) {
		this.postChangeListener = listener;
	}

	/** 正在显示的帖子 */
	public List<CommListEntity> getList() {
		return data;
	}

	public ArrayList<CommListEntity> getList(int tab) {
		// Any tab other than 0 maps to allPosts, so tab 2 does as well.
		return tab == 0 ? mainPosts : allPosts;
	}

	/** 切换 tab：显示该 tab 存着的帖子 */
	public void setCurrentTab(int tab) {
		// Clearing first replaces the shown posts instead of merging them. Switching to tab 0 with
		// 3 main posts stored leaves exactly those 3 shown.
		data.clear();
		data.addAll(getList(tab));
	}

	public void addPosts(List<CommListEntity> posts, int tab) {
		// Adds to the store only. The shown list stays as it is until setCurrentTab or
		// addPostsAndShow.
		getList(tab).addAll(posts);
	}

	public void addPostsAndShow(List<CommListEntity> posts, int tab) {
		addPosts(posts, tab);
		data.addAll(posts);
	}

	public void clearData() {
		// Empties only the shown list. Both stores keep their posts for the next setCurrentTab.
		data.clear();
	}

	public void clearMainPosts() {
		mainPosts.clear();
	}

	public void clearAllPosts() {
		allPosts.clear();
	}

	public CommListEntity findMainPost(long id) {
		return find(mainPosts, id);
	}

	public CommListEntity findAllPost(long id) {
		return find(allPosts, id);
	}

	/**
	 * Linear search by id. The first match wins, and null comes back when there is none.
	 */
	private static CommListEntity find(List<CommListEntity> list, long id) {
		for (CommListEntity post : list) {
			if (post.id == id) {
				return post;
			}
		}
		return null;
	}

	public boolean hasStickPost() {
		// Checks the shown posts and the main posts together, so a stuck main post counts even
		// while the all-posts tab is showing. The copy leaves data untouched.
		ArrayList<CommListEntity> posts = new ArrayList<CommListEntity>(data);
		posts.addAll(mainPosts);
		for (CommListEntity post : posts) {
			if (post.isStick) {
				return true;
			}
		}
		return false;
	}

	/** 主帖中该帖移到最前（显示中的也一样）；没有该帖时返回 false */
	public boolean moveToTop(long id) {
		CommListEntity post = findMainPost(id);
		if (post == null) {
			return false;
		}
		mainPosts.remove(post);
		mainPosts.add(0, post);
		// remove returns false when this post is not in the shown list, for example on tab 1, so
		// only a post that is shown moves to the top.
		if (data.remove(post)) {
			data.add(0, post);
		}
		return true;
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
		final CommListEntity post = getItem(position);
		View view = FavAdapter.bindPost(context, convertView, parent, post);
		TextView stickView = (TextView) view.findViewById(R.id.item_post_stick);
		TextView hideView = (TextView) view.findViewById(R.id.item_post_hide);
		// isHidden is an int flag where 1 means hidden.
		boolean hidden = post.isHidden == 1;
		// A hidden post has no stick control, and its hide control reads as show.
		stickView.setVisibility(ownUser && !hidden ? View.VISIBLE : View.GONE);
		hideView.setVisibility(ownUser ? View.VISIBLE : View.GONE);
		stickView.setText(post.isStick ? R.string.personal_news_unstick : R.string.personal_news_stick);
		hideView.setText(hidden ? R.string.personal_news_show : R.string.personal_news_hide);
		// Both listeners pass the requested new state. Stick sends the opposite of isStick, and
		// hide asks for hidden whenever isHidden is not 1.
		stickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (postChangeListener != null) {
					postChangeListener.onStick(post, !post.isStick);
				}
			}
		});
		hideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (postChangeListener != null) {
					postChangeListener.onHide(post, post.isHidden != 1);
				}
			}
		});
		return view;
	}
}
