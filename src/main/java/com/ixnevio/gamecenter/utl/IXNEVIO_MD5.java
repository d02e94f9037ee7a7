/*
 * Turns text into a 32-character lowercase hex MD5 digest.
 */
package com.ixnevio.gamecenter.utl;

import java.security.MessageDigest;

public class IXNEVIO_MD5 {

	/** 文本 UTF-8 字节的 MD5，小写十六进制 */
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF maps the signed byte to 0 to 255, so %02x always prints two digits;
				// byte -1 becomes ff.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
