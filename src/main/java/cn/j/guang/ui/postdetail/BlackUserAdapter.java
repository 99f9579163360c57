/*
 * List adapter for blocked users, shown from the black_user_item layout. Each row reports a tap on
 * its remove button to the Callback with the row position, and the caller changes its list in
 * response.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.menu.BlackUserEntity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The blocked users (BlackUserEntity), each with avatar, nickname and an unblock button.
 */
public class BlackUserAdapter extends BaseAdapter {

	/** Told when the unblock button of a row is tapped. */
	public interface Callback {
		void onUnblock(int position);
	}

	private final Context context;
	/**
	 * Every element must be a BlackUserEntity, because getView casts each one.
	 */
	private final List<Object> items;
	private final Callback callback;

	public BlackUserAdapter(Context context, List<Object> items, Callback callback) {
		this.context = context;
		this.items = items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.black_user_item, parent, false);
		}
		BlackUserEntity user = (BlackUserEntity) items.get(position);
		ImageLoader.load((SimpleDraweeView) convertView.findViewById(R.id.black_user_head), user.headUrl);
		((TextView) convertView.findViewById(R.id.black_user_nickname)).setText(user.nickName);
		// The listener is set again on every bind, so a reused row reports its current position
		// and not the one it was first built for.
		convertView.findViewById(R.id.black_user_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onUnblock(position);
			}
		});
		return convertView;
	}
}
