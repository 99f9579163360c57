/*
 * Shows a grid of picked pictures followed by an "add" cell, and keeps three index-aligned lists
 * in step: stored picture paths, preview paths and the picture entities that drive the adapter.
 * The picker is launched with all three lists and request code 15. Its results come back through
 * onPhotoResult, which replaces the lists, or through onTakePhotoResult, which appends one camera
 * shot. Removing by index or by original path drops the same index from each list and then redraws
 * the grid. Once a SendContentFragment is set, launches go through that fragment, and a removal
 * either notifies the fragment or tells LvjingManager, depending on the fragment's host activity.
 */
package cn.j.guang.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.j.guang.entity.sns.postsend.LvjingImageEntity;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.library.util.FileCacheUtils;
import cn.j.guang.net.upload.LvjingManager;
import cn.j.guang.ui.activity.CirclePostActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.post.PostEditActivity;
import cn.j.guang.ui.fragment.SendContentFragment;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.CollectionUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PictureGridView extends LinearLayout {

	/**
	 * Preview paths, kept at the same indexes as picturePaths; both lists are sent to the picker
	 * and replaced by its result.
	 */
	public ArrayList<String> previewPicturePaths;
	public ArrayList<String> picturePaths;

	SendContentFragment fragment;

	private PictureAdapter adapter;
	private GridView gridView;
	private int itemSize;

	/**
	 * Entities behind the grid cells. The adapter's count and item lookup read this list, not the
	 * path lists, so entry i is expected to match entry i of each path list.
	 */
	ArrayList<LvjingImageEntity> lvjingImgList = new ArrayList<LvjingImageEntity>();

	public PictureGridView(Context context) {
		super(context);

		previewPicturePaths = new ArrayList<String>();
		picturePaths = new ArrayList<String>();
		initView(context);
	}

	public PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		previewPicturePaths = new ArrayList<String>();
		picturePaths = new ArrayList<String>();
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so the layout root's own XML layout parameters are dropped
		// and the explicit fill-parent parameters below apply instead.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.grid_view_add_picture, null);
		gridView = (GridView) view.findViewById(R.id.gridview);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// four items per row, minus item spacing and the side margins
		itemSize = (int) ((getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(10.0F) * 8 - getContext()
				.getResources().getDimension(R.dimen.common_normal_margin) * 2) / 4);

		// The item size computed above gives square cells. For example, on a 1080 px screen where
		// 10 dp is 30 px and the margin is 48 px: (1080 - 240 - 96) / 4 = 186 px.
		adapter = new PictureAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PictureItemClickListener(this, context));

	}

	/**
	 * add a row data to source
	 */
	private void addPaths(ArrayList<String> preview, ArrayList<String> pictures) {
		// Appends only when pictures is non-empty, and preview is appended as given, so callers
		// must pass two lists of the same length. The adapter is refreshed in either case.
		if (!CollectionUtils.isEmpty(pictures)) {
			previewPicturePaths.addAll(preview);
			picturePaths.addAll(pictures);
		}
		adapter.notifyDataSetChanged();
	}

	private long lastClickTime;

	/**
	 * select photos
	 */
	public void selectPhotos() {
		long nowTime = System.currentTimeMillis();
		// Debounce: a call within 1000 ms of the last accepted one is ignored. For example, taps
		// at 5000 ms and 5600 ms launch the picker once.
		if (nowTime - lastClickTime < 1000L) {
			return;
		}
		lastClickTime = nowTime;
		// With no fragment, the view's context is cast to Activity to start the picker, so this
		// view must live directly in an Activity.
		if (fragment == null) {
			Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
			intent.putExtra("issns", true);
			intent.putExtra("maxCount", 12);
			intent.putExtra("lvjingimgentitylist", lvjingImgList);
			intent.putStringArrayListExtra("loadimagepath", picturePaths);
			intent.putStringArrayListExtra("selectItemsPreview", previewPicturePaths);
			((Activity) getContext()).startActivityForResult(intent, 15);
		} else {
			Intent intent = new Intent(fragment.getActivity(), SelectPhotoActivity.class);
			intent.putExtra("issns", true);
			// The picker limit is reduced by what the fragment already holds. For example, 3 held
			// pictures leave 9 selectable.
			intent.putExtra("maxCount", 12 - fragment.heldPictures());
			intent.putExtra("withTakephoto", true);
			intent.putExtra("lvjingimgentitylist", lvjingImgList);
			intent.putStringArrayListExtra("loadimagepath", picturePaths);
			intent.putStringArrayListExtra("selectItemsPreview", previewPicturePaths);
			// The result for request code 15 is delivered through the fragment's launcher rather
			// than through the hosting activity.
			fragment.getLauncher().startActivityForResult(intent, 15);
		}
	}

	/**
	 * remove a photo by index
	 * 
	 * @param photoIndex
	 */
	public void removePicture(int photoIndex) {
		// Each list is bounds-checked on its own, so an index valid for only some of the lists
		// shrinks only those lists.
		if (previewPicturePaths != null && photoIndex >= 0 && photoIndex < previewPicturePaths.size()) {
			previewPicturePaths.remove(photoIndex);
		}
		if (picturePaths != null && photoIndex >= 0 && photoIndex < picturePaths.size()) {
			picturePaths.remove(photoIndex);
		}
		if (lvjingImgList != null && photoIndex >= 0 && photoIndex < lvjingImgList.size()) {
			LvjingImageEntity lvjingImageEntity = lvjingImgList.remove(photoIndex);
			// The two branches below exclude each other. If the fragment's host is
			// CirclePostActivity or PostEditActivity, the removed entity goes to LvjingManager.
			// With any other host, the fragment receives the updated list. With no fragment,
			// neither runs.
			if (fragment != null && (fragment.getActivity() instanceof CirclePostActivity || (fragment.getActivity() instanceof PostEditActivity))) {
				LvjingManager.getInstance().removeImage(getContext(), lvjingImageEntity);
			}
			if (fragment != null && !(fragment.getActivity() instanceof CirclePostActivity) && !(fragment.getActivity() instanceof PostEditActivity)) {
				fragment.notifyImages(lvjingImgList);
			}

		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * handle image select for more than one photo
	 * 
	 * @param data
	 */
	public void onPhotoResult(int requestCode, Intent data) {
		// Only a code of 200 with non-null data is handled; any other call changes nothing.
		if (requestCode == 200 && data != null) {
			ArrayList<String> photoImagePaths = data.getStringArrayListExtra("loadimagepath");
			ArrayList<String> photoImageShowPaths = data.getStringArrayListExtra("selectItemsPreview");
			// The entity list is replaced by the returned one before the paths are checked, so it
			// changes even when the paths are rejected. Callers still holding the old list from
			// getLvjingImgList keep the old object.
			lvjingImgList = (ArrayList<LvjingImageEntity>) data.getSerializableExtra("lvjingimgentitylist");
			// The result is rejected when either path list is missing or empty, or when the two
			// lengths differ. The grid then just redraws from the new entities.
			if (photoImagePaths == null || photoImageShowPaths == null || photoImagePaths.size() <= 0 || photoImageShowPaths.size() != photoImagePaths.size()) {
				adapter.notifyDataSetChanged();
			} else {
				replacePaths(photoImageShowPaths, photoImagePaths);
			}
		}

	}

	/**
	 * remove picture by origin path
	 * 
	 * @param originPath
	 */
	public void removeByOriginPath(String originPath) {
		// Matches on origin_img_path, and equals is called on originPath, so it must be non-null.
		// The loop stops at the first match, so only one of several duplicates is removed.
		int size = lvjingImgList.size();
		for (int i = 0; i < size; i++) {
			if (originPath.equals(lvjingImgList.get(i).origin_img_path)) {
				removePicture(i);
				break;
			}
		}
	}

	public void setLvjingImgList(ArrayList<LvjingImageEntity> lvjingImgList) {
		// Copies into the existing list instead of keeping the argument, so later changes to the
		// caller's list don't reach the grid. The adapter is not refreshed here.
		this.lvjingImgList.clear();
		this.lvjingImgList.addAll(lvjingImgList);
	}

	/**
	 * replace picturePaths and previewPicturePaths
	 * 
	 * @param previewPicturePaths
	 * @param picturePaths
	 */
	public void replacePaths(ArrayList<String> previewPicturePaths, ArrayList<String> picturePaths) {
		// Copies both arguments into the existing lists and leaves lvjingImgList as it is.
		this.picturePaths.clear();
		this.previewPicturePaths.clear();
		this.previewPicturePaths.addAll(previewPicturePaths);
		this.picturePaths.addAll(picturePaths);
		adapter.notifyDataSetChanged();
	}

	/**
	 * clear picturePaths and previewPicturePaths
	 */
	public void clearAll() {
		picturePaths.clear();
		previewPicturePaths.clear();
		lvjingImgList.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * handle take photo data
	 * 
	 * @param data
	 */
	public void onTakePhotoResult(int requestCode, Intent data) {
		if (requestCode == 200 && data != null) {
			// A camera result carries one entity, and its original path serves as both the stored
			// path and the preview path.
			LvjingImageEntity model = (LvjingImageEntity) data.getSerializableExtra("loadimagepath_take");
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(model.origin_img_path);
			ArrayList<String> showpathList = new ArrayList<String>();
			showpathList.add(model.origin_img_path);
			// The entity is appended before the paths, so it takes the same last index as the
			// paths appended next.
			lvjingImgList.add(model);
			Log.e("picturePaths=" + paths, "previewPicturePaths=" + showpathList);
			// Both lists built above hold exactly one element, so addPaths is reached and
			// refreshes the grid.
			if (paths != null && showpathList != null && paths.size() > 0 && showpathList.size() == paths.size()) {
				this.addPaths(showpathList, paths);
			}
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// While there are fewer than 12 entities, one extra cell is added for the "add" cell.
			// At 12 or more, the count is capped at 12 with no "add" cell. For example, 5 entities
			// give 6 cells, and a null list gives only the "add" cell.
			int count = 1;
			if (lvjingImgList == null) {
				count = 1;
			} else if (lvjingImgList.size() >= 12) {
				count = 12;
			} else {
				count = lvjingImgList.size() + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the entity list return null, which getView renders as the "add" cell.
			if (position < lvjingImgList.size()) {
				return lvjingImgList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_view_add_picture, null);
			final LvjingImageEntity model = (LvjingImageEntity) getItem(position);

			if (model == null) {
				// trailing "add picture" cell
				convertView.findViewById(R.id.delete_grid_view_add_picture).setVisibility(GONE);
				SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_grid_view_add_picture);
				imageView.getLayoutParams().width = itemSize;
				imageView.getLayoutParams().height = itemSize;
				ImageLoader.load(imageView, "res://drawable/2130837563");
				// Taps on the image itself open the picker through AddPictureClickListener, on top
				// of the grid's item-click handling.
				imageView.setOnClickListener(new AddPictureClickListener(this));
			} else {
				SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_grid_view_add_picture);
				imageView.getLayoutParams().width = itemSize;
				imageView.getLayoutParams().height = itemSize;
				// The cell shows the entity's preferred path, turned into a file URI.
				ImageLoader.load(imageView, FileCacheUtils.toFileUri(model.getPreferedPath()));
				ImageView delButton = (ImageView) convertView.findViewById(R.id.delete_grid_view_add_picture);
				// The cell position is stored as an Integer tag so the delete listener knows which
				// index to remove.
				delButton.setTag(Integer.valueOf(position));
				delButton.setOnClickListener(new DeletePictureClickListener(this));
			}
			return convertView;
		}

	}

	public ArrayList<LvjingImageEntity> getLvjingImgList() {
		return lvjingImgList;
	}

	public ArrayList<String> getPicturePaths() {
		return picturePaths;
	}

	/**
	 * Returns a copy of picturePaths in which an entry is swapped for lvjing_img_path when the
	 * entity has a non-empty id, the same origin_img_path and a non-empty lvjing_img_path. For
	 * example, paths [a, b] with entity 1 having id x, origin b and lvjing_img_path b2 give [a,
	 * b2]. lvjingImgList.get(i) is called for each path index, so the entity list must be at least
	 * as long as the path list.
	 */
	public List<String> getPicturePathsUpload() {
		List<String> result = new ArrayList<String>();
		result.addAll(picturePaths);
		for (int i = 0; i < result.size(); i++) {
			LvjingImageEntity entity = lvjingImgList.get(i);
			if (entity != null && !TextUtils.isEmpty(entity.id)) {
				if (result.get(i).equals(entity.origin_img_path)) {
					if (!TextUtils.isEmpty(entity.lvjing_img_path)) {
						result.set(i, entity.lvjing_img_path);
					}
				}
			}
		}
		return result;
	}

	public ArrayList<String> getPreviewPicturePath() {
		return previewPicturePaths;
	}

	/**
	 * @param fragment
	 *            the fragment to set
	 */
	public void setFragment(SendContentFragment fragment) {
		// Setting a fragment changes how the picker and the editor are launched, the picker's
		// limit, and what a removal notifies.
		this.fragment = fragment;
	}


	/**
	 * A picture cell opens the picture editor on it (result 600); the add cell opens the picker.
	 */
	private static class PictureItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final PictureGridView grid;
		private final Context context;

		PictureItemClickListener(PictureGridView grid, Context context) {
			this.grid = grid;
			this.context = context;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// A position at or beyond the entity count is the "add" cell, which goes through the
			// debounced selectPhotos. A picture cell opens ImageEditActivity on the whole list at
			// that position with code 600, through the fragment when one is set.
			if (grid.lvjingImgList == null || position >= grid.lvjingImgList.size()) {
				grid.selectPhotos();
			} else if (grid.fragment != null) {
				cn.j.guang.ui.activity.ImageEditActivity.startFromFragment(grid.fragment, grid.lvjingImgList, position, false, 600);
			} else {
				cn.j.guang.ui.activity.ImageEditActivity.startWithList(context, grid.lvjingImgList, position, false, 600);
			}
		}
	}

	/**
	 * The add cell opens the picker.
	 */
	private class AddPictureClickListener implements View.OnClickListener {

		/** Made by the adapter for its add cell. */
		AddPictureClickListener(PictureAdapter adapter) {
		}

		@Override
		public void onClick(View v) {
			// Goes through the same 1000 ms debounce as a grid item click.
			selectPhotos();
		}
	}

	/**
	 * A delete button removes the picture at the position in its tag.
	 */
	private class DeletePictureClickListener implements View.OnClickListener {

		/** Made by the adapter for a picture cell's delete button. */
		DeletePictureClickListener(PictureAdapter adapter) {
		}

		@Override
		public void onClick(View v) {
			// The tag is the Integer position set in getView, unboxed here.
			removePicture((Integer) v.getTag());
		}
	}
}
