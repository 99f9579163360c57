/*
 * Offers two ways to get photos, the picker or the camera, and launches each for a result with
 * this screen's extras. Once either returns at least one path, it opens the album web page. The
 * paths are only checked for presence. The web page gets the original extras plus albumUrl copied
 * into tsweburl.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.web.WebViewActivity;

/**
 * 做相册：说明（lead），从相册选 imageCount 张或拍一张；选好后带着收到的 extras 打开相册页
 * （albumUrl，WebViewActivity）。调用方（SchemeActivity）与相册页都没有交照片的途径，所以照片不随
 * 页面传递。取消选择则留在本页。
 */
public class MakeAlbumHomeActivity extends BaseActivity {
	/**
	 * Both buttons share this code, so the result handler treats the picker and the camera alike.
	 */
	static final int REQUEST_PHOTOS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView lead = new TextView(this);
		lead.setText(getIntent().getStringExtra("lead"));
		layout.addView(lead);
		layout.addView(button("从相册选择", MakeAlbumSelectPhotoActivity.class));
		layout.addView(button("拍照", MakeAlbumCameraActivity.class));
		setContentView(layout);
	}

	/**
	 * Builds one launcher button. The target screen receives every extra this screen got; for
	 * example, the picker reads imageCount from them.
	 */
	private Button button(String text, final Class<?> screen) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeAlbumHomeActivity.this, screen);
				intent.putExtras(getIntent());
				startActivityForResult(intent, REQUEST_PHOTOS);
			}
		});
		return button;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, another request code or missing data leaves this screen as it is.
		if (requestCode != REQUEST_PHOTOS || resultCode != 200 || data == null) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra("loadimagepath");
		// An empty or missing path list counts as no pick.
		if (paths == null || paths.isEmpty()) {
			return;
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtras(getIntent());
		intent.putExtra("tsweburl", getIntent().getStringExtra("albumUrl"));
		// This screen is not finished, so pressing back from the web page returns here.
		startActivity(intent);
	}
}
