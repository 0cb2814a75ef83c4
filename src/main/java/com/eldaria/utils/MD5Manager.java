/*
 * Hashes the UTF-8 bytes of the text and prints each of the 16 digest bytes as two lowercase hex
 * digits. A null text throws NullPointerException. The checked exceptions cannot occur for MD5 and
 * UTF-8 on the Java platform, so they are rethrown unchecked.
 */
package com.eldaria.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密，32 位小写十六进制
 */
public class MD5Manager {
	public static String getMd5Code(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
