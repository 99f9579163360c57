/*
 * Stands in for the Alibaba SDK's hot-patch PatchUtils. verifyPackage checks for real: the file's
 * MD5 must equal the one in the patch list (else 50), and every entry of the patch must carry a
 * valid JAR signature made with the key whose certificate came with the patch list (else 51).
 * The Dexposed native part (loadSoFiles, isDeviceSupported) has nothing to load on this runtime.
 */
package com.alibaba.sdk.android.hotpatch.util;

import android.content.Context;

import com.alibaba.sdk.android.security.SecurityGuardService;
import com.taobao.hotpatch.patch.PatchResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PatchUtils {

	public static final int MD5_MISMATCH = 50;
	public static final int SIGNATURE_INVALID = 51;

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/** Runs hot-patch work in order on one background thread. */
	public static void execute(Runnable task) {
		EXECUTOR.execute(task);
	}

	public static boolean shouldSkipAlarm(Context context) {
		return false;
	}

	public static boolean isDeviceSupported(Context context) {
		return true;
	}

	public static PatchResult loadSoFiles(Context context) {
		return new PatchResult(true, 0, null);
	}

	/** 0 when the patch's MD5 and signature hold, else MD5_MISMATCH or SIGNATURE_INVALID. */
	public static int verifyPackage(String path, String md5, SecurityGuardService service) {
		try {
			if (md5 == null || !md5.equalsIgnoreCase(md5Hex(path))) {
				return MD5_MISMATCH;
			}
		} catch (IOException e) {
			return MD5_MISMATCH;
		}
		byte[] trustedKey = service == null ? null : service.getByteArrayFromDynamicDataStore("hotpatch.certContents");
		if (trustedKey == null) {
			return SIGNATURE_INVALID;
		}
		JarFile jar = null;
		try {
			jar = new JarFile(path, true);
			byte[] buffer = new byte[8192];
			int signedEntries = 0;
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// The signature of an entry is checked while it is read to the end.
				InputStream in = jar.getInputStream(entry);
				while (in.read(buffer) != -1) {
				}
				in.close();
				if (!signedBy(entry.getCodeSigners(), trustedKey)) {
					return SIGNATURE_INVALID;
				}
				signedEntries++;
			}
			return signedEntries > 0 ? 0 : SIGNATURE_INVALID;
		} catch (IOException e) {
			return SIGNATURE_INVALID;
		} catch (SecurityException e) {
			return SIGNATURE_INVALID;
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
	}

	private static boolean signedBy(CodeSigner[] signers, byte[] trustedKey) {
		if (signers == null) {
			return false;
		}
		for (CodeSigner signer : signers) {
			Certificate cert = signer.getSignerCertPath().getCertificates().get(0);
			if (Arrays.equals(cert.getPublicKey().getEncoded(), trustedKey)) {
				return true;
			}
		}
		return false;
	}

	private static String md5Hex(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
