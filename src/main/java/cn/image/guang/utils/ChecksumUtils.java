package cn.image.guang.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The vkey that signs reply and vote requests.
 */
public class ChecksumUtils {

	/** CRC32 of the UTF-8 bytes of text, as a signed int. */
	public static int checksum(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return (int) crc.getValue();
	}
}
