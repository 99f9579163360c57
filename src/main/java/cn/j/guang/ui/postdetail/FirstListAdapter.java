/*
 * Lists the leading replies under a post as rows built in code: a text view with the nickname and
 * the reply text, and a like view with the count. A tap on the like view checks for an account and
 * sends the user to login through the activity when there is none. Otherwise it marks the item
 * liked, raises its count on screen and hands the item to the Callback, which must be set through
 * setCallback before any like is recorded. The item list is the caller's own and is not copied.
 */
package cn.j.guang.ui.postdetail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.ItemGroupDetailEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.GroupDetailActivity;

import java.util.List;

/**
 * 主帖下“前排”回复：昵称、内容与点赞；点赞交给 Callback 发送
 */
public class FirstListAdapter extends BaseAdapter {

	public interface Callback {
		void onLike(ItemGroupDetailEntity entity);
	}

	private final GroupDetailActivity activity;
	private final List<ItemGroupDetailEntity> items;
	private final String userId;
	private Callback callback;

	public FirstListAdapter(GroupDetailActivity activity, List<ItemGroupDetailEntity> items, String userId,
			boolean isManager) {
		this.activity = activity;
		this.items = items;
		this.userId = userId;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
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
		// A recycled row must be one built below, with the text at child 0 and the like view at
		// child 1.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			int pad = DensityUtils.dpToPx(6.0F);
			row.setPadding(pad, pad, pad, pad);
			// Zero width with weight 1 lets the text take whatever space the like view leaves.
			row.addView(new TextView(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(new TextView(activity));
		}
		final ItemGroupDetailEntity item = items.get(position);
		((TextView) row.getChildAt(0)).setText(item.user.nickName + " : " + item.contentWithoutPics);
		final TextView like = (TextView) row.getChildAt(1);
		like.setText(activity.getString(R.string.post_detail_like) + " " + item.thumbsUpCount);
		// A new listener is set on each bind, so it captures this position's item and like view
		// and a recycled row never likes the previous item.
		like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking needs an account, and each floor is liked once.
				// Read now: a login from this page comes after the adapter's userId was taken.
				if (!UserAccountDao.isCanWhere()) {
					activity.gotoLogin();
					return;
				}
				// With no callback the tap is ignored, so the count is never raised when nothing
				// can send the like.
				if (item.givenThumbsUp || callback == null) {
					return;
				}
				// The state changes before the callback, so a second tap while the request runs is
				// already blocked. A count of 4 shows 5 at once.
				item.givenThumbsUp = true;
				item.thumbsUpCount++;
				like.setText(activity.getString(R.string.post_detail_like) + " " + item.thumbsUpCount);
				callback.onLike(item);
			}
		});
		return row;
	}
}
