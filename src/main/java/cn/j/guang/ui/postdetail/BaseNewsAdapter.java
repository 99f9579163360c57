/*
 * Adapter over a caller-owned list that draws every row from the item_news_row layout. getView
 * picks the avatar, title, text, time and pictures by the item's runtime type: SnsMsgMyEntity,
 * SnsMsgSysEntity or MeixinAccount. Any other type shows only its String.valueOf as the title, and
 * fields left null are hidden by setText.
 */
package cn.j.guang.ui.postdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.menu.MeixinAccount;
import cn.j.guang.entity.sns.message.SnsMsgMyEntity;
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.MsgReplyDetailActivity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * A list of entities shown one per row (avatar, title, text, a message's pictures, time; a replied message says so). V
 * names the row's holder type for the screens that declare it; rows are drawn from the entity's own fields. On the reply
 * screen a tap on a picture opens its gallery.
 */
public class BaseNewsAdapter<T, V> extends BaseAdapter {

	protected final Context context;
	private final List<T> list;

	public BaseNewsAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/** The adapter's own list: changes to it show after notifyDataSetChanged. */
	public List<T> getList() {
		return list;
	}

	public T getEntity(int position) {
		return list.get(position);
	}

	public void addItem(T item) {
		list.add(item);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the other accessors need a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused, so every view below is set again, or hidden,
			// on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_row, parent, false);
		}
		T item = list.get(position);
		String head = null;
		String title;
		String content = null;
		String time = null;
		String[] pics = new String[0];
		if (item instanceof SnsMsgMyEntity) {
			SnsMsgMyEntity msg = (SnsMsgMyEntity) item;
			head = msg.headUrl;
			title = msg.nickName;
			content = msg.msgPostContent;
			// A message that has a reply shows the replied label after its time, separated by a
			// space.
			time = msg.hasReply ? msg.dealTimeInfo + " " + context.getString(R.string.msg_replied) : msg.dealTimeInfo;
			if (msg.replyPicUrls != null) {
				pics = new String[msg.replyPicUrls.size()];
				for (int i = 0; i < pics.length; i++) {
					pics[i] = msg.replyPicUrls.get(i).pic_url;
				}
			}
		} else if (item instanceof SnsMsgSysEntity) {
			SnsMsgSysEntity msg = (SnsMsgSysEntity) item;
			head = msg.messageSignImgUrl;
			title = msg.typeName;
			content = msg.content;
			time = msg.dealTimeInfo;
		} else if (item instanceof MeixinAccount) {
			MeixinAccount account = (MeixinAccount) item;
			head = account.headUrl;
			title = account.nickName;
		} else {
			title = String.valueOf(item);
		}
		SimpleDraweeView headView = (SimpleDraweeView) convertView.findViewById(R.id.news_row_head);
		// The avatar is hidden when the item has no head address, for example for a plain String
		// item.
		headView.setVisibility(TextUtils.isEmpty(head) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(head)) {
			ImageLoader.load(headView, head);
		}
		setText(convertView, R.id.news_row_title, title);
		setText(convertView, R.id.news_row_content, content);
		setText(convertView, R.id.news_row_time, time);
		LinearLayout picsView = (LinearLayout) convertView.findViewById(R.id.news_row_pics);
		// A reused row may still hold the pictures of an earlier item, so they are removed before
		// this item's are added.
		picsView.removeAllViews();
		picsView.setVisibility(pics.length == 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < pics.length; i++) {
			SimpleDraweeView pic = new SimpleDraweeView(context);
			// Each picture is a 60dp square thumbnail, added in list order.
			picsView.addView(pic, new LinearLayout.LayoutParams(DensityUtils.dpToPx(60f), DensityUtils.dpToPx(60f)));
			ImageLoader.load(pic, pics[i]);
			final String[] urls = pics;
			final int index = i;
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps open the gallery only when the adapter lives on a
					// MsgReplyDetailActivity, starting at the tapped index; elsewhere they do
					// nothing.
					if (context instanceof MsgReplyDetailActivity) {
						((MsgReplyDetailActivity) context).showImageGallery(urls, index);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Empty or null text hides the view, so a row type without that field takes up no space.
	 */
	private static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
