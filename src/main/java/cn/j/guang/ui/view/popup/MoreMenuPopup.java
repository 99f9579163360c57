package cn.j.guang.ui.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.j.guang.R;

/**
 * The "more" menu of a user's page: report the user, and block or unblock them. Item clicks go to
 * the listener with the item view (ids myinfocenter_pop_top_layout and
 * myinfocenter_pop_bttom_layout).
 */
public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

	private View.OnClickListener onItemClickListener;

	private MoreMenuPopup(View content, int width) {
		super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
	}

	/**
	 * @param reportStatus 1 when the user has been reported already (the report item is then off)
	 * @param blacked whether the user is on the blacklist
	 */
	public static MoreMenuPopup create(Context context, int reportStatus, boolean blacked) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		MoreMenuPopup popup = new MoreMenuPopup(content, (int) (120 * density));
		popup.addItem(content, R.id.myinfocenter_pop_top_layout, reportStatus == 1 ? "已举报" : "举报", reportStatus != 1);
		popup.addItem(content, R.id.myinfocenter_pop_bttom_layout, blacked ? "移出黑名单" : "加入黑名单", true);
		return popup;
	}

	private void addItem(LinearLayout content, int id, String text, boolean enabled) {
		int pad = (int) (12 * content.getResources().getDisplayMetrics().density);
		TextView item = new TextView(content.getContext());
		item.setId(id);
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setPadding(pad, pad, pad, pad);
		item.setTextColor(enabled ? Color.DKGRAY : Color.LTGRAY);
		item.setEnabled(enabled);
		item.setOnClickListener(this);
		content.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (onItemClickListener != null)
			onItemClickListener.onClick(v);
	}
}
