/*
 * Stands in for the TLog SDK's LogFileRepository: log file names (<base>_<yyyyMMdd>.tlog, one file
 * a day), the daily roll time, the size limit and file removal.
 */
package com.alibaba.sdk.android.tlog.util;

import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogFileRepository {

	/** A file is replaced at this size, or at a tenth of the free space when that is less. */
	private static final long MAX_FILE_SIZE = 10 * 1024 * 1024;

	private static volatile String savedBaseName;

	/** "app_20240101.tlog" and "app_20240101_1712345678.tlog" both give "app". */
	public static String getBaseName(String fileName) {
		int end = fileName.indexOf('_');
		if (end < 0) {
			end = fileName.indexOf('.');
		}
		return end < 0 ? fileName : fileName.substring(0, end);
	}

	/** Today's file for the base name; null when the folder cannot be made. */
	public static String createLogFilePath(String dir, String baseName) {
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return new File(folder, baseName + "_" + day + ".tlog").getPath();
	}

	/** Records the base name of the file being written (LogFileState reads it). */
	public static void saveFileName(String baseName) {
		savedBaseName = baseName;
	}

	public static String getSavedFileName() {
		return savedBaseName;
	}

	/** Start of the next day. */
	public static long getNextRollTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** 0 when the folder's free space cannot be read. */
	public static long getMaxFileSize(String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		try {
			StatFs stat = new StatFs(folder.getPath());
			return Math.min(MAX_FILE_SIZE, stat.getAvailableBytes() / 10);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
