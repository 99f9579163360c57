package cn.j.guang.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Shows a large local picture fitted in the view, decoded no bigger than the screen needs.
 */
public class LargeDraweeView extends ImageView {

	public LargeDraweeView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public LargeDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** path is a file path or a file:// address. */
	public void loadImage(String path) {
		if (path != null && path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sample = 1;
		while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels / 2)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
