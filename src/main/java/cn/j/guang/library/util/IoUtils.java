/*
 * Closes any Closeable, accepting null and swallowing IOException so cleanup in finally blocks
 * cannot throw.
 */
package cn.j.guang.library.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
