/* Stands in for the TLog SDK's LogHeader: the four bytes a .tlog file starts with. */
package com.alibaba.sdk.android.tlog.collect;

public class LogHeader {
	public static final byte[] MAGIC_BYTES = { 'T', 'L', 'O', 'G' };
}
