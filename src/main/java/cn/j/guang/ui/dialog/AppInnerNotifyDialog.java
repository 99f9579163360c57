/*
 * Builds a notice dialog in code from a PullShowContent. It holds an optional centered title, the
 * text, and a close button, plus an open button only when the notice has a link. Both buttons
 * share one click handler, which dismisses the dialog first and then starts the link for the open
 * button. A tap outside also closes the dialog.
 */
package cn.j.guang.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.entity.config.PullEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.web.WebViewActivity;

/**
 * 应用内通知弹窗：标题、内容，有链接时"查看"打开链接
 */
public class AppInnerNotifyDialog extends Dialog implements View.OnClickListener {

	private final Activity activity;
	private final PullEntity.PullShowContent content;

	public AppInnerNotifyDialog(Activity activity, PullEntity.PullShowContent content) {
		super(activity);
		this.activity = activity;
		this.content = content;
		// Must be called before setContentView, which happens at the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// 16 dp converted to pixels pads the dialog and spaces the text above and below.
		int padding = DensityUtils.dpToPx(16f);
		root.setPadding(padding, padding, padding, padding);

		if (!TextUtils.isEmpty(content.title)) {
			TextView title = new TextView(activity);
			title.setText(content.title);
			title.setTextSize(18f);
			title.setTextColor(Color.BLACK);
			title.setGravity(Gravity.CENTER);
			root.addView(title);
		}
		TextView text = new TextView(activity);
		text.setText(content.content);
		text.setTextSize(15f);
		text.setTextColor(Color.DKGRAY);
		text.setPadding(0, padding, 0, padding);
		root.addView(text);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setGravity(Gravity.RIGHT);
		Button close = new Button(activity);
		close.setText("关闭");
		// The standard button ids let onClick tell the two buttons apart.
		close.setId(android.R.id.button2);
		close.setOnClickListener(this);
		buttons.addView(close);
		// The open button is offered only when the notice carries a link.
		if (!TextUtils.isEmpty(content.schemaUri)) {
			Button open = new Button(activity);
			open.setText("查看");
			open.setId(android.R.id.button1);
			open.setOnClickListener(this);
			buttons.addView(open);
		}
		root.addView(buttons);
		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any click other than the open button only closes the dialog.
		if (v.getId() != android.R.id.button1) {
			return;
		}
		// Web links open in the in-app browser; any other link goes to whatever handles its scheme.
		Intent intent;
		// An http or https link goes to the in-app page as the tsweburl extra, with the notice
		// title as the page title.
		if (content.schemaUri.startsWith("http")) {
			intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("tswebtitle", content.title);
			intent.putExtra("tsweburl", content.schemaUri);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.schemaUri));
		}
		// A link that no app can handle throws. The exception is swallowed, and the dialog is
		// already gone.
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
