package com.alibaba.sdk.android.tlog.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.tlog.collect.TlogController;
import com.alibaba.sdk.android.tlog.util.LogFileRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** H3: LogFileManager writes its header, buffers and flushes records, rolls and archives its file. */
@RunWith(RobolectricTestRunner.class)
public class LogFileManagerTest {

	private static final byte[] HEADER = { 'T', 'L', 'O', 'G', 4, 7, 'd', 'e', 'm', 'o', 'K', 'e', 'y', 1, 2 };

	/** The records after the header(s): each 4-byte length, IV and AES ciphertext, decrypted. */
	private static String records(byte[] file, int from) throws Exception {
		SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest("demoKey".getBytes("UTF-8")), "AES");
		StringBuilder out = new StringBuilder();
		ByteBuffer in = ByteBuffer.wrap(file, from, file.length - from);
		while (in.remaining() > 0) {
			byte[] record = new byte[in.getInt()];
			in.get(record);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(record, 0, 16));
			out.append(new String(c.doFinal(record, 16, record.length - 16), "UTF-8")).append('|');
		}
		return out.toString();
	}

	@Test
	public void writesFlushesRollsAndArchives() throws Exception {
		TlogController.init(RuntimeEnvironment.getApplication(), "demoKey");
		new File(TlogController.getLogDir()).mkdirs();
		ShadowStatFs.registerStats(TlogController.getLogDir(), 100000, 50000, 50000);
		File file = new File(LogFileRepository.createLogFilePath(TlogController.getLogDir(), "app"));
		LogFileManager manager = new LogFileManager(file.getPath());

		assertTrue(manager.open());
		assertArrayEquals(HEADER, Files.readAllBytes(file.toPath()));

		manager.writeLog("first line");
		assertEquals("buffered, not yet in the file", HEADER.length, file.length());
		assertTrue(manager.flushBuffer());
		assertEquals("first line|", records(Files.readAllBytes(file.toPath()), HEADER.length));

		// The roll time has passed: the day's file is reopened with a fresh header before the record.
		TlogController.setNextRollTime(0);
		manager.writeLog("after roll");
		assertTrue(manager.flushBufferWhenBack());
		assertTrue(TlogController.getNextRollTime() > System.currentTimeMillis());
		byte[] rolled = Files.readAllBytes(file.toPath());
		int second = indexOf(rolled, HEADER, HEADER.length);
		assertTrue("a second header", second > HEADER.length);
		assertEquals("after roll|", records(rolled, second + HEADER.length));

		manager.writeLog("archived line");
		manager.archiveCurrentFile();
		File[] archived = file.getParentFile().listFiles((d, n) -> n.matches("app_\\d{8}_\\d+\\.tlog"));
		assertEquals(1, archived.length);
		byte[] old = Files.readAllBytes(archived[0].toPath());
		assertTrue(records(old, indexOf(old, HEADER, HEADER.length) + HEADER.length).endsWith("archived line|"));
		assertArrayEquals("the current file starts again", HEADER, Files.readAllBytes(file.toPath()));
		assertEquals(file.getName(), manager.getCurrentFileName());
	}

	/** A record that crosses the size limit stays whole: its length and its bytes go to the same file. */
	@Test
	public void aRecordAtTheSizeLimitKeepsItsLength() throws Exception {
		TlogController.init(RuntimeEnvironment.getApplication(), "demoKey");
		new File(TlogController.getLogDir()).mkdirs();
		// 10 free blocks of 4 KB: the file is replaced once it holds 4096 bytes.
		ShadowStatFs.registerStats(TlogController.getLogDir(), 100, 10, 10);
		File file = new File(LogFileRepository.createLogFilePath(TlogController.getLogDir(), "limit"));
		file.delete();
		LogFileManager manager = new LogFileManager(file.getPath());
		assertTrue(manager.open());
		// Four records of 4 + 16 + 992 or 1008 bytes: the file ends at 4095, one byte short of the limit.
		for (int n : new int[] { 976, 976, 992, 992 }) {
			char[] text = new char[n];
			Arrays.fill(text, 'x');
			manager.writeLog(new String(text));
			assertTrue(manager.flushBuffer());
		}
		assertEquals(4095, file.length());

		manager.writeLog("past the limit");
		assertTrue(manager.flushBufferWhenBack());
		assertTrue(records(Files.readAllBytes(file.toPath()), HEADER.length).endsWith("|past the limit|"));

		// Now over the limit: the next record starts a fresh file, length first.
		manager.writeLog("in a fresh file");
		assertTrue(manager.flushBufferWhenBack());
		byte[] fresh = Files.readAllBytes(file.toPath());
		assertArrayEquals(HEADER, Arrays.copyOf(fresh, HEADER.length));
		assertEquals("in a fresh file|", records(fresh, HEADER.length));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}
