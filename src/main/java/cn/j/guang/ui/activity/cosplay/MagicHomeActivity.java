/*
 * Starting screen of the face change, offering a photo from the gallery or the camera. Both
 * buttons start the next screen with this screen's extras copied, and onActivityResult opens the
 * face-change screen directly with a returned imagePath. onCreate and onSaveInstanceState carry
 * the extras through recreation.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

/**
 * 变脸--首页
 */
public class MagicHomeActivity extends BaseActivity implements OnClickListener{

	private ImageView photoView;

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_change_face_main);
	}

	@Override
	protected void onViewReady() {
		setTitleVisible(false);
		photoView = (ImageView)findViewById(R.id.iv_photo_show);
		findViewById(R.id.common_left_button).setOnClickListener(this);
		findViewById(R.id.bt_pic).setOnClickListener(this);
		findViewById(R.id.bt_camera).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request code together with this result code and non-null data is handled; a
		// missing imagePath extra is forwarded as null.
		if (requestCode == 110 && resultCode == 200 && data != null) {
			String sourceFilePath = data.getStringExtra("imagePath");
			Intent intent = new Intent(this, MagicChangeFaceActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("imagePath", sourceFilePath);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_pic) {
			Intent intent = new Intent(this, MagicSelectPhotoActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		} else if (id == R.id.bt_camera) {
			Intent intent = new Intent(this, MagicCameraActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		}else if (id == R.id.common_left_button) {
			finish();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved extras are merged into the intent before super.onCreate, so the copies made on
		// button clicks still carry them.
		if (savedInstanceState != null) {
			Intent intent = getIntent();
			if (intent == null) {
				intent = new Intent();
			}
			setIntent(intent);
			intent.putExtras(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Only extras that exist are saved.
		if (getIntent() != null && getIntent().getExtras() != null) {
			outState.putAll(getIntent().getExtras());
		}
		super.onSaveInstanceState(outState);
	}

}
