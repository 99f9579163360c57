/*
 * Stands in for the Taobao hot-patch PatchMain, which loaded a patch APK's classes and let them
 * hook methods through Dexposed. No JVM here can hook methods at run time: load() only checks that
 * the (already verified) file is there and reports it loaded, without running any of its code.
 */
package com.taobao.hotpatch.patch;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

public class PatchMain {

	public static PatchResult load(Context context, String apkPath, HashMap<String, Object> options) {
		if (!new File(apkPath).isFile()) {
			return new PatchResult(false, PatchResult.FILE_NOT_FOUND, "no patch file " + apkPath);
		}
		return new PatchResult(true, 0, null);
	}
}
