/*
 * Shows a large preview of one picture, a strip of picture numbers and a strip of colour filters.
 * Each picture's chosen filter id is stored on its LvjingImageEntity. The preview is a
 * screen-width decoded copy, previewSource, drawn through matrixOf(id) into previewBitmap.
 * setImages loads a list on the UI thread, showPicture decodes a new source, and chooseFilter
 * records the id; both end in renderPreview. obtainResultImage later writes every picture at full
 * size on DailyNew's executor. ImageOptionsFragment also uses the static helpers matrixOf,
 * applyMatrix and saveFiltered.
 */
package cn.j.guang.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.image.guang.utils.ImageUtils;
import cn.j.guang.DailyNew;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DensityUtils;

/**
 * 滤镜：预览当前图片，下方一排滤镜（颜色矩阵）。每张图片记住自己的滤镜（LvjingImageEntity.id，
 * "YT" 为原图）。obtainResultImage 在后台按原尺寸处理并保存，写入 lvjing_img_path，然后给 handler
 * 发 what 0（obj 为整个列表）或失败时 what 1。
 */
public class LvJingFragment extends Fragment {

	/**
	 * matrixOf returns null for this id, so applyMatrix makes a plain copy and the saved file is
	 * unfiltered.
	 */
	public static final String ORIGINAL = "YT";
	/** Filter ids; each one's colour matrix is built by matrixOf. */
	static final String[] FILTER_IDS = { ORIGINAL, "HB", "HJ", "NY", "QX", "NU" };
	static final String[] FILTER_NAMES = { "原图", "黑白", "怀旧", "暖阳", "清新", "浓郁" };

	private ArrayList<LvjingImageEntity> images = new ArrayList<LvjingImageEntity>();
	private int current;
	private ImageView previewView;
	private LinearLayout pictureStrip;
	private LinearLayout filterStrip;
	private Bitmap previewSource;
	private Bitmap previewBitmap;

	/** The colour matrix of a filter id; null for the original and unknown ids. */
	static ColorMatrix matrixOf(String id) {
		// Created before the branch and simply dropped when the id matches no filter.
		ColorMatrix m = new ColorMatrix();
		if ("HB".equals(id)) {
			m.setSaturation(0f);
		} else if ("HJ".equals(id)) {
			// A row-major 4x5 colour matrix in which each output channel mixes the input R, G and
			// B. A grey pixel of 100,100,100 becomes about 135,120,94.
			m.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0,
					0, 0, 0, 1, 0 });
		} else if ("NY".equals(id)) {
			// Scales red up and blue down and adds offsets: a pixel of 100,100,100 becomes
			// 122,106,85.
			m.set(new float[] { 1.1f, 0, 0, 0, 12, 0, 1.0f, 0, 0, 6, 0, 0, 0.85f, 0, 0, 0, 0, 0, 1, 0 });
		} else if ("QX".equals(id)) {
			// A pixel of 100,100,100 becomes 100,120,130.
			m.set(new float[] { 0.9f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 15, 0, 0, 1.1f, 0, 20, 0, 0, 0, 1, 0 });
		} else if ("NU".equals(id)) {
			m.setSaturation(1.6f);
			// postConcat applies this after the saturation step: each channel becomes 1.2x minus
			// 25, so 100 becomes 95 and 200 becomes 215.
			ColorMatrix contrast = new ColorMatrix(new float[] { 1.2f, 0, 0, 0, -25, 0, 1.2f, 0, 0, -25, 0, 0, 1.2f, 0, -25,
					0, 0, 0, 1, 0 });
			m.postConcat(contrast);
		} else {
			return null;
		}
		return m;
	}

	/** A new bitmap: src drawn through the matrix (a plain copy without one). */
	static Bitmap applyMatrix(Bitmap src, ColorMatrix matrix) {
		// Always ARGB_8888 at the source size. The caller owns the result and must recycle it.
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (matrix != null) {
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	/**
	 * Writes the original picture through the matrix as a new file in hers/lvjing; its path, or
	 * null when the picture can't be read.
	 */
	static String saveFiltered(String originPath, ColorMatrix matrix) {
		// Decodes at full size. The source is recycled right after drawing and the output right
		// after saving, so only the path is returned.
		Bitmap src = ImageUtils.decodeFile(originPath);
		if (src == null) {
			return null;
		}
		Bitmap out = applyMatrix(src, matrix);
		ImageUtils.recycle(src);
		String path = ImageUtils.saveBitmap(out, "", "hers/lvjing", false, 0);
		ImageUtils.recycle(out);
		return path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		previewView = new ImageView(getActivity());
		previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Zero height with weight 1 gives the preview all the height the two strips leave free.
		root.addView(previewView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		pictureStrip = addStrip(root);
		filterStrip = addStrip(root);
		// Filter buttons are built once per view; the picture strip is rebuilt on every setImages.
		for (int i = 0; i < FILTER_IDS.length; i++) {
			TextView item = stripItem(FILTER_NAMES[i]);
			final String id = FILTER_IDS[i];
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseFilter(id);
				}
			});
			filterStrip.addView(item);
		}
		return root;
	}

	private LinearLayout addStrip(LinearLayout root) {
		HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
		LinearLayout strip = new LinearLayout(getActivity());
		strip.setOrientation(LinearLayout.HORIZONTAL);
		scroll.addView(strip);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return strip;
	}

	private TextView stripItem(String text) {
		TextView item = new TextView(getActivity());
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		int pad = DensityUtils.dpToPx(10f);
		item.setPadding(pad, pad, pad, pad);
		return item;
	}

	/**
	 * Shows list from index pos. mode 0 lets the user move between the pictures; mode 1 shows one
	 * result. height (dp) is kept free under the preview for the host's panels.
	 */
	public void setImages(final ArrayList<LvjingImageEntity> list, final int pos, final int mode, final int height) {
		// The try-on screens call this from their compose thread.
		if (getActivity() == null) {
			return;
		}
		// Views may be touched only on the UI thread. If the fragment is detached, the call is
		// dropped. previewView must already exist when the Runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				images = list;
				// Clamps pos into the list: pos 5 with 3 pictures gives 2, and a negative pos
				// gives 0. An empty list also gives 0, and showPicture then returns early.
				current = Math.max(0, Math.min(pos, list.size() - 1));
				for (LvjingImageEntity entity : images) {
					// A missing id is normalised to ORIGINAL so the preview and the saved result
					// both treat the picture as unfiltered.
					if (entity.id == null || entity.id.length() == 0) {
						entity.id = ORIGINAL;
					}
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewView.getLayoutParams();
				// height is in dp and is converted to pixels for the margin.
				lp.bottomMargin = DensityUtils.dpToPx(height);
				previewView.setLayoutParams(lp);
				pictureStrip.removeAllViews();
				// The picture strip appears only in mode 0 with at least two pictures; its labels
				// count from 1.
				if (mode == 0 && images.size() > 1) {
					for (int i = 0; i < images.size(); i++) {
						final int index = i;
						TextView item = stripItem(String.valueOf(i + 1));
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showPicture(index);
							}
						});
						pictureStrip.addView(item);
					}
				}
				showPicture(current);
			}
		});
	}

	void showPicture(int index) {
		if (images.isEmpty()) {
			return;
		}
		current = index;
		// The view is cleared before the old source is recycled, so it never draws a recycled
		// bitmap. The decode runs on the UI thread.
		previewView.setImageBitmap(null);
		ImageUtils.recycle(previewSource);
		previewSource = ImageUtils.decodeScaledBitmap(images.get(index).origin_img_path, DensityUtils.getScreenWidth());
		renderPreview();
	}

	void chooseFilter(String id) {
		if (images.isEmpty()) {
			return;
		}
		// Stored on the entity so the choice survives switching pictures and is used by
		// obtainResultImage.
		images.get(current).id = id;
		renderPreview();
	}

	private void renderPreview() {
		previewView.setImageBitmap(null);
		// The previous result is freed before a new one is drawn. If the decode failed,
		// previewSource is null and the preview stays empty.
		ImageUtils.recycle(previewBitmap);
		previewBitmap = null;
		if (previewSource != null) {
			previewBitmap = applyMatrix(previewSource, matrixOf(images.get(current).id));
		}
		previewView.setImageBitmap(previewBitmap);
	}

	/**
	 * Writes every picture through its filter at full size, off the UI thread, then sends what 0
	 * with the list (or what 1 when a picture could not be written) to handler.
	 */
	public void obtainResultImage(final Handler handler) {
		// The list reference is captured now. Entities are updated from the worker thread, and on
		// a failure the loop stops at that picture while earlier entities keep their new paths.
		final ArrayList<LvjingImageEntity> list = images;
		DailyNew.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				for (LvjingImageEntity entity : list) {
					String path = saveFiltered(entity.origin_img_path, matrixOf(entity.id));
					if (path == null) {
						handler.obtainMessage(1, list).sendToTarget();
						return;
					}
					entity.lvjing_img_path = path;
				}
				handler.obtainMessage(0, list).sendToTarget();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The preview is detached before both bitmaps are recycled.
		previewView.setImageBitmap(null);
		ImageUtils.recycle(previewBitmap);
		ImageUtils.recycle(previewSource);
	}
}
