/* Stands in for the Cheetah download SDK's CConstant: where a download's file lives under its storage location. */
package com.cmcm.picks.down.util;

import com.cmcm.picks.down.logic.basic.StorageUtil;
import com.cmcm.picks.down.logic.bean.DownloadInfo;

import java.io.File;

public class CConstant {

	/** Download folder below each storage root. */
	public static final String apk_path = "/download/apk";

	public enum EnumSuffixType {
		GET_TEM_SUFFIX(".tmp"),
		GET_APK_SUFFIX(".apk");

		final String suffix;

		EnumSuffixType(String suffix) {
			this.suffix = suffix;
		}
	}

	/** e.g. {external storage}/download/apk/com.example.app_12.tmp; mkdirs creates the folder. */
	public static String getFilePathByName(DownloadInfo info, EnumSuffixType type, boolean mkdirs) {
		File dir = new File(StorageUtil.getStorageDirectory(info.getStorageLocationType()), apk_path);
		if (mkdirs && !dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, info.getPkname() + "_" + info.getAppid() + type.suffix).getPath();
	}
}
