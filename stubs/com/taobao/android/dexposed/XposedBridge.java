/*
 * Stands in for Dexposed's XposedBridge, which hooked methods at run time on Dalvik/ART. No JVM
 * here can do that: it only remembers the group being patched; there are never hooks to remove.
 */
package com.taobao.android.dexposed;

public class XposedBridge {

	private static volatile String group;

	public static void setGroup(String groupName) {
		group = groupName;
	}

	public static void unhookGroupMethods(String groupName) {
		if (groupName != null && groupName.equals(group)) {
			group = null;
		}
	}
}
