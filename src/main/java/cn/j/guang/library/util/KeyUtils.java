/*
 * Turns any string into the 32-character lowercase hex MD5 digest of its UTF-8 bytes, for use as a
 * cache key.
 */
package cn.j.guang.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存 key
 */
public class KeyUtils {

	/** 字符串的 MD5（32 位小写十六进制） */
	public static String toKey(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives the byte's 0–255 value and %02x pads it to two digits, so a byte
				// of 10 becomes "0a" and the 16 bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked instead of declared.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
