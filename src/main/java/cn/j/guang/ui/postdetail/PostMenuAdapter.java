/*
 * Drives a RecyclerView menu on the post page, each item an icon-over-title cell built in code. A
 * tap reports its position to the Callback first. Then, for position 4 onward and only when the
 * context is a GroupDetailActivity, the entry's code is passed to that activity. Entries whose
 * status is "Disabled" stay in the grid but are invisible and cannot be tapped, so the other cells
 * keep their places.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.message.PostDetialMenuEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.GroupDetailActivity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 帖子页“更多”菜单：图标与标题，"Disabled" 的占位项不可点
 */
public class PostMenuAdapter extends RecyclerView.Adapter<PostMenuAdapter.MenuHolder> {

	public interface Callback {
		void onItemClick(int position);
	}

	private final Context context;
	private final List<PostDetialMenuEntity> entities;
	private final Callback callback;

	public PostMenuAdapter(Context context, List<PostDetialMenuEntity> entities, Callback callback) {
		this.context = context;
		this.entities = entities;
		this.callback = callback;
	}

	static class MenuHolder extends RecyclerView.ViewHolder {
		final SimpleDraweeView icon;
		final TextView title;

		MenuHolder(LinearLayout itemView, SimpleDraweeView icon, TextView title) {
			super(itemView);
			this.icon = icon;
			this.title = title;
		}
	}

	@Override
	public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The cell is built in code, and the holder keeps direct references to icon and title so
		// onBindViewHolder needs no lookups.
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		int pad = DensityUtils.dpToPx(10.0F);
		item.setPadding(pad, pad, pad, pad);
		// RecyclerView.LayoutParams are used because the RecyclerView, not a LinearLayout, adds
		// this cell.
		item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int size = DensityUtils.dpToPx(30.0F);
		SimpleDraweeView icon = new SimpleDraweeView(context);
		item.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		item.addView(title);
		return new MenuHolder(item, icon, title);
	}

	@Override
	public void onBindViewHolder(MenuHolder holder, final int position) {
		PostDetialMenuEntity entity = entities.get(position);
		// A nonzero local resource id wins. A value of 0 means there is none, and the icon is
		// loaded from iconUrl instead.
		if (entity.icon != 0) {
			holder.icon.setImageResource(entity.icon);
		} else {
			ImageLoader.load(holder.icon, entity.iconUrl);
		}
		holder.title.setText(entity.title);
		// INVISIBLE rather than GONE keeps the cell's space. The listener is cleared because the
		// holder may have been bound to a tappable entry before.
		if ("Disabled".equals(entity.status)) {
			holder.itemView.setOnClickListener(null);
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		// Visibility is reset here because the holder may have been bound to a disabled entry
		// before.
		holder.itemView.setVisibility(View.VISIBLE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onItemClick(position);
				// The first four positions are the fixed entries. Position 5, for example, also
				// goes through onOwnerEntryClick when the menu sits in GroupDetailActivity.
				if (position >= 4 && context instanceof GroupDetailActivity) {
					onOwnerEntryClick((GroupDetailActivity) context, entities.get(position));
				}
			}
		});
	}

	/**
	 * The group owner's entries that the server sends after the four fixed ones: essence (type 1) or
	 * stick (type 2), move into my group (its chooser opens) or out of it.
	 */
	private static void onOwnerEntryClick(GroupDetailActivity activity, PostDetialMenuEntity entity) {
		// Nothing is dispatched until the activity has its root post, though the callback has
		// already run.
		if (activity.rootEntity == null) {
			return;
		}
		// The literal is compared first, so a null code and any unknown code both fall through
		// with no action.
		if ("essence".equals(entity.code)) {
			activity.applyEssenceOrStick(1, entity);
		} else if ("stick".equals(entity.code)) {
			activity.applyEssenceOrStick(2, entity);
		} else if ("transferToMyGroup".equals(entity.code)) {
			// This only makes the chooser layout visible; no request is sent here.
			activity.findViewById(R.id.myGroupList_layout).setVisibility(View.VISIBLE);
		} else if ("deleteFromMyGroup".equals(entity.code)) {
			activity.deleteFromMyGroup(String.valueOf(activity.getGroupId()));
		}
	}

	@Override
	public int getItemCount() {
		return entities.size();
	}
}
