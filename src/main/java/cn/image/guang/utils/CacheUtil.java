package cn.image.guang.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

import cn.j.guang.library.util.FileCacheUtils;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtil {

	/** The total size of the cache directories, formatted like "1.2 MB". */
	public static String getCacheSize(Context context) {
		long size = FileCacheUtils.getFileSize(context.getCacheDir())
				+ FileCacheUtils.getFileSize(context.getExternalCacheDir());
		return Formatter.formatFileSize(context, size);
	}

	public static void clearCache(Context context) {
		clear(context.getCacheDir());
		clear(context.getExternalCacheDir());
	}

	/** Deletes what dir holds, keeping dir itself. */
	private static void clear(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			FileCacheUtils.delete(child);
		}
	}
}
