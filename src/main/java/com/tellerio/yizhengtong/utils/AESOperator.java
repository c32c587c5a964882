package com.tellerio.yizhengtong.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key's and the iv's bytes used as they are, so a 16-character key
 * gives AES-128.
 */
public class AESOperator {
	private static AESOperator instance;

	private AESOperator() {
	}

	public static AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	/**
	 * Decrypts Base64 cipher text; null on any failure, a wrong key included.
	 */
	public String decrypt(String sSrc, String key, String ivs) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("ASCII"), "AES"),
					new IvParameterSpec(ivs.getBytes("ASCII")));
			byte[] original = cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT));
			return new String(original, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
}
