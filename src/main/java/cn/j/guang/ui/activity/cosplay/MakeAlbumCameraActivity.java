/*
 * Opens the camera straight away and turns its shot into a one-path "loadimagepath" result with
 * code 200. Any other answer, or an answer without a shot, still closes this screen but sets no
 * result.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.activity.CameraActivity;

/**
 * 做相册拍照：用 CameraActivity 拍一张，交回 200 与 "loadimagepath"（一张）。
 */
public class MakeAlbumCameraActivity extends BaseActivity {
	/**
	 * The request code matched in onActivityResult.
	 */
	static final int REQUEST_TAKE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera opens only on a fresh start, so a restored instance does not open a second
		// camera.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_TAKE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE && resultCode == 200 && data != null) {
			LvjingImageEntity taken = (LvjingImageEntity) data.getSerializableExtra("loadimagepath_take");
			if (taken != null) {
				ArrayList<String> paths = new ArrayList<String>();
				// Only the picture's original path is passed back; the rest of the entity is
				// dropped.
				paths.add(taken.origin_img_path);
				Intent result = new Intent();
				result.putStringArrayListExtra("loadimagepath", paths);
				setResult(200, result);
			}
		}
		finish();
	}
}
