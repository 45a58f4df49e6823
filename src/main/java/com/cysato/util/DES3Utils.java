/*
 * Encrypts text with triple DES and back, as Base64 text: encode turns UTF-8 text into cipher
 * bytes and then into Base64, and decode undoes each step in reverse order, so decode(encode(s))
 * gives back s.
 */
package com.cysato.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密 (DESede/ECB/PKCS5Padding, Base64 text), used for passwords sent to the backend.
 */
public class DES3Utils {

	// 24-byte key shared with the backend
	private static final String KEY = "cy2016SatoHomeCamera3DES";
	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	public static String encode(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// The UTF-8 bytes of KEY are used directly as the DESede key, so KEY must stay 24 bytes
		// long to suit the cipher.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")));
	}

	public static String decode(String encryptText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		// Malformed Base64, or bytes not encrypted with this key, make decode throw instead of
		// returning text.
		return new String(cipher.doFinal(Base64.getDecoder().decode(encryptText)), "UTF-8");
	}
}
