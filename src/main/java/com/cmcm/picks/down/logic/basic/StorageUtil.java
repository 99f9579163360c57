/*
 * Chooses and checks storage locations for a download. changeAvailableStorage tries the three
 * location types in a fixed order. On the first one that checkStorageAvailability accepts, it
 * records that type on the DownloadInfo, resets the start position and persists the change through
 * DbUtils. Availability compares free megabytes from getSdcardAvailSize with a need derived from
 * the download's sizes, and getStorageDirectory maps each type to a directory. A secondary card is
 * found through StorageManager reflection on SDK 14 and later, or by scanning fstab files before
 * that; the reflected methods live in static fields shared with getVolumePaths.
 */
package com.cmcm.picks.down.logic.basic;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings.Secure;

import com.cmcm.picks.down.application.DownloadJarApplication;
import com.cmcm.picks.down.db.DbUtils;
import com.cmcm.picks.down.logic.bean.DownloadInfo;
import com.cmcm.picks.down.util.CConstant;
import com.cmcm.picks.down.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtil {

    private static final String DATA_PATH = "/data";
    private static final int DEFAULT_THRESHOLD_PERCENTAGE = 10;

	/**
	 * Divisor that turns byte counts into whole megabytes, both here and for the internal-memory
	 * threshold.
	 */
	private static int MB = 1024 * 1024;

    /**
     * 150%
     * */
	private static double MULTIPLE_OF_APK_DOWNLOAD_AND_INSTALL_SAPCE_NEED = 1.5;

	private static int APK_COUNT_IN_INTERNAL_STORAGE = 5;

	/**
	 * Assigned only inside getPhysicalExternalSdcardFileSdk14orLater, so getVolumePaths returns
	 * null until that method has run.
	 */
	@SuppressWarnings("rawtypes")
	private static Method mMethodGetPaths;
	private static Object mStorageManager = null;

	public static boolean changeStorage(DownloadInfo info) {
		return changeAvailableStorage(info);
	}

	/**
	 * Switch the download to another storage location that has enough space
	 * 
	 * @param info
	 * @return true if a storage location was switched to
	 */
	public static boolean changeAvailableStorage(DownloadInfo info) {
		// Each candidate equal to the current type is skipped, and the fixed order 100, 101, 102
		// tries the primary external directory first and app-internal storage last.
		int storageLocationType = info.getStorageLocationType();

		// if can use sdcard
		if (100 != storageLocationType) {
			if (checkStorageAvailability(100,
					info)) {
				info.setStorageLocationType(100);
				// Resetting the start position makes the transfer begin again from zero at the
				// newly chosen location.
				info.setStartPos(0);
				DbUtils.getInstance().handleSQL(
						17, info,
						(short) 3,
						2);
				return true;
			}
		}

		// if can use Physical external sdcard
		if (101 != storageLocationType) {
			if (checkStorageAvailability(101,
					info)) {
				info.setStorageLocationType(101);
				info.setStartPos(0);
				DbUtils.getInstance().handleSQL(
						17, info,
						(short) 3,
						2);
				return true;
			}
		}

		// if can use phone memory
		if (102 != storageLocationType) {
			if (checkStorageAvailability(
					102, info)) {
				info.setStorageLocationType(102);
				info.setStartPos(0);
				DbUtils.getInstance().handleSQL(
						17, info,
						(short) 3,
						2);
				return true;
			}
		}

		// Reached when no other type passes the check; info is left unchanged.
		return false;
	}

	/**
	 * check the storage is able to use.
	 * 
	 * @param downInfo
	 * @param storageLocationType
	 */
	public static boolean checkStorageAvailability(int storageLocationType,
			DownloadInfo downInfo) {
		int fileSize = 0;
        // For signature type 4 the required size also includes getAllSize, added to getFileSize
        // before conversion.
        if (4 == downInfo
                .getSignatureType()) {
            fileSize = StringUtil.getSize(downInfo.getAllSize()
                    + downInfo.getFileSize());
        } else {
            fileSize = StringUtil.getSize(downInfo.getFileSize());
        }
		long tempFileSize = 0;
		// A partial temp file only counts when progress has started and the location being checked
		// is the download's current one, because only then does its space already hold part of the
		// file.
		if(downInfo.getProgress() > 0 && storageLocationType == downInfo.getStorageLocationType()){
			File tempFile = new File(CConstant.getFilePathByName(downInfo, CConstant.EnumSuffixType.GET_TEM_SUFFIX, false));
			if(tempFile.exists()){
				tempFileSize = StringUtil.getSize(tempFile.length());
			}
		}
		// Example: fileSize 40 gives 40 * 1.5 = 60; with a 25 temp file the need is 35. The int
		// cast drops any fraction.
		long needSize = (int) (fileSize
				* MULTIPLE_OF_APK_DOWNLOAD_AND_INSTALL_SAPCE_NEED)
				- tempFileSize;

		// check internal sdcard availability
		switch (storageLocationType) {
		case 100:
			long availabalSdcardSpace = getSdcardAvailSize(getStorageDirectory(
					100).getPath());
			// Strict comparison, so an unusable directory, reported as -1, fails whenever the need
			// is zero or more.
			if (availabalSdcardSpace > needSize) {
				return true;
			}
			break;

		// check external physical sd card availability.
		case 101:
			File externalSdcard = getStorageDirectory(101);
			// getStorageDirectory(101) falls back to the primary external directory when no card
			// is found, so that fallback is rejected here rather than counted twice.
			if ((!externalSdcard.getAbsoluteFile().equals(Environment
					.getExternalStorageDirectory().getAbsoluteFile()))) {
				if (getSdcardAvailSize(externalSdcard.getPath()) > needSize) {
					return true;
				}
			}
			break;

		// check phone memory io availability.
		case 102:
			long availabalInternalMemory = getSdcardAvailSize(getStorageDirectory(
					102).getPath());
			// Example: a /data partition of 16,000 MB with a 10 percent setting requires at least
			// 1,600 MB free. That free space is then compared with the raw fileSize, without the
			// 1.5 multiplier or the temp-file deduction.
			long threshold = getMemThreshold() / MB;
			if (availabalInternalMemory >= threshold) {
				if (availabalInternalMemory > fileSize) {
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Bytes of /data capacity above the threshold percentage; dividing by 100 before multiplying
	 * drops the remainder.
	 */
	private static long getMemCanUse() {
		StatFs statFs = new StatFs(DATA_PATH);
		long blockCount = statFs.getBlockCount();

		int percent = DEFAULT_THRESHOLD_PERCENTAGE;
		ContentResolver cr = DownloadJarApplication.mContext.getContentResolver();
		// The system setting overrides the default of 10 percent only when it is present.
		percent = Secure.getInt(cr,
				"sys_storage_threshold_percentage", percent);

		return (statFs.getBlockSize() * blockCount) / 100 * (100 - percent);
	}

	private static long getMemThreshold() {
		StatFs statFs = new StatFs(DATA_PATH);
		long blockCount = statFs.getBlockCount();

		int percent = DEFAULT_THRESHOLD_PERCENTAGE;
		ContentResolver cr = DownloadJarApplication.mContext.getContentResolver();
		percent = Secure.getInt(cr,
				"sys_storage_threshold_percentage", percent);
		// Example: 4096-byte blocks times 4,000,000 blocks is 16,384,000,000 bytes, divided by 100
		// and multiplied by 10 gives 1,638,400,000.
		return (statFs.getBlockSize() * blockCount) / 100 * percent;
	}

	/**
	 * Scanned in this order; files that do not exist are skipped.
	 */
	private static final String[] mSdPath = { "/etc/vold.fstab",
			"/etc/internal_sd.fstab", "/etc/external_sd.fstab" };

	/**
	 * get physical external sdcard absolute path
	 * 
	 * @return
	 */
	public static File getPhysicalExternalSdcardFile() {
		BufferedReader reader = null;

		try {
			for (String filePath : mSdPath) {
				if (!new File(filePath).exists()) {
					continue;
				}
				reader = new BufferedReader(new FileReader(filePath));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#")) {
						continue;
					}

					if (!line.contains("dev_mount")) {
						continue;
					}

					if (line.contains("sdcard")) {
						// Only uncommented dev_mount lines mentioning sdcard reach here, and the
						// third field of the line is taken as the mount path.
						String path = line.trim().split("[\t ]")[2];
						if (Environment.getExternalStorageDirectory()
								.getAbsolutePath().equals(path)) {
							continue;
						}

						File sdcardFile = new File(path);// 如果有多个目录，取第一个目录
						boolean isAvailable = isSdcardAvailable(sdcardFile
								.getAbsolutePath());
						// The first path that passes isSdcardAvailable wins; otherwise scanning
						// continues through the remaining lines and files.
						if (isAvailable) {
							reader.close();
							return sdcardFile;
						}
					}
				}
				reader.close();
			}

			if (reader != null) {
				reader.close();
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Method mMethodGetVolumeState = null;

	@SuppressWarnings("unchecked")
	public static File getPhysicalExternalSdcardFileSdk14orLater() {

		// Volume lookup by reflection is used only from SDK 14 on; older versions get null here.
		if (android.os.Build.VERSION.SDK_INT < 14)
			return null;
		mStorageManager = DownloadJarApplication.mContext
				.getSystemService(Context.STORAGE_SERVICE);

		try {
			// Both methods are looked up on every call; any failure, including a missing method,
			// lands in the catch and yields null.
			mMethodGetPaths = mStorageManager.getClass().getMethod(
					"getVolumePaths");
			mMethodGetVolumeState = mStorageManager.getClass().getMethod(
					"getVolumeState", new Class[] { String.class });
			String[] paths = getVolumePaths();
			if (paths == null)
				return null;

			for (int i = 0; i < paths.length; i++) {
				if (paths[i] != null) {
					// Skip the primary external storage
					if (paths[i].equals(Environment
							.getExternalStorageDirectory().getAbsolutePath())) {
						continue;
					}
					// A volume qualifies only when its reported state equals MEDIA_MOUNTED and it
					// also passes the write probe.
					if (mMethodGetVolumeState.invoke(mStorageManager, paths[i])
							.equals(Environment.MEDIA_MOUNTED)) {
						File sdcardFile = new File(paths[i]);
						final boolean isAvailable = isSdcardAvailable(sdcardFile
								.getAbsolutePath());

						if (isAvailable)
							return sdcardFile;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String[] getVolumePaths() {

		if (mMethodGetPaths != null && mStorageManager != null) {
			try {
				String[] paths = (String[]) mMethodGetPaths
						.invoke(mStorageManager);
				return paths;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * @param path
	 * @return sdcard available size,unit MB
	 */
	public static long getSdcardAvailSize(String path) {
		// Example: 1,500,000 available blocks of 4096 bytes is 6,144,000,000 bytes, which gives
		// 5,859 MB after integer division.
		if (!isSdcardAvailable(path)) {
			return -1;
		}

		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (availableBlocks * blockSize) / MB;
	}

	/**
	 * @param path
	 *            sdcard path
	 * @return false : sdcard is not available true : sdcard is available
	 */
	public static boolean isSdcardAvailable(String path) {
		try {
			File dir = new File(path);
			if (dir == null || !dir.exists() || !dir.isDirectory()
					|| !dir.canRead()) {
				return false;
			}

			// The timestamped name keeps the probe apart from existing files; a file already at
			// that name is renamed aside with "0" appended, freeing the name.
			String nomediaFileName = ".nomedia_" + System.currentTimeMillis();
			File testFile = new File(dir, nomediaFileName);
			while (testFile.exists()) {
				File newFile = new File(dir, testFile.getName() + "0");
				testFile.renameTo(newFile);
			}

			// Creating the file and then seeing it exist is the proof that the directory is
			// writable; the probe is deleted right after.
			testFile.createNewFile();
			boolean isExist = testFile.exists();
			if (!isExist) {
				return false;
			}
			testFile.delete();

			// The apk directory under the path must exist too; the parent is created only one
			// level up, and each mkdir is tried a second time if the first fails.
			File apkDir = new File(path + CConstant.apk_path);
			if (!apkDir.exists()) {
				File parentFile = apkDir.getParentFile();
				if (!parentFile.exists() && !parentFile.mkdir()) {
					parentFile.mkdir();
				}

				if (!apkDir.mkdir()) {
					apkDir.mkdir();
				}
			}
			// A plain file occupying the apk directory's name is deleted and replaced by a
			// directory.
			if (apkDir.exists() && !apkDir.isDirectory()) {
				// make sure dir is dir
				if (apkDir.delete() && !apkDir.mkdir()) {
					apkDir.mkdir();
				}
			}
			isExist = apkDir.exists();
			if(isExist){
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Get storage directory by type
	 * 
	 * @param storageLocationType
	 * @return
	 */
	public static File getStorageDirectory(int storageLocationType) {
		// The primary external directory is the default, kept for unknown types and for 101 when
		// no secondary card is found.
		File downDir = Environment.getExternalStorageDirectory();
		switch (storageLocationType) {
		case 100:
			downDir = Environment.getExternalStorageDirectory();
			break;
		case 101:
			File sdcardFile = null;
			if (Build.VERSION.SDK_INT >= 14) {
				sdcardFile = getPhysicalExternalSdcardFileSdk14orLater();
			} else {
				sdcardFile = getPhysicalExternalSdcardFile();
			}

			if (sdcardFile != null) {
				downDir = sdcardFile;
			}
			break;

		case 102:
			// Type 102 maps to the application's internal files directory.
			downDir = DownloadJarApplication.mContext.getFilesDir();
			break;
		default:
			break;
		}
		return downDir;
	}

	public static void setmDownloadurlForReport(String mDownloadurl) {
		mDownloadurlForReport = mDownloadurl;
	}

	private static String mDownloadurlForReport = "";

}
