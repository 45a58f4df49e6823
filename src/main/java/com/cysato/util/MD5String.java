package com.cysato.util;

import java.security.MessageDigest;

/**
 * MD5 签名
 */
public class MD5String {

	/** The request signature: lower-case MD5 hex of the user id followed by the token. */
	public static String SignUser(int userId, String token) {
		// The int becomes decimal text joined straight to the token: id 12 with token "ab" hashes
		// "12ab"; a null token hashes "12null".
		return getMD5(userId + token);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// "& 0xff" keeps negative bytes from sign-extending, so each byte gives exactly
				// two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
