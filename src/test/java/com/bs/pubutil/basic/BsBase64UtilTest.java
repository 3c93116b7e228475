/*
 * Checks that BsBase64Util round-trips Chinese text and raw bytes through both standard and
 * URL-safe Base64, using the default charset and GBK.
 */
package com.bs.pubutil.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.bs.pubutil.type.CharType;

import org.junit.Test;

public class BsBase64UtilTest {

	private static final String TEXT = "中文测试 Base64?>>";

	@Test
	public void chineseTextRoundTripsInUtf8AndGbk() {
		String utf8 = BsBase64Util.encodeBase64String(TEXT);
		String gbk = BsBase64Util.encodeBase64String(TEXT, CharType.GBK);
		// The two results must differ, which shows that the charset argument changes which bytes
		// get encoded.
		assertNotEquals(utf8, gbk);
		assertEquals(TEXT, BsBase64Util.decodeBase64String(utf8));
		assertEquals(TEXT, BsBase64Util.decodeBase64String(gbk, CharType.GBK));
		assertEquals(TEXT, BsBase64Util.decodeBase64String(utf8.getBytes()));
		assertEquals(TEXT, BsBase64Util.decodeBase64String(gbk.getBytes(), CharType.GBK));
	}

	@Test
	public void bytesRoundTrip() {
		byte[] data = { 0, (byte) 0xfb, (byte) 0xff, 127 };
		String enc = BsBase64Util.encodeBase64String(data);
		// The bytes 00 fb ff 7f split into six-bit groups 0, 15, 47, 63, 31, 48, which are A P v /
		// f w, followed by == for the short final group.
		assertEquals("APv/fw==", enc);
		assertArrayEquals(data, BsBase64Util.decodeBase64(enc));
		assertArrayEquals(data, BsBase64Util.decodeBase64(enc.getBytes()));
	}

	@Test
	public void urlSafeEncodingsDecodeBack() {
		// fb ff splits into groups 62, 63 and 60. Standard Base64 writes these as +/8=, while the
		// URL-safe form writes -_8 with no padding.
		assertEquals("-_8", BsBase64Util.encodeBase64UrlString(new byte[] { (byte) 0xfb, (byte) 0xff }));
		String url = BsBase64Util.encodeBase64UrlString(TEXT);
		String gbk = BsBase64Util.encodeBase64UrlString(TEXT, CharType.GBK);
		assertFalse(url.matches(".*[+/=].*") || gbk.matches(".*[+/=].*"));
		// The ordinary decoder must also accept the URL-safe alphabet and the missing padding.
		assertEquals(TEXT, BsBase64Util.decodeBase64String(url));
		assertEquals(TEXT, BsBase64Util.decodeBase64String(gbk, CharType.GBK));
	}
}
