/*
 * Runs SelectPhotoActivity as a non-post picker and passes its 200 answer back unchanged. It
 * closes itself after any answer.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.Intent;
import android.os.Bundle;

import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;

/**
 * 做相册选照片：用 SelectPhotoActivity 选至多 imageCount 张，选好的（200，"loadimagepath"）原样交回。
 */
public class MakeAlbumSelectPhotoActivity extends BaseActivity {
	static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker opens only on first creation, so a restored instance waits for the result
		// instead of opening a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			intent.putExtra("issns", false);
			// A missing or non-positive imageCount becomes 1, which makes the picker return a
			// single tap at once.
			intent.putExtra("maxCount", Math.max(1, getIntent().getIntExtra("imageCount", 1)));
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == 200 && data != null) {
			setResult(200, data);
		}
		finish();
	}
}
