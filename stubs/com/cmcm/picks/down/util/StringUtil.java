/* Stands in for the Cheetah download SDK's StringUtil: byte counts in whole megabytes, as StorageUtil compares them. */
package com.cmcm.picks.down.util;

public class StringUtil {

	private static final long MB = 1024 * 1024;

	/** Bytes to megabytes, rounded up. */
	public static int getSize(long bytes) {
		return (int) ((bytes + MB - 1) / MB);
	}
}
