/*
 * Lets the user move and zoom a picture under a frame whose height is set to the screen width,
 * then saves the part of the screen inside that frame. onCreate decodes the path from the "id"
 * extra and shows it. Confirming calls saveCropAndFinish, which snapshots the content view, cuts
 * out the rectangle from computeCropRect, saves it, and returns the new path in the "id" extra
 * with RESULT_OK. If the rectangle has no area, the activity finishes with the default canceled
 * result.
 */
package cn.j.guang.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.view.ZoomImageView;
import cn.image.guang.utils.ImageUtils;

public class ImageCropActivity extends BaseActivity {
	private ZoomImageView zoomView;
	private ImageView cropFrame;
	private TextView confirmButton;
	private TextView backButton;
	private String imagePath;
	/**
	 * Kept so onDestroy can recycle it.
	 */
	private Bitmap sourceBitmap;

	final void saveCropAndFinish() {
		View rootView = findViewById(android.R.id.content);
		rootView.setDrawingCacheEnabled(true);
		// The crop is taken from what is drawn on screen at the current zoom, not from the decoded
		// source pixels.
		Bitmap drawingCache = rootView.getDrawingCache();
		int[] rect=computeCropRect();
		// Bitmap.createBitmap throws for a zero or negative size, so such rectangles finish
		// without a result instead.
		if (rect[2] > 0 && rect[3] > 0) {
			Bitmap targetBitmap = Bitmap.createBitmap(drawingCache, rect[0], rect[1], rect[2], rect[3],
					null, false);
			String croppedPath = ImageUtils.saveBitmap(targetBitmap, "", "hers/useravaster",
					false, 0);
			// Only the saved path is returned, so the cropped bitmap is released right after
			// saving.
			targetBitmap.recycle();
			Intent intent = new Intent();
			intent.putExtra("id", croppedPath);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Intersects the image bounds from getBitmapLocation (left, top, right, bottom) with the frame
	 * and returns x, y, width, height. E.g. image 0,100,720,900 and frame 0,200,720,920 give x 0,
	 * y 200, width 720, height 700 before the inset.
	 */
	private int []computeCropRect(){
		int []rect=new int[4];
		int []bitmapCoordinarte=zoomView.getBitmapLocation();
//		图片在ZoomImageView中的坐标位置
//		ZoomImageView顶部ImageView图片位置
//		左
		rect[0] = bitmapCoordinarte[0] > cropFrame.getLeft() ? bitmapCoordinarte[0] : cropFrame.getLeft();
//		顶
		rect[1]= bitmapCoordinarte[1] > cropFrame.getTop() ? bitmapCoordinarte[1] : cropFrame.getTop();
//		计算有效裁剪大小，最大取边框大小，最小取图片大小
//		宽
		rect[2] = (bitmapCoordinarte[2] > cropFrame.getRight() ? cropFrame.getRight() : bitmapCoordinarte[2]) - rect[0];
//		高
		rect[3]=(bitmapCoordinarte[3] > cropFrame.getBottom() ? cropFrame.getBottom() : bitmapCoordinarte[3]) - rect[1];
		// Each side is inset by 2 dp, so width and height each lose 4 dp; a rectangle narrower
		// than that becomes zero or negative and is rejected in saveCropAndFinish.
		rect[0] += DensityUtils.dpToPx(2.0F);
		rect[1] += DensityUtils.dpToPx(2.0F);
		rect[2] -= DensityUtils.dpToPx(4.0F);
		rect[3] -= DensityUtils.dpToPx(4.0F);
		return rect;

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecrop);
		imagePath = getIntent().getStringExtra("id");
		zoomView = (ZoomImageView) findViewById(R.id.zoomview);
		cropFrame = (ImageView) findViewById(R.id.rectangleview);
		// The frame's height is set before the first layout pass.
		cropFrame.getLayoutParams().height = (int) DensityUtils.getScreenWidth();
		confirmButton = (TextView) findViewById(R.id.btn_conform);
		backButton = (TextView) findViewById(R.id.btn_back);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveCropAndFinish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sourceBitmap = ImageUtils.decodeScaledBitmap(imagePath);
		zoomView.setImageBitmap(sourceBitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the decoded source image once the activity is gone.
		ImageUtils.recycle(sourceBitmap);
	}
}
