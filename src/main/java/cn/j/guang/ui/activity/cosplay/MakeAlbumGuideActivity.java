/*
 * Shows an example image and a lead text in a layout built in code, with a button that moves on to
 * MakeAlbumHomeActivity. All received extras are copied onto the next intent, so values such as
 * albumUrl and imageCount reach the later screens.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.image.guang.utils.ImageLoader;
import cn.j.guang.ui.activity.BaseActivity;

/**
 * 做相册的引导页：示例图（preUrl）与说明（lead），“开始制作”带着同样的 extras 进 MakeAlbumHomeActivity。
 */
public class MakeAlbumGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		SimpleDraweeView preview = new SimpleDraweeView(this);
		// A zero height with weight 1 lets the image fill whatever space the text and button
		// leave.
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		ImageLoader.load(preview, getIntent().getStringExtra("preUrl"));
		TextView lead = new TextView(this);
		lead.setText(getIntent().getStringExtra("lead"));
		layout.addView(lead);
		Button start = new Button(this);
		start.setText("开始制作");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeAlbumGuideActivity.this, MakeAlbumHomeActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
				// Finishing removes the guide from the back stack, so pressing back from the later
				// screens skips it.
				finish();
			}
		});
		layout.addView(start);
		setContentView(layout);
	}
}
