/* Stands in for the Cheetah download SDK's DownloadUtil: the download's files, sizes and free space. */
package com.cmcm.picks.down.logic.basic;

import com.cmcm.picks.down.logic.bean.DownloadAppBean;
import com.cmcm.picks.down.logic.bean.DownloadInfo;
import com.cmcm.picks.down.util.CConstant;

import java.io.File;
import java.net.HttpURLConnection;

public class DownloadUtil {

	/** The temporary file (finished false) or the finished APK; null when its folder cannot be made. */
	public static File openFile(DownloadInfo info, boolean finished) {
		File file = new File(CConstant.getFilePathByName(info,
				finished ? CConstant.EnumSuffixType.GET_APK_SUFFIX : CConstant.EnumSuffixType.GET_TEM_SUFFIX, true));
		return file.getParentFile().isDirectory() ? file : null;
	}

	/** Full size of the resource: the total of a Content-Range answer, else Content-Length; -1 when unknown. */
	public static long getTotalSize(HttpURLConnection connection) {
		String range = connection.getHeaderField("Content-Range");
		if (range != null && range.lastIndexOf('/') >= 0) {
			try {
				return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return connection.getContentLengthLong();
	}

	public static boolean isStorageEnough(DownloadInfo info, int readLen) {
		return StorageUtil.checkStorageAvailability(info.getStorageLocationType(), info);
	}

	/** Free space in megabytes where the download is stored. */
	public static long freeSpaceOnSd(DownloadInfo info) {
		return StorageUtil.getSdcardAvailSize(StorageUtil.getStorageDirectory(info.getStorageLocationType()).getPath());
	}

	public static void updateFileSuffixOnDownloadFinish(DownloadInfo info) {
		File tmp = new File(CConstant.getFilePathByName(info, CConstant.EnumSuffixType.GET_TEM_SUFFIX, false));
		File apk = new File(CConstant.getFilePathByName(info, CConstant.EnumSuffixType.GET_APK_SUFFIX, false));
		if (tmp.exists()) {
			apk.delete();
			tmp.renameTo(apk);
		}
	}

	public static void delFile(DownloadInfo info) {
		new File(CConstant.getFilePathByName(info, CConstant.EnumSuffixType.GET_TEM_SUFFIX, false)).delete();
		new File(CConstant.getFilePathByName(info, CConstant.EnumSuffixType.GET_APK_SUFFIX, false)).delete();
	}

	public static void delFile(DownloadAppBean appBean) {
		delFile(new DownloadInfo(appBean));
	}
}
