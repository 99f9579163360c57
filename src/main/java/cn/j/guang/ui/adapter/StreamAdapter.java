/*
 * Feeds the home stream list with two row types, chosen per item by displayItemStyle. One is a
 * post view filled from the item; the other is a RecommendGroupView whose follow, open and more
 * taps go back to the StreamFragment. The adapter holds its own copy of the rows, set through
 * setItems, plus a list of dislike reasons set by the fragment. The close button on a post opens a
 * dialog of those reasons. Once the server accepts the choice, sendDislike removes the item from
 * both the adapter's copy and the fragment's list and redraws.
 */
package cn.j.guang.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.stream.HomeListSnsEntity;
import cn.j.guang.entity.sns.stream.HomeListSnsEntity.DislikeReason;
import cn.j.guang.entity.sns.stream.HomeListSnsItemEntity;
import cn.j.guang.entity.sns.stream.StreamFavoriteItem;
import cn.j.guang.net.HttpRequest;
import cn.j.guang.ui.activity.main.fragment.StreamFragment;
import cn.j.guang.ui.view.RecommendGroupView;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the home stream: a post (author, group, title, text, up to three pictures, a close
 * button that asks for dislike reasons), or a recommended groups/users row.
 */
public class StreamAdapter extends BaseAdapter {

	private static final int TYPE_POST = 0;
	private static final int TYPE_RECOMMEND = 1;

	private final StreamFragment fragment;
	/**
	 * Starts empty, so getCount is 0 before the first setItems.
	 */
	private List<HomeListSnsItemEntity> items = new ArrayList<HomeListSnsItemEntity>();
	private List<DislikeReason> dislikeReasons = new ArrayList<DislikeReason>();

	public StreamAdapter(StreamFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The rows are copied: the fragment clears and fills its own list while a page loads, and the
	 * list view may only see changes it is told of.
	 */
	public void setItems(List<HomeListSnsItemEntity> items) {
		this.items = new ArrayList<HomeListSnsItemEntity>(items);
		notifyDataSetChanged();
	}

	public void setDislikeReasons(List<DislikeReason> reasons) {
		// A null list is stored as an empty one, so the dialog then shows no reasons.
		dislikeReasons = reasons == null ? new ArrayList<DislikeReason>() : reasons;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** null past the last row (e.g. for the footer). */
	@Override
	public Object getItem(int position) {
		// Negative positions also return null instead of throwing.
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any positive displayItemStyle means a recommend row; zero or a negative value means a
		// post.
		return items.get(position).displayItemStyle > 0 ? TYPE_RECOMMEND : TYPE_POST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeListSnsItemEntity item = items.get(position);
		if (getItemViewType(position) == TYPE_RECOMMEND) {
			// Only a RecommendGroupView is reused for this type. Its items and click listener are
			// replaced for the current item on every bind.
			RecommendGroupView view = convertView instanceof RecommendGroupView ? (RecommendGroupView) convertView
					: new RecommendGroupView(parent.getContext());
			view.setProperties(item.getFavitemList());
			view.setClickItemListener(new RecommendClickListener(view, item));
			return view;
		}
		View view = convertView;
		// Post rows reuse any non-null convertView, which the view type split keeps to item_stream
		// views.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream, parent, false);
		}
		ImageLoader.load((SimpleDraweeView) view.findViewById(R.id.stream_item_user_head), item.ownerHeadUrl);
		((TextView) view.findViewById(R.id.stream_item_user_name)).setText(item.owner);
		((TextView) view.findViewById(R.id.stream_item_group_name)).setText(item.groupName);
		setText((TextView) view.findViewById(R.id.stream_item_title), item.title);
		setText((TextView) view.findViewById(R.id.stream_item_content), item.content);

		int[] imageIds = {R.id.stream_item_img1, R.id.stream_item_img2, R.id.stream_item_img3};
		// At most three pictures show. For example, five images show the first three, and one
		// image shows the first and hides the other two.
		int imageCount = item.imgs == null ? 0 : Math.min(item.imgs.size(), imageIds.length);
		// The whole picture strip is hidden when the item has no image.
		view.findViewById(R.id.stream_item_images).setVisibility(imageCount > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < imageIds.length; i++) {
			SimpleDraweeView image = (SimpleDraweeView) view.findViewById(imageIds[i]);
			if (i < imageCount) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.load(image, item.imgs.get(i).url);
			} else {
				// INVISIBLE and not GONE, so the pictures that are shown keep their places in the
				// row of three.
				image.setVisibility(View.INVISIBLE);
			}
		}

		ImageView close = (ImageView) view.findViewById(R.id.stream_item_close);
		close.setVisibility(item.canbeClosed ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind, so a recycled view closes the item it now shows.
		close.setOnClickListener(new CloseClickListener(item));
		return view;
	}

	/**
	 * Null or empty text hides the view, so an item without a title or text leaves no blank line.
	 */
	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Asks which reasons apply (none is also fine) and tells the server; once it accepts, the row
	 * goes.
	 */
	void showDislikeDialog(final Context context, final HomeListSnsItemEntity item) {
		// The reasons are cloned and unchecked each time. Ticks from an earlier dialog therefore
		// neither show up nor change the shared list.
		final List<DislikeReason> reasons = new ArrayList<DislikeReason>();
		for (DislikeReason reason : dislikeReasons) {
			DislikeReason copy = reason.clone();
			copy.setUichecked(false);
			reasons.add(copy);
		}
		String[] titles = new String[reasons.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = reasons.get(i).getTitle();
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.stream_dislike_title)
				.setMultiChoiceItems(titles, null, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// which is an index into titles, and titles match reasons one to one.
						reasons.get(which).setUichecked(isChecked);
					}
				})
				.setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the ticked reasons are sent; an empty list is still sent.
						List<DislikeReason> checked = new ArrayList<DislikeReason>();
						for (DislikeReason reason : reasons) {
							if (reason.isUichecked()) {
								checked.add(reason);
							}
						}
						sendDislike(context, item, checked);
					}
				})
				.show();
	}

	private void sendDislike(final Context context, final HomeListSnsItemEntity item, List<DislikeReason> reasons) {
		// The request URL identifies the item by its id, type and subtype, together with the
		// chosen reasons.
		String url = HomeListSnsEntity.buildDisLikeStreamItemUrl(reasons, item.itemId, item.typeId, item.subTypeId);
		HttpRequest.request(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing errcode counts as -1, so only an explicit 0 is success. Otherwise the
				// server's message is shown and the row stays.
				if (response.optInt("errcode", -1) != 0) {
					ToastUtils.showError(context, response.optString("errMessage"));
					return;
				}
				// The item leaves both lists: the adapter's copy for the current view, and the
				// fragment's list so that a later setItems from it does not bring the row back.
				items.remove(item);
				fragment.getItems().remove(item);
				notifyDataSetChanged();
				ToastUtils.show(context, R.string.stream_dislike_done);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast, and the row stays.
				ToastUtils.showError(context, R.string.netlinkerror);
			}
		}, context);
	}

	private class CloseClickListener implements View.OnClickListener {
		private final HomeListSnsItemEntity item;

		CloseClickListener(HomeListSnsItemEntity item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			showDislikeDialog(v.getContext(), item);
		}
	}

	/**
	 * The recommended row: follow (login first), open, or fetch another set of the same kind.
	 */
	private class RecommendClickListener implements RecommendGroupView.ClickItemListener {
		private final RecommendGroupView view;
		private final HomeListSnsItemEntity item;

		RecommendClickListener(RecommendGroupView view, HomeListSnsItemEntity item) {
			this.view = view;
			this.item = item;
		}

		@Override
		public void onFollowClicked(View v, int position, StreamFavoriteItem favoriteItem) {
			// Follow and open are handled by the fragment; this listener only forwards the tapped
			// item.
			fragment.attentionItem(favoriteItem, true);
		}

		@Override
		public void onItemClickedSimple(View v, StreamFavoriteItem favoriteItem) {
			fragment.openItemDetail(favoriteItem, true);
		}

		@Override
		public void onMoreClicked(int type) {
			// The row's view and item go along with the kind, so the fragment knows which row the
			// new set is for.
			fragment.loadRecommendGroup(type, view, item);
		}
	}
}
