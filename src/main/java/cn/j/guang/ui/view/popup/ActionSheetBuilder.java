/*
 * Collects a title, the reasons, a cancel text and a listener through chained setters. show then
 * builds a dialog from these values. A white vertical layout stacks an optional grey title, one
 * pink row per reason and a cancel row, which is always added. The dialog's window sits at the
 * bottom of the screen, full width, on a transparent background.
 */
package cn.j.guang.ui.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.j.guang.entity.sns.message.ReasonEntity;

/**
 * Builds a sheet at the bottom of the screen: a title, one row per reason and a cancel row. Picking
 * a row closes the sheet and reports the reason's id.
 */
public class ActionSheetBuilder {

	public interface OnItemSelectedListener {
		public void onItemSelected(String reasonId);
	}

	private final Context context;
	private List<ReasonEntity> items;
	private String title;
	private String cancelText;
	private OnItemSelectedListener onItemSelectedListener;

	public ActionSheetBuilder(Context context) {
		this.context = context;
	}

	public ActionSheetBuilder setItems(List<ReasonEntity> items) {
		this.items = items;
		return this;
	}

	public ActionSheetBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ActionSheetBuilder setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public ActionSheetBuilder setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
		return this;
	}

	public Dialog show() {
		// Each show builds a new dialog, so setters called afterwards only change later sheets.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout sheet = new LinearLayout(context);
		sheet.setOrientation(LinearLayout.VERTICAL);
		sheet.setBackgroundColor(Color.WHITE);
		if (title != null)
			addRow(sheet, title, Color.GRAY, null);
		if (items != null) {
			for (final ReasonEntity item : items) {
				addRow(sheet, String.valueOf(item.content), Color.parseColor("#ff5a7e"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The sheet closes before the listener hears which reason was picked.
						dialog.dismiss();
						if (onItemSelectedListener != null)
							onItemSelectedListener.onItemSelected(String.valueOf(item.id));
					}
				});
			}
		}
		// Falls back to the default cancel label when none was set.
		addRow(sheet, cancelText != null ? cancelText : "取消", Color.DKGRAY, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(sheet);
		Window window = dialog.getWindow();
		// With no window the sheet keeps the dialog's default placement.
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
		return dialog;
	}

	private void addRow(LinearLayout sheet, String text, int color, View.OnClickListener listener) {
		// 14 dp in pixels; a density of 3 gives 42 px.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextColor(color);
		row.setGravity(Gravity.CENTER);
		row.setPadding(pad, pad, pad, pad);
		// The title row has no listener, so tapping it does nothing.
		if (listener != null)
			row.setOnClickListener(listener);
		sheet.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
