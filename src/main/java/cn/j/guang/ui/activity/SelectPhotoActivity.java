/*
 * Lets the user pick up to maxCount local images and returns their paths with one filter entity
 * per path. shouldContinueWithIntent reads the extras and preloads the prior selection.
 * onContentReady scans storage and fills the grid, and taps go through togglePhoto. In single-pick
 * mode togglePhoto returns the pick at once; otherwise it grows the selected list up to maxCount.
 * photos holds every found path in display order, while selected holds the chosen paths in pick
 * order; the adapter reads both.
 */
package cn.j.guang.ui.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.FileCacheUtils;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks local photos (the device's DCIM and Pictures folders, newest first).
 * <p>
 * Extras: "maxCount" (default 1), "issns" (post pictures), "withTakephoto" (a camera button in the
 * title), and the current selection as "loadimagepath" with its "lvjingimgentitylist". For post
 * pictures or a maxCount above 1 the pick is confirmed with the title's button; otherwise a single
 * pick returns at once. A tap on a chosen photo previews the chosen ones (ImagePreviewActivity)
 * from it; its check box unchooses it.
 * Result 200 with "loadimagepath" and "selectItemsPreview" (the chosen paths) and
 * "lvjingimgentitylist" (one entity per path, keeping the edits of those passed in).
 */
public class SelectPhotoActivity extends BaseActivity {

	/**
	 * Request code for CameraActivity; onActivityResult checks it together with RESULT_TAKEN.
	 */
	private static final int REQUEST_CAMERA = 1;
	/**
	 * The result code callers test for; MakeAlbumSelectPhotoActivity checks for 200.
	 */
	private static final int RESULT_PICKED = 200;

	private int maxCount;
	private boolean isSns;
	private boolean withTakePhoto;
	/**
	 * The entities the caller passed in, searched by original path in entityFor so earlier edits
	 * survive; may be null.
	 */
	private ArrayList<LvjingImageEntity> givenEntities;
	private final ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Chosen paths in pick order. It may start with caller paths that are not among the photos
	 * found on the device.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private PhotoAdapter adapter;

	@Override
	protected boolean shouldContinueWithIntent(Intent intent) {
		// A zero or negative count becomes 1, which makes this a single-pick screen unless issns
		// is set.
		maxCount = Math.max(1, intent.getIntExtra("maxCount", 1));
		isSns = intent.getBooleanExtra("issns", false);
		withTakePhoto = intent.getBooleanExtra("withTakephoto", false);
		givenEntities = (ArrayList<LvjingImageEntity>) intent.getSerializableExtra("lvjingimgentitylist");
		ArrayList<String> given = intent.getStringArrayListExtra("loadimagepath");
		if (given != null) {
			selected.addAll(given);
		}
		return true;
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_photo_picker);
	}

	@Override
	protected void onViewReady() {
		setTitleText(getString(R.string.photo_picker_title));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Multi-pick screens get a confirm button labelled with the count. Because of the else-if,
		// no camera button is offered there even when withTakephoto is set.
		if (isSns || maxCount > 1) {
			setRightTextButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnSelection();
				}
			}, "");
			updateDoneText();
		} else if (withTakePhoto) {
			setRightTextButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(SelectPhotoActivity.this, CameraActivity.class), REQUEST_CAMERA);
				}
			}, getString(R.string.magic_camera));
		}
	}

	@Override
	protected void onContentReady() {
		findPhotos();
		GridView grid = (GridView) findViewById(R.id.photo_picker_grid);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				// A chosen photo opens the preview at its index within selected, not within
				// photos. For example, with selected [c, a], tapping a opens curPos 1.
				if (selected.contains(path)) {
					Intent preview = new Intent(SelectPhotoActivity.this, ImagePreviewActivity.class);
					preview.putStringArrayListExtra("photoPath", new ArrayList<String>(selected));
					preview.putExtra("curPos", selected.indexOf(path));
					startActivity(preview);
				} else {
					togglePhoto(path);
				}
			}
		});
		// When no images are found, the grid is hidden and the empty notice is shown instead.
		if (photos.isEmpty()) {
			grid.setVisibility(View.GONE);
			findViewById(R.id.photo_picker_empty).setVisibility(View.VISIBLE);
		}
	}

	private void findPhotos() {
		ArrayList<File> files = new ArrayList<File>();
		// A depth of 2 scans each folder plus up to two levels of subfolders.
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 2);
		collectImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 2);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Sorts by larger lastModified first, so the newest photo sits at position 0.
				// Long.compare avoids the overflow that casting a subtraction to int could cause.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File file : files) {
			photos.add(file.getAbsolutePath());
		}
	}

	private static void collectImages(File dir, List<File> into, int depth) {
		// listFiles gives null when the path is not a readable directory, so such a folder adds
		// nothing.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Lower-casing lets names such as ".JPG" match the extension tests. Only non-empty
			// files with a listed extension are collected.
			String name = child.getName().toLowerCase();
			if (child.isDirectory()) {
				// Folders starting with a dot are skipped, and the recursion stops once depth
				// reaches zero.
				if (depth > 0 && !name.startsWith(".")) {
					collectImages(child, into, depth - 1);
				}
			} else if (child.length() > 0 && (name.endsWith(".jpg") || name.endsWith(".jpeg")
					|| name.endsWith(".png") || name.endsWith(".webp") || name.endsWith(".gif"))) {
				into.add(child);
			}
		}
	}

	final void togglePhoto(String path) {
		// Removal is tried first, so tapping a photo that is already chosen unchooses it in every
		// mode.
		if (selected.remove(path)) {
			adapter.notifyDataSetChanged();
			updateDoneText();
			return;
		}
		// Single-pick mode replaces any earlier selection and returns at once, with no confirm
		// step.
		if (!isSns && maxCount == 1) {
			selected.clear();
			selected.add(path);
			returnSelection();
			return;
		}
		// At the limit the pick is refused with a toast. For example, with maxCount 3 and three
		// photos chosen, a fourth is rejected.
		if (selected.size() >= maxCount) {
			ToastUtils.show(this, getString(R.string.photo_picker_max, maxCount));
			return;
		}
		selected.add(path);
		adapter.notifyDataSetChanged();
		updateDoneText();
	}

	private void updateDoneText() {
		// Single-pick screens have no confirm button, so there is nothing to label.
		if (isSns || maxCount > 1) {
			((TextView) findViewById(R.id.common_right_text))
					.setText(getString(R.string.photo_picker_done, selected.size(), maxCount));
		}
	}

	final void returnSelection() {
		ArrayList<LvjingImageEntity> entities = new ArrayList<LvjingImageEntity>();
		// One entity per path, in selection order, so the returned lists line up by index.
		for (String path : selected) {
			entities.add(entityFor(path));
		}
		Intent data = new Intent();
		// Both keys carry separate copies of the same path list.
		data.putStringArrayListExtra("loadimagepath", new ArrayList<String>(selected));
		data.putStringArrayListExtra("selectItemsPreview", new ArrayList<String>(selected));
		data.putExtra("lvjingimgentitylist", entities);
		setResult(RESULT_PICKED, data);
		finish();
	}

	/** The entity passed in for this picture (with its filter or watermark), else a new one. */
	private LvjingImageEntity entityFor(String path) {
		if (givenEntities != null) {
			for (LvjingImageEntity entity : givenEntities) {
				if (entity != null && path.equals(entity.origin_img_path)) {
					return entity;
				}
			}
		}
		// A path with no matching entity gets a fresh one with an empty second argument.
		return new LvjingImageEntity(path, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_TAKEN answer with data counts; any other camera result leaves this screen
		// open.
		if (requestCode == REQUEST_CAMERA && resultCode == CameraActivity.RESULT_TAKEN && data != null) {
			LvjingImageEntity taken = (LvjingImageEntity) data.getSerializableExtra("loadimagepath_take");
			boolean single = !isSns && maxCount == 1;
			// In multi-pick mode, a shot that would pass the limit is dropped and the screen stays
			// open. Otherwise the shot is added and the whole selection is returned at once.
			if (taken != null && (single || selected.size() < maxCount)) {
				if (single) {
					selected.clear();
				}
				selected.add(taken.origin_img_path);
				returnSelection();
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
			}
			final String path = photos.get(position);
			ImageLoader.load((SimpleDraweeView) convertView.findViewById(R.id.photo_picker_image),
					FileCacheUtils.toFileUri(path));
			CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_picker_check);
			// The check state is set on every bind because rows are recycled through convertView.
			check.setChecked(selected.contains(path));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePhoto(path);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
