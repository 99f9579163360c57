/*
 * Lists video files found under the public DCIM and Movies folders, newest first, and returns the
 * tapped one with its details. onContentReady scans both folders into videos, sorts them and
 * builds one text row per file in the same order, so a tapped position indexes straight into
 * videos. returnVideo fills a VideoEntity with the path, the size in bytes, the length read from
 * the file and a first-frame JPEG saved to the cache, then finishes with it as the result.
 */
package cn.j.guang.ui.activity.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.j.guang.R;
import cn.j.guang.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a local video (the device's DCIM and Movies folders, newest first) and returns it as
 * "exo_video_entity" (RESULT_OK), with its size, length and a first-frame thumbnail.
 */
public class VideoChooserActivity extends BaseActivity {

	private final ArrayList<File> videos = new ArrayList<File>();

	public static void startForResult(Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), VideoChooserActivity.class), requestCode);
	}

	@Override
	protected void initListeners() {
		setContentView(R.layout.activity_video_chooser);
	}

	@Override
	protected void onViewReady() {
		setTitleText(getString(R.string.video_chooser_title));
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onContentReady() {
		// A depth of 2 searches each folder and two levels of subfolders below it.
		collectVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videos, 2);
		collectVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), videos, 2);
		Collections.sort(videos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// b comes before a, so the list is in descending order and the file changed last
				// comes first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		ArrayList<String> names = new ArrayList<String>();
		for (File video : videos) {
			// Size in whole kilobytes by integer division, so 1,500,000 bytes shows as 1464KB.
			names.add(video.getName() + "  (" + video.length() / 1024 + "KB)");
		}
		ListView list = (ListView) findViewById(R.id.video_chooser_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnVideo(videos.get(position));
			}
		});
		// With no videos, the empty view takes the list's place.
		if (videos.isEmpty()) {
			list.setVisibility(View.GONE);
			findViewById(R.id.video_chooser_empty).setVisibility(View.VISIBLE);
		}
	}

	private static void collectVideos(File dir, List<File> into, int depth) {
		// A null folder, or a null result from listFiles (missing folder or no access), ends this
		// branch without error.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName().toLowerCase();
			if (child.isDirectory()) {
				// Hidden folders (leading dot) are skipped, and recursion stops once depth reaches
				// 0.
				if (depth > 0 && !name.startsWith(".")) {
					collectVideos(child, into, depth - 1);
				}
			} else if (child.length() > 0 && (name.endsWith(".mp4") || name.endsWith(".3gp"))) {
				into.add(child);
			}
		}
	}

	final void returnVideo(File file) {
		VideoEntity video = new VideoEntity();
		video.videoUrl = file.getAbsolutePath();
		video.size = file.length();
		// Both the length and the thumbnail are read here, from the file path.
		video.duration = readDuration(video.videoUrl);
		video.thumbPath = saveThumbnail(video.videoUrl);
		Intent data = new Intent();
		data.putExtra("exo_video_entity", video);
		setResult(RESULT_OK, data);
		finish();
	}

	private static long readDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration key gives milliseconds as a string; a missing value gives 0, and a file
			// that cannot be read, or a value that is not a number, throws a RuntimeException that
			// also gives 0.
			return value == null ? 0 : Long.parseLong(value);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				// release runs whether reading worked or not; its own errors are ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** "" when no frame can be read; the post then goes without a thumbnail. */
	private String saveThumbnail(String videoPath) {
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (frame == null) {
			return "";
		}
		// The time-stamped name in the app cache gives each pick its own file.
		File file = new File(getCacheDir(), "video_thumb_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG quality is 85; a failed compress returns "" just as a missing frame does.
			if (!frame.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
				return "";
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return "";
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
