/*
 * Builds a flower-sending dialog entirely in code: a minus/count/plus row, an optional red alert
 * line, an optional grey rule text, and a full-width send button. Every clickable view carries a
 * framework id, and the single onClick tells them apart by that id. The counter starts at 1 and
 * moves only between 1 and remainingFlower. Pressing send dismisses the dialog and then passes the
 * count to the listener set through setOnSendFlowerListener.
 */
package cn.j.guang.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.web.WebViewActivity;

/**
 * 送花弹窗：选择数量后通过监听发送
 */
public class SendFlowerDialog extends Dialog implements View.OnClickListener {

	public interface OnSendFlowerListener {
		void onSend(long count);
	}

	/**
	 * Upper bound for count; the plus button stops once count reaches it.
	 */
	private final int remainingFlower;
	private final String ruleUrl;
	/**
	 * Starts at 1 and is changed only by the minus and plus buttons, so it stays between 1 and
	 * remainingFlower. When remainingFlower is 0 or 1 it never grows.
	 */
	private long count = 1;
	private TextView countText;
	private Button sendButton;
	private OnSendFlowerListener listener;

	/**
	 * Sending is possible only when no flower was sent yet, cannotSend is false and at least one
	 * flower remains; otherwise the send button is disabled. The alert, when given, is shown above
	 * the buttons.
	 */
	public SendFlowerDialog(Context context, int remainingFlower, String ruleUrl, String ruleText,
			boolean hasSentFlower, boolean cannotSend, String alert) {
		super(context);
		this.remainingFlower = remainingFlower;
		this.ruleUrl = ruleUrl;
		// The title feature must be requested before setContentView at the end of the constructor,
		// or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int padding = DensityUtils.dpToPx(16f);
		root.setPadding(padding, padding, padding, padding);

		TextView title = newText("送花", 18f);
		root.addView(title);
		root.addView(newText("剩余鲜花：" + remainingFlower + "朵", 14f));

		LinearLayout countLayout = new LinearLayout(context);
		countLayout.setGravity(Gravity.CENTER);
		Button minus = new Button(context);
		minus.setText("-");
		// Framework ids stand in for layout ids so onClick can switch on them; button1 is minus,
		// button2 plus, button3 send and text2 the rule text.
		minus.setId(android.R.id.button1);
		minus.setOnClickListener(this);
		countText = newText("", 16f);
		countText.setMinWidth(DensityUtils.dpToPx(60f));
		Button plus = new Button(context);
		plus.setText("+");
		plus.setId(android.R.id.button2);
		plus.setOnClickListener(this);
		countLayout.addView(minus);
		countLayout.addView(countText);
		countLayout.addView(plus);
		root.addView(countLayout);

		if (!TextUtils.isEmpty(alert)) {
			TextView alertText = newText(alert, 13f);
			alertText.setTextColor(Color.RED);
			root.addView(alertText);
		}
		if (!TextUtils.isEmpty(ruleText)) {
			TextView ruleView = newText(ruleText, 12f);
			ruleView.setTextColor(Color.GRAY);
			ruleView.setId(android.R.id.text2);
			// Without a URL the rule text gets no click listener, so the text2 case in onClick is
			// never reached.
			if (!TextUtils.isEmpty(ruleUrl)) {
				ruleView.setOnClickListener(this);
			}
			root.addView(ruleView);
		}

		sendButton = new Button(context);
		sendButton.setText("送出");
		sendButton.setId(android.R.id.button3);
		sendButton.setOnClickListener(this);
		// For example, with nothing sent, cannotSend false and 3 flowers left, everything is
		// enabled; with 0 left, send, minus and plus are all disabled and the count stays at 1.
		boolean canSend = !hasSentFlower && !cannotSend && remainingFlower > 0;
		sendButton.setEnabled(canSend);
		minus.setEnabled(canSend);
		plus.setEnabled(canSend);
		root.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// countText was created empty, so this shows the starting count of 1 before the content is
		// set.
		updateCount();
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	private TextView newText(String text, float size) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER);
		int padding = DensityUtils.dpToPx(6f);
		view.setPadding(0, padding, 0, padding);
		return view;
	}

	private void updateCount() {
		countText.setText(String.valueOf(count));
	}

	public void setOnSendFlowerListener(OnSendFlowerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			if (count > 1) {
				count--;
				updateCount();
			}
			break;
		case android.R.id.button2:
			// With 3 flowers left, presses take count from 1 to 2 to 3, and a fourth press is
			// ignored.
			if (count < remainingFlower) {
				count++;
				updateCount();
			}
			break;
		case android.R.id.button3:
			// The dialog closes before the listener runs; with no listener set, send only closes
			// it.
			dismiss();
			if (listener != null) {
				listener.onSend(count);
			}
			break;
		case android.R.id.text2:
			// Opens the in-app web page, passing a fixed title and ruleUrl under the extras keys
			// that WebViewActivity reads.
			Intent intent = new Intent(getContext(), WebViewActivity.class);
			intent.putExtra("tswebtitle", "送花规则");
			intent.putExtra("tsweburl", ruleUrl);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}
}
