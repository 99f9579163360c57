/*
 * Downloads a file over HttpURLConnection on DailyNew's background executor, configured through a
 * builder whose options must be set before start. Bytes go first to a ".part" file beside the
 * target, which is renamed into place only once the whole body is written, so the target never
 * holds a partial download. When enabled, progress and the outcome are shown in a notification
 * keyed by the download's id, and a finished file can then open the package installer on the main
 * thread.
 */
package cn.j.guang.net.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import cn.j.guang.DailyNew;
import cn.j.guang.library.util.IoUtils;

/**
 * 下载文件（APK）到本地：
 * DownloadRequest.with(context).showNotification(true).autoInstall(true).setTitle(t).setDestination(dir, name).start(url)
 */
public class DownloadRequest {
	private static final String CHANNEL_ID = "download";
	/**
	 * Seeding with the current time makes ids from separate runs unlikely to repeat;
	 * incrementAndGet keeps them unique within a run across threads.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

	private final Context context;
	private boolean showNotification;
	private boolean autoInstall;
	private String title;
	private String dirPath;
	private String fileName;

	private DownloadRequest(Context context) {
		// Holding only the application context keeps a download that outlives its activity from
		// holding that activity.
		this.context = context.getApplicationContext();
	}

	public static DownloadRequest with(Context context) {
		return new DownloadRequest(context);
	}

	public DownloadRequest showNotification(boolean show) {
		this.showNotification = show;
		return this;
	}

	/** 下载完成后打开安装界面 */
	public DownloadRequest autoInstall(boolean autoInstall) {
		this.autoInstall = autoInstall;
		return this;
	}

	public DownloadRequest setTitle(String title) {
		this.title = title;
		return this;
	}

	/** dirPath 为空时存到应用的下载目录 */
	public DownloadRequest setDestination(String dirPath, String fileName) {
		this.dirPath = dirPath;
		this.fileName = fileName;
		return this;
	}

	/** 在后台开始下载，返回这次下载的 id */
	public long start(final String url) {
		// The id and target are fixed on the caller's thread before the background task runs; the
		// returned id is also the notification id.
		final long id = NEXT_ID.incrementAndGet();
		final File target = targetFile(url);
		DailyNew.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				download(id, url, target);
			}
		});
		return id;
	}

	private File targetFile(String url) {
		File dir;
		if (!TextUtils.isEmpty(dirPath)) {
			dir = new File(dirPath);
		} else {
			// getExternalFilesDir returns null when shared storage is unavailable, so internal
			// storage is used instead.
			dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (dir == null) {
				dir = new File(context.getFilesDir(), "download");
			}
		}
		// Without a file name, the URL's last path segment is used; a path ending in
		// /files/app.apk gives app.apk.
		String name = TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
		return new File(dir, name);
	}

	private void download(long id, String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File part = new File(target.getPath() + ".part");
		boolean ok = false;
		try {
			target.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length; progress then stays at 0
			// until the end.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// done * 100 is computed in long, so large files do not overflow; e.g. 2,500,000
				// of 10,000,000 bytes gives 25, and only a changed percent is sent, at most about
				// 101 updates.
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != lastPercent) {
					lastPercent = percent;
					notifyProgress(id, percent, false);
				}
			}
			// Closing here flushes the file before the rename, and nulling it keeps the finally
			// block from closing it again.
			out.close();
			out = null;
			ok = part.renameTo(target);
		} catch (IOException e) {
			// Any I/O failure, including a non-200 status, leaves ok false; other exceptions are
			// not caught here.
			ok = false;
		} finally {
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!ok) {
			// Removes the partial file after a failure, including a failed rename.
			part.delete();
		}
		// The final call marks the notification finished: 100 for success, -1 for failure.
		notifyProgress(id, ok ? 100 : -1, true);
		if (ok && autoInstall) {
			install(target);
		}
	}

	/** percent 为 -1 表示失败 */
	private void notifyProgress(long id, int percent, boolean finished) {
		if (!showNotification) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels are required from API 26; creating one that already exists with the same id
			// only updates it, so calling this on every update is harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title == null ? fileName : title);
		if (finished) {
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentText(percent < 0 ? "下载失败" : "下载完成");
		} else {
			builder.setSmallIcon(android.R.drawable.stat_sys_download)
					.setOngoing(true)
					.setProgress(100, percent, false);
		}
		// Reusing the download's id replaces the progress notification instead of adding a new one
		// per update.
		nm.notify((int) id, builder.build());
	}

	private void install(final File apk) {
		// Posted to the main looper because the download finishes on a background thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Starting an activity from the application context requires NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}
}
