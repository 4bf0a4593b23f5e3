/*
 * Hashes a string with MD5 and returns the hex digest; the class holds no state.
 */
package com.solrania.platform.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes of s, as 32 lowercase hex characters
	 */
	public static String getMD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// ORing with 0x100 forces three hex digits and substring(1) drops the first, so
				// byte 0x0a becomes "0a" rather than "a".
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}
}
