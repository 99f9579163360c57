/*
 * Builds a full-width dialog docked at the bottom of the screen. Its only content is a vertical
 * column that addItem fills with colored text buttons. The column exists from the constructor on,
 * so items can be added before or after the dialog is shown.
 */
package cn.j.guang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.library.util.DensityUtils;

/**
 * 举报原因选择弹窗：自下而上排列的一组按钮
 */
public class ReasonDialog extends Dialog {

	private LinearLayout itemLayout;

	public ReasonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		itemLayout = new LinearLayout(context);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtils.dpToPx(10f);
		itemLayout.setPadding(padding, padding, padding, padding);
		setContentView(itemLayout);
		Window window = getWindow();
		// The window is pinned to the bottom of the screen and spans its width, with its height
		// following the buttons.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Adds one button below those already added. colorRes is the button's background color.
	 */
	public void addItem(int colorRes, String text, View.OnClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setTextColor(Color.WHITE);
		item.setTextSize(16f);
		item.setGravity(Gravity.CENTER);
		// colorRes must be a color resource id, not a color value; it is resolved to a color here.
		item.setBackgroundColor(getContext().getResources().getColor(colorRes));
		item.setOnClickListener(listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(44f));
		// Each button is 44 dp high with 8 dp above it, so n buttons take n × 52 dp plus 20 dp of
		// padding.
		params.topMargin = DensityUtils.dpToPx(8f);
		itemLayout.addView(item, params);
	}
}
