/*
 * Shows the messages of a system-notice thread in item_news_row rows: an icon when a sign image
 * URL exists, then the type name, the text and the time text. The row id is each message's own id.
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
import cn.j.guang.entity.sns.message.SnsMsgSysEntity;
import cn.image.guang.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The messages of a system-notice thread, oldest first: sender icon, name, text and time.
 */
public class SysMsgAdapter extends BaseAdapter {

	private final Context context;
	private final List<SnsMsgSysEntity> messages;

	public SysMsgAdapter(Context context, List<SnsMsgSysEntity> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The message's own id is used rather than its position.
		return messages.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none can be recycled. A recycled row keeps its old content
		// until each field is set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_row, parent, false);
		}
		SnsMsgSysEntity msg = messages.get(position);
		SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.news_row_head);
		// The icon is hidden for a null or empty URL, so a recycled row never shows the previous
		// sender's icon.
		icon.setVisibility(TextUtils.isEmpty(msg.messageSignImgUrl) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(msg.messageSignImgUrl)) {
			ImageLoader.load(icon, msg.messageSignImgUrl);
		}
		((TextView) convertView.findViewById(R.id.news_row_title)).setText(msg.typeName);
		((TextView) convertView.findViewById(R.id.news_row_content)).setText(msg.content);
		((TextView) convertView.findViewById(R.id.news_row_time)).setText(msg.dealTimeInfo);
		return convertView;
	}
}
