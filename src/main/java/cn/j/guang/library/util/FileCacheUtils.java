package cn.j.guang.library.util;

import java.io.File;

/**
 * 本地文件
 */
public class FileCacheUtils {

	/** 文件或目录（含其内容）的字节数，不存在时为 0 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** 删除文件或目录（含其内容） */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Contents go first because a directory can only be deleted once empty; the result reports
		// only the top-level delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/** 本地路径转成图片加载用的 file:// 地址；已是地址的原样返回 */
	public static String toFileUri(String path) {
		if (path == null || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}
}
