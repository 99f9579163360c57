/*
 * Stands in for the TLog SDK's TlogController: the log and upload folders, the app key written in
 * each file header, the next roll time, and the cipher for log records (AES-128-CBC keyed by the
 * MD5 of the app key, a random IV before each record's ciphertext).
 */
package com.alibaba.sdk.android.tlog.collect;

import android.content.Context;

import com.alibaba.sdk.android.ConfigManager;
import com.alibaba.sdk.android.tlog.util.LogFileRepository;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TlogController {

	private static TlogController controller;
	private static String appKey;
	private static String logDir;
	private static String uploadDir;
	private static long nextRollTime;

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	private TlogController(SecretKeySpec key) {
		this.key = key;
	}

	/** Sets up TLog for the app: logs in files/tlog, files waiting for upload in files/tlog_upload. */
	public static synchronized void init(Context context, String key) {
		appKey = key;
		logDir = new File(context.getFilesDir(), "tlog").getPath();
		uploadDir = new File(context.getFilesDir(), "tlog_upload").getPath();
		nextRollTime = LogFileRepository.getNextRollTime();
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes("UTF-8"));
			controller = new TlogController(new SecretKeySpec(md5, "AES"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static TlogController getLogController() {
		return controller;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getLogDir() {
		return logDir;
	}

	public static String getUploadDir() {
		return uploadDir;
	}

	public static long getNextRollTime() {
		return nextRollTime;
	}

	public static void setNextRollTime(long time) {
		nextRollTime = time;
	}

	public static boolean isDebug() {
		return ConfigManager.DEBUG;
	}

	/** IV followed by the ciphertext; null when encryption fails. */
	public byte[] encrypt(byte[] data) {
		try {
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
