package cn.j.guang.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.image.guang.utils.ImageUtils;
import cn.j.guang.DailyNew;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.task.SubmitTask;
import cn.j.guang.ui.view.LargeDraweeView;

/**
 * 图片编辑的选项面板：0 滤镜（LvJingFragment 的滤镜），1 一键美颜（提亮、柔和、偏暖三档），2 水印
 * （由编辑页的开关决定，面板无选项）。选中一项即在预览上显示；applyEffect 在后台按原图处理并保存为
 * 图片的 lvjing_img_path，再像 SubmitTask 一样给 handler 发 MSG_SUBMIT_DONE / MSG_SUBMIT_FAILED。
 */
public class ImageOptionsFragment extends Fragment {

	static final String[] BEAUTY_IDS = { "MY1", "MY2", "MY3" };
	static final String[] BEAUTY_NAMES = { "轻度", "中度", "高度" };

	private LinearLayout optionStrip;
	private Handler handler;
	private LargeDraweeView previewView;
	private LinearLayout progressBar;
	private ArrayList<LvjingImageEntity> entities;
	private int position;
	/** The option chosen in the open tab; null leaves the picture as it is. */
	private String chosenId;
	private Bitmap previewSource;
	private Bitmap previewBitmap;

	/** Beautify: brighter, a little less contrast and saturation, warmer, stronger per level. */
	static ColorMatrix beautyMatrix(String id) {
		int level = 0;
		for (int i = 0; i < BEAUTY_IDS.length; i++) {
			if (BEAUTY_IDS[i].equals(id)) {
				level = i + 1;
			}
		}
		if (level == 0) {
			return LvJingFragment.matrixOf(id);
		}
		float contrast = 1f - 0.06f * level;
		float lift = 14f * level + 128f * (1f - contrast);
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(1f - 0.08f * level);
		m.postConcat(new ColorMatrix(new float[] { contrast, 0, 0, 0, lift + 4 * level, 0, contrast, 0, 0, lift, 0, 0,
				contrast, 0, lift - 2 * level, 0, 0, 0, 1, 0 }));
		return m;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
		optionStrip = new LinearLayout(getActivity());
		optionStrip.setOrientation(LinearLayout.HORIZONTAL);
		scroll.addView(optionStrip);
		return scroll;
	}

	public void setPanelVisibility(int visibility) {
		if (getView() != null) {
			getView().setVisibility(visibility);
		}
	}

	/** Preview results computed off the UI thread come back through this handler. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPreviewViews(LargeDraweeView previewView, LinearLayout progressBar) {
		this.previewView = previewView;
		this.progressBar = progressBar;
	}

	/** Opens tab (0 filter, 1 beautify, 2 watermark) for the picture at pos. */
	public void showOptions(ArrayList<LvjingImageEntity> list, int pos, int tab) {
		entities = list;
		position = pos;
		chosenId = null;
		previewSource = null;
		optionStrip.removeAllViews();
		String[] ids = tab == 0 ? LvJingFragment.FILTER_IDS : (tab == 1 ? BEAUTY_IDS : new String[0]);
		String[] names = tab == 0 ? LvJingFragment.FILTER_NAMES : BEAUTY_NAMES;
		for (int i = 0; i < ids.length; i++) {
			final String id = ids[i];
			TextView item = new TextView(getActivity());
			item.setText(names[i]);
			item.setGravity(Gravity.CENTER);
			int pad = DensityUtils.dpToPx(10f);
			item.setPadding(pad, pad, pad, pad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(id);
				}
			});
			optionStrip.addView(item);
		}
	}

	/** Shows the option on a screen-sized copy of the picture, worked out off the UI thread. */
	void choose(final String id) {
		chosenId = id;
		progressBar.setVisibility(View.VISIBLE);
		final String path = entities.get(position).origin_img_path;
		DailyNew.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				if (previewSource == null) {
					previewSource = ImageUtils.decodeScaledBitmap(path, DensityUtils.getScreenWidth());
				}
				final Bitmap shown = previewSource == null ? null
						: LvJingFragment.applyMatrix(previewSource, beautyMatrix(id));
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (shown != null) {
							previewView.setImageBitmap(shown);
							ImageUtils.recycle(previewBitmap);
							previewBitmap = shown;
						}
					}
				});
			}
		});
	}

	/**
	 * Writes the picture through the chosen option at full size and makes it the picture's
	 * processed file; then MSG_SUBMIT_DONE (arg1 the index, arg2 1: return the list and close, obj
	 * the list) or MSG_SUBMIT_FAILED. With nothing chosen the list goes back unchanged.
	 */
	public void applyEffect(final Handler target) {
		final ArrayList<LvjingImageEntity> list = entities;
		final int index = position;
		final String id = chosenId;
		progressBar.setVisibility(View.VISIBLE);
		DailyNew.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				LvjingImageEntity entity = list.get(index);
				if (id != null) {
					String path = LvJingFragment.saveFiltered(entity.origin_img_path, beautyMatrix(id));
					if (path == null) {
						target.obtainMessage(SubmitTask.MSG_SUBMIT_FAILED, index, 0, list).sendToTarget();
						return;
					}
					entity.lvjing_img_path = path;
					entity.id = id;
					entity.hasShuiyin = false; // made from the original: no watermark
				}
				target.obtainMessage(SubmitTask.MSG_SUBMIT_DONE, index, 1, list).sendToTarget();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		previewSource = null;
	}
}
