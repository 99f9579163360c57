/*
 * Shows the device's photos from the media store in a three-column grid, with a camera tile first,
 * and sends the chosen or newly shot picture to MagicChangeFaceActivity. onCreate calls
 * loadAllPhotos, which reads thumbnail paths into thumbnailPaths, then reads every image, newest
 * first, into the parallel lists displayPaths and originalPaths. It then posts a message, so
 * PhotoLoadHandler builds the grid rows in photos and the per-folder map photoGroups on the main
 * looper. The folder popup swaps photos for one folder's rows. The tilesBlank flag blanks the grid
 * while the face change screen is in front and restores it in onResume.
 */
package cn.j.guang.ui.activity.cosplay;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.library.util.DensityUtils;
import cn.j.guang.ui.activity.BaseActivity;
import cn.j.guang.ui.model.PhotoItem;
import cn.image.guang.utils.ImageLoader;
import cn.image.guang.utils.ImageUtils;
import cn.image.guang.utils.ToastUtils;
import cn.j.guang.DailyNew;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MagicSelectPhotoActivity extends BaseActivity implements OnClickListener {
	/**
	 * 第一个参数分组的key，第二个照片信息列表，其中图片信息 缩略图地址 thumb， 原始地址photo
	 */
	LinkedHashMap<String, List<Map<String, String>>> photoGroups = new LinkedHashMap<String, List<Map<String, String>>>();
	/**
	 * Keyed by media image id, so loadPhotos can look up a photo's thumbnail with the id from the
	 * images table.
	 */
	private Map<Integer, String> thumbnailPaths = new HashMap<Integer, String>(); // 缩略图列表
	/**
	 * Parallel to originalPaths: index i of both lists describes the same photo, so the two must
	 * always be appended together.
	 */
	List<String> displayPaths = new ArrayList<String>();
	List<String> originalPaths = new ArrayList<String>();
	List<String> groupKeys;
	/**
	 * Rows the grid currently shows; index 0 is always the camera row built with photo "-1".
	 */
	ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
	ArrayList<Map<String, String>> selectedPhotos;
	/**
	 * True from the moment a photo is handed to face change until onResume, and while true the
	 * adapter draws transparent tiles instead of loading images.
	 */
	private boolean tilesBlank;

	private GridView photoGridView;
	PhotoAdapter photoAdapter;
	private Button confirmButton;
	TextView groupSwitcher;
	PopupWindow groupPopup;
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI looper
	 * after onCreate returns.
	 */
	Handler handler = new PhotoLoadHandler(this);

	/**
	 * Read from the "maxCount" extra, or Integer.MAX_VALUE when it is absent; only its equality
	 * with 1 is used, to pick the grid's scale handling.
	 */
	private int maxCount;
	/**
	 * Target file of the pending camera shot; it is saved in onSaveInstanceState so the shot can
	 * still be used if the activity is recreated.
	 */
	private String imagePath;
	private RelativeLayout titleBarLayout;

	/**
	 * 读取缩略图列表
	 */
	private void loadThumbnails() {
		ContentResolver resolver = getContentResolver();
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
		// Micro thumbnails are excluded, so only the larger kinds are mapped; if one image has
		// several, the last row read wins in the map.
		Cursor cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, Thumbnails.KIND + " != " + Thumbnails.MICRO_KIND, null, null);
		if (cursor == null) {
			return;
		} else if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(Thumbnails._ID);
			int columnIndexImageId = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int columnIndexThumbnailData = cursor.getColumnIndex(Thumbnails.DATA);
			do {
				int imageId = cursor.getInt(columnIndexImageId);
				String path = cursor.getString(columnIndexThumbnailData);
				thumbnailPaths.put(imageId, path);
			} while (cursor.moveToNext());
		}
		// Reached both when rows were read and when the cursor was empty.
		cursor.close();
	}

	/**
	 * 加载全部的图片
	 */
	private void loadPhotos() {
		ContentResolver resolver = getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE };
		// Sorting by DATE_MODIFIED descending makes the grid and each folder's list newest first.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		} else if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int columnIndexData = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			do {
				int id = cursor.getInt(columnIndex);
				String path = cursor.getString(columnIndexData);
				PhotoItem photoItem = new PhotoItem();
				photoItem.id = id;
				photoItem.originalPath = path;
				// A photo shows its thumbnail only when one is recorded and the file still exists;
				// otherwise the full image is shown. For example, id 42 with an existing thumbnail
				// file uses that file, while a deleted thumbnail falls back to the original path.
				if (thumbnailPaths.containsKey(id) && thumbnailPaths.get(id) != null) {
					File file = new File(thumbnailPaths.get(id));
					if (file.exists()) {
						photoItem.displayPath = thumbnailPaths.get(id);
					} else {
						photoItem.displayPath = path;
					}
				} else {
					photoItem.displayPath = path;
				}
				displayPaths.add(photoItem.displayPath);
				originalPaths.add(photoItem.originalPath);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public void markTilesBlank() {
		tilesBlank = true;
	}

	public void startChangeFace(String path) {
		// Blanking the tiles before leaving lets onStop rebind the grid without its pictures while
		// face change runs.
		markTilesBlank();
		System.gc();
		if (getIntent() == null) {
			new Intent();
		}
		Intent intent = new Intent(this, MagicChangeFaceActivity.class);
		// Copies every incoming extra, such as itemId, to face change before the image path is
		// added.
		intent.putExtras(getIntent());
		intent.putExtra("imagePath", path);
		startActivity(intent);
	}

	/**
	 * 加载全部的相簿
	 */
	void loadAllPhotos() {
		loadThumbnails();
		loadPhotos();
		// Both reads above run synchronously; the message only defers building the rows and
		// refreshing the adapter.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one the camera tile uses. On success the shot in imagePath is
		// opened; any other outcome shows the failure toast.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// A shot already used on recreation, or used here, is not opened again.
			if (imagePath != null) {
				startChangeFace(imagePath);
				imagePath = null;
			}
		} else {
			ToastUtils.show(DailyNew.appContext, "拍照失败!");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back always ends here by opening the magic home screen and closing this one.
		startActivity(new Intent(this, MagicHomeActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.cameragroup) {
			if (groupPopup == null) {
				ListView groupList = new ListView(this);
				groupList.setVerticalFadingEdgeEnabled(false);
				groupList.setDivider(new ColorDrawable(0));
				groupList.setAdapter(new GroupAdapter());
				groupList.setBackgroundColor(0xFFFFFFFF);
				// The popup is full width and two thirds of the screen height; for example, a 1920
				// pixel screen gives 1280.
				groupPopup = new PopupWindow(groupList, ViewGroup.LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenHeight() / 3.0F * 2.0F));
				// A background drawable is set together with outside-touchable and focusable, so a
				// touch outside closes the popup.
				groupPopup.setBackgroundDrawable(new BitmapDrawable());
				groupPopup.setOutsideTouchable(true);
				groupPopup.setOnDismissListener(new DismissListener(this));
				groupPopup.setFocusable(true);

				groupList.setOnItemClickListener(new ItemClickListener(this));
			}
			// The up arrow is set before the toggle check, and DismissListener clears it again
			// whenever the popup closes.
			Drawable drawable = getResources().getDrawable(R.drawable.navigationbar_arrow_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			groupSwitcher.setCompoundDrawables(null, null, drawable, null);

			// A second tap on the folder title closes an open popup instead of showing it again.
			if (groupPopup.isShowing()) {
				groupPopup.dismiss();
				return;
			}
			groupPopup.showAsDropDown(titleBarLayout);
		}
	}

	class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return photoGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder = null;
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.photogroup, null);
				groupViewHolder.thumbView = (SimpleDraweeView) convertView.findViewById(R.id.photoicon);
				groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.groupname);
				groupViewHolder.countView = (TextView) convertView.findViewById(R.id.count);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			try {
				if (photoGroups.get(groupKeys.get(position)) != null && photoGroups.get(groupKeys.get(position)).size() > 0) {
					String path = photoGroups.get(groupKeys.get(position)).get(0).get("thumb");
					if (!path.startsWith("file://")) {
						path = "file://" + path;
					}
					ImageLoader.load(groupViewHolder.thumbView, path);
				}
				// Only the last path segment is shown, so "/storage/emulated/0/DCIM/Camera"
				// appears as "Camera".
				String[] paths = groupKeys.get(position).split("/");
				groupViewHolder.nameView.setText(paths[paths.length - 1]);
				groupViewHolder.countView.setText("(" + photoGroups.get(groupKeys.get(position)).size() + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	class GroupViewHolder {
		SimpleDraweeView thumbView;
		TextView nameView;
		TextView countView;
	}

	class PhotoViewHolder {
		public SimpleDraweeView imageView;
	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position).get("thumb");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoViewHolder photoViewHolder = null;
			if (convertView == null) {
				photoViewHolder = new PhotoViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.selectphoto_item, null);
				photoViewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.photo);
				convertView.findViewById(R.id.select).setVisibility(View.GONE);
				convertView.setTag(photoViewHolder);
			} else {
				photoViewHolder = (PhotoViewHolder) convertView.getTag();
			}
			// The listener is set on every bind because recycled views move to other positions.
			photoViewHolder.imageView.setOnClickListener(new PhotoClickListener(this, position));
			if (tilesBlank) {
				photoViewHolder.imageView.setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			} else {
				// Each tile is a square one third of the screen width; a 1080 pixel wide screen
				// gives 360 by 360.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) DensityUtils.getScreenWidth() / 3, (int) DensityUtils.getScreenWidth() / 3);
				photoViewHolder.imageView.setLayoutParams(lp);
				String path = photos.get(position).get("thumb");
				if (!path.startsWith("file://")) {
					path = "file://" + path;
				}
				ImageLoader.load(photoViewHolder.imageView, path);
				if (maxCount != 1) {
					// The camera row has an empty thumb, so the image requested above is replaced
					// by the camera icon, centred without scaling.
					if ("-1".equals(photos.get(position).get("photo"))) {
						photoViewHolder.imageView.setScaleType(ScaleType.CENTER);
						photoViewHolder.imageView.setImageResource(R.drawable.ic_take_selectphoto);
					} else {
						photoViewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
					}
				} else {
					// When maxCount is 1, only the camera row sets a scale type; photo tiles keep
					// whatever is already on the view.
					if ("-1".equals(photos.get(position).get("photo"))) {
						photoViewHolder.imageView.setScaleType(ScaleType.CENTER);
						photoViewHolder.imageView.setImageResource(R.drawable.ic_take_selectphoto);
					}
				}
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		if (savedInstanceState != null) {
			// Extras saved in onSaveInstanceState are merged back into the intent, so later reads
			// of getIntent see them again.
			Intent intent = getIntent() == null ? new Intent() : getIntent();
			intent.putExtras(savedInstanceState);
			intent.putExtra("itemId", savedInstanceState.getString("itemId"));
			setIntent(intent);
			imagePath = savedInstanceState.getString("path");
			// On recreation, a saved path to a non-empty file skips the grid and goes straight to
			// face change, once: the shot is then used, so the camera's answer opens nothing more.
			if (imagePath != null && new File(imagePath).length() > 0) {
				startChangeFace(imagePath);
				imagePath = null;
			}
		}
		photoGridView = (GridView) findViewById(R.id.photogridview);
		confirmButton = (Button) findViewById(R.id.confirm);
		groupSwitcher = (TextView) findViewById(R.id.cameragroup);
		titleBarLayout = (RelativeLayout) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(this);
		confirmButton.setVisibility(View.GONE);
		groupSwitcher.setOnClickListener(this);
		// Must run after any restored extras have been merged into the intent above.
		maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);
		selectedPhotos = new ArrayList<Map<String, String>>();
		photoAdapter = new PhotoAdapter();
		photoGridView.setAdapter(photoAdapter);
		photoGridView.setSelector(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		// Called last, because the handler it posts to uses photoAdapter, which is assigned just
		// above.
		loadAllPhotos();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from face change clears the blank state and rebinds the grid, so the images
		// load again.
		if (tilesBlank) {
			tilesBlank = false;
			photoAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// Any exception in these puts is ignored, so the super call still runs.
			outState.putAll(getIntent().getExtras());
			outState.putString("path", imagePath);
			outState.putString("itemId", getIntent().getStringExtra("itemId"));
		} catch (Exception e) {
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// While face change is in front, rebinding replaces the grid's pictures with transparent
		// drawables.
		if (tilesBlank) {
			photoAdapter.notifyDataSetChanged();
		}
		super.onStop();
	}

	/**
	 * The media store has been read: groups by folder, and the grid shows the camera first and then
	 * every photo, newest first.
	 */
	static class PhotoLoadHandler extends Handler {
		private final MagicSelectPhotoActivity activity;

		PhotoLoadHandler(MagicSelectPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Both collections are cleared first, so handling the message again rebuilds them
			// rather than appending duplicates.
			activity.photoGroups.clear();
			activity.photos.clear();
			activity.photos.add(photoRow("", "-1"));
			for (int i = 0; i < activity.originalPaths.size(); i++) {
				Map<String, String> row = photoRow(activity.displayPaths.get(i), activity.originalPaths.get(i));
				activity.photos.add(row);
				// Photos are grouped by parent folder; the LinkedHashMap orders folders by their
				// newest photo, since rows arrive newest first.
				String folder = new File(activity.originalPaths.get(i)).getParent();
				if (!activity.photoGroups.containsKey(folder)) {
					activity.photoGroups.put(folder, new ArrayList<Map<String, String>>());
				}
				// The same row object goes into both photos and its folder list, so the two share
				// rows.
				activity.photoGroups.get(folder).add(row);
			}
			// GroupAdapter and ItemClickListener map list positions to folders through this
			// snapshot, so it must be rebuilt whenever photoGroups changes.
			activity.groupKeys = new ArrayList<String>(activity.photoGroups.keySet());
			activity.photoAdapter.notifyDataSetChanged();
		}

		/** One row of photos: the picture shown ("thumb") and the file ("photo"; "-1" the camera). */
		static Map<String, String> photoRow(String thumb, String photo) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("thumb", thumb);
			row.put("photo", photo);
			return row;
		}
	}

	/** The folder list has closed: the arrow points down again. */
	static class DismissListener implements PopupWindow.OnDismissListener {
		private final MagicSelectPhotoActivity activity;

		DismissListener(MagicSelectPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			activity.groupSwitcher.setCompoundDrawables(null, null, null, null);
		}
	}

	/** A folder was chosen: the grid shows the camera and that folder's photos. */
	static class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final MagicSelectPhotoActivity activity;

		ItemClickListener(MagicSelectPhotoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			String key = activity.groupKeys.get(position);
			activity.photos.clear();
			activity.photos.add(PhotoLoadHandler.photoRow("", "-1"));
			// The folder's rows are added after a fresh camera row, so index 0 stays the camera in
			// every view.
			activity.photos.addAll(activity.photoGroups.get(key));
			String[] parts = key.split("/");
			activity.groupSwitcher.setText(parts[parts.length - 1]);
			activity.photoAdapter.notifyDataSetChanged();
			// Dismissing here also fires DismissListener, which removes the title arrow.
			activity.groupPopup.dismiss();
		}
	}

	/** A photo opens the face change with it; the camera row takes a new one. */
	class PhotoClickListener implements View.OnClickListener {
		private final int position;

		PhotoClickListener(PhotoAdapter adapter, int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The row is read at click time from the current photos list, so a folder switch is
			// reflected at the same position.
			String photo = photos.get(position).get("photo");
			if ("-1".equals(photo)) {
				// The path is kept in imagePath before the camera starts, so onActivityResult, or
				// a recreated activity, knows where the shot was written.
				imagePath = ImageUtils.buildFilePath("", "hers/change_face", false, 0);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT with a file Uri asks the camera app to write the full image to that
				// path rather than return a small bitmap.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(new File(imagePath)));
				startActivityForResult(intent, 0);
			} else {
				startChangeFace(photo);
			}
		}
	}
}
