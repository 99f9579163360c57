package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.j.guang.entity.sns.group.GroupDetailEntity;

/**
 * The golden-egg notice shown above the input after a post or reply won one. A tap closes it and
 * hides the layout that holds it. The egg itself is claimed by the server when it is won, so the
 * panel only announces it.
 */
public class InputPanel extends LinearLayout implements View.OnClickListener {

	private final LinearLayout container;

	public InputPanel(Context context, GroupDetailEntity.GoldenEgg egg, LinearLayout container) {
		super(context);
		this.container = container;
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#fff4d6"));
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.parseColor("#d48a00"));
		text.setText("恭喜你砸中金蛋！");
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		container.removeView(this);
		container.setVisibility(View.GONE);
	}
}
