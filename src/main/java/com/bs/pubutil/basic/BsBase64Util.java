package com.bs.pubutil.basic;

import com.bs.pubutil.type.CharType;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * BASE64二进制转换工具<br>
 */
public class BsBase64Util {

	/**
	 * 字节数组加密成字符串<br>
	 * @param byteData 字节数组
	 * @return  已经加密的字符串
	 */
	public static String encodeBase64String(byte[] byteData) {
		// The result has no line breaks.
		return Base64.encodeBase64String(byteData);
	}
	/**
	 * 字符串加密成字符串,默认编码格式为UTF8<br>
	 * @param stringData 字符串
	 * @return  已经加密的字符串
	 */
	public static String encodeBase64String(String stringData) {
		return encodeBase64String(stringData, CharType.UTF8);
	}
	/**
	 * 字符串按指定编码格式加密成字符串<br>
	 * @param stringData 字符串
	 * @param charType 字符编码格式
	 * @return  已经加密的字符串
	 */
	public static String encodeBase64String(String stringData, CharType charType) {
		try {
			// An unknown charset name in charType.value is rethrown as IllegalAccessError, an
			// Error, so callers catching only Exception will not catch it.
			return Base64.encodeBase64String ( stringData.getBytes(charType.value) );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new java.lang.IllegalAccessError("BASE64加密失败!");
		}
	}

	/**
	 * 将BASE64解密的字节数组转换成字符串,默认转换格式为UTF8<br>
	 * @param value 待解密的字节数组
	 * @return 已经解密的字符串
	 */

	public static String decodeBase64String(byte[] value) {
		return decodeBase64String(value, CharType.UTF8);
	}
	/**
	 * 将BASE64解密的字节数组按指定编码格式转换成字符串<br>
	 * @param base64Data 待解密的字节数组
	 * @param charType 字符编码格式
	 * @return 已经解密的字符串
	 */
	public static String decodeBase64String(byte[] base64Data, CharType charType) {
		// Commons Codec decoding is lenient: characters outside the Base64 alphabet are skipped,
		// so malformed input gives truncated bytes rather than an exception.
		byte[] decValue = Base64.decodeBase64(base64Data);
		try {
			return new String (decValue, charType.value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new java.lang.IllegalAccessError("BASE64解密失败!");
		}
	}

	/**
	 * 将BASE64解密的字符串转换成字符串,默认转换格式为UTF8<br>
	 * @param value 待解密的字符串
	 * @return 已经解密的字符串
	 */
	public static String decodeBase64String(String value) {
		return decodeBase64String(value, CharType.UTF8);
	}
	/**
	 * 将BASE64解密的字符串按指定编码格式转换成字符串<br>
	 * @param value 待解密的字符串
	 * @param charType 字符编码格式
	 * @return 已经解密的字符串
	 */
	public static String decodeBase64String(String value, CharType charType) {
		// The Commons Codec decoder accepts both the standard and URL-safe alphabets, so output
		// from encodeBase64UrlString can also be decoded here.
		byte[] decValue = Base64.decodeBase64(value);
		try {
			return new String (decValue, charType.value);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new java.lang.IllegalAccessError("BASE64解密失败!");
		}
	}

	public static byte[] decodeBase64(String value) {
		return Base64.decodeBase64(value);
	}

	public static byte[] decodeBase64(byte[] value) {
		return Base64.decodeBase64(value);
	}

	/**
	 * 按指定编码格式读取字符串的字节进行URL安全的BASE64加密<br>
	 * @param stringData 字符串
	 * @param charType 字符编码格式
	 * @return 已经加密URL格式的字符串
	 */
	public static String encodeBase64UrlString(String stringData, CharType charType) {
		try {
			// The URL-safe form uses '-' and '_' instead of '+' and '/' and adds no '=' padding.
			return Base64.encodeBase64URLSafeString(stringData.getBytes(charType.value));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new java.lang.IllegalAccessError("BASE64加密失败!");
		}
	}

	/**
	 * 按UTF8读取字符串的字节进行URL安全的BASE64加密<br>
	 * @param stringData 字符串
	 * @return 已经加密URL格式的字符串
	 */
	public static String encodeBase64UrlString(String stringData) {
		return encodeBase64UrlString(stringData, CharType.UTF8);
	}

	/**
	 * 将字节数组进行URL安全的BASE64编码
	 * @param byteData byte字节
	 * @return 已经编码的URL格式的字符串
	 */
	public static String encodeBase64UrlString(byte[] byteData) {
		// Gives the same output as encodeBase64String except for the alphabet and the missing
		// padding.
		return Base64.encodeBase64URLSafeString(byteData);
	}
}
