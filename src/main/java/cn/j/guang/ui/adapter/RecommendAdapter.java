/*
 * Binds a list of StreamFavoriteItem to a RecyclerView, one inflated item_stream_follow view per
 * item showing its picture and title. The adapter keeps the caller's list and not a copy, so the
 * caller changes that list and then calls refresh to redraw every row. Taps go to the optional
 * Listener along with the tapped item.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The stream's header strip: the groups and users the user follows, each with its picture and
 * name; a tap goes to the listener.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

	public interface Listener {
		void onItemClick(StreamFavoriteItem item);
	}

	private final Context context;
	private final List<StreamFavoriteItem> items;
	private final Listener listener;

	public RecommendAdapter(Context context, List<StreamFavoriteItem> items, Listener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	/** The list given to the constructor changed. */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.item_stream_follow, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final StreamFavoriteItem item = items.get(position);
		// An item without img loads a null url into the picture view.
		ImageLoader.load(holder.icon, item.img == null ? null : item.img.url);
		holder.title.setText(item.title);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing.
				if (listener != null) {
					listener.onItemClick(item);
				}
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		final SimpleDraweeView icon;
		final TextView title;

		Holder(View itemView) {
			super(itemView);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.stream_follow_icon);
			title = (TextView) itemView.findViewById(R.id.stream_follow_title);
		}
	}
}
