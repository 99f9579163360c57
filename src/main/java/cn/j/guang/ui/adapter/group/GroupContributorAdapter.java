/*
 * Lists a group's contributors in the shared item_user layout, ranked by their position in the
 * given list. Each bind fills in the rank and nickname, the score, and a follow button whose text
 * follows the contributor's attention flag. Taps on the button and on the avatar go to the
 * optional listener. The list belongs to the caller and getData hands it back, so any change the
 * caller makes needs notifyDataSetChanged afterwards.
 */
package cn.j.guang.ui.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.db.dao.UserAccountDao;
import cn.j.guang.entity.sns.group.GroupContributor;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 圈子贡献榜：名次、头像、昵称、贡献值，以及关注按钮（自己那行没有）
 */
public class GroupContributorAdapter extends BaseAdapter {

	public interface OnContributorActionListener {
		void onCommend(View view, GroupContributor contributor);

		/** 关注按钮 */
		void onAction(View view, GroupContributor contributor);

		void onAvatar(View view, GroupContributor contributor);
	}

	private final Context context;
	private final List<GroupContributor> data;
	/**
	 * May stay null, in which case taps do nothing.
	 */
	private OnContributorActionListener listener;

	public GroupContributorAdapter(Context context, List<GroupContributor> data) {
		this.context = context;
		this.data = data;
	}

	public List<GroupContributor> getData() {
		return data;
	}

	public void setOnContributorActionListener(OnContributorActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GroupContributor getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
		final GroupContributor contributor = getItem(position);
		SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.item_user_avatar);
		// Below, the rank is position + 1, so the first row shows rank 1; the order of the list is
		// the ranking.
		ImageLoader.load(avatar, contributor.headUrl);
		((TextView) view.findViewById(R.id.item_user_nick)).setText(
				context.getString(R.string.group_ctribtr_rank_text, position + 1) + "  " + contributor.nickName);
		((TextView) view.findViewById(R.id.item_user_desc)).setText(
				context.getString(R.string.group_ctribtr_rank_score, contributor.score));
		TextView action = (TextView) view.findViewById(R.id.item_user_action);
		// The userId is compared as text with the stored account id, and the user's own row hides
		// the follow button.
		boolean self = String.valueOf(contributor.userId).equals(UserAccountDao.getUserId());
		action.setVisibility(self ? View.GONE : View.VISIBLE);
		// A contributor already followed shows the cancel text; any other shows the follow text.
		action.setText(contributor.attention ? R.string.myinfocenter_funcbar_follow_cancel
				: R.string.myinfocenter_followlist_label);
		// Listeners are set anew on each bind, so a recycled row reports the contributor it now
		// shows.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAction(v, contributor);
				}
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAvatar(v, contributor);
				}
			}
		});
		return view;
	}
}
