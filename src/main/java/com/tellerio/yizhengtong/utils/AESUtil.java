package com.tellerio.yizhengtong.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a seed (its SHA-256 hash). The cipher text is Base64 of a random IV
 * followed by AES/CBC/PKCS5Padding output. digest and matches keep a one-way check value of a
 * text instead: Base64 of a random salt followed by PBKDF2 (HMAC-SHA1) of the text with it.
 */
public class AESUtil {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int SALT_BYTES = 16;

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("utf-8"));
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), "utf-8");
	}

	public static String digest(String cleartext) throws Exception {
		byte[] salt = new byte[SALT_BYTES];
		new SecureRandom().nextBytes(salt);
		return digest(salt, cleartext);
	}

	/** Whether cleartext is the text that this check value was made of; false for no check value. */
	public static boolean matches(String cleartext, String digest) {
		try {
			return digest(Arrays.copyOf(Base64.decode(digest, Base64.NO_WRAP), SALT_BYTES), cleartext).equals(digest);
		} catch (Exception e) {
			return false;
		}
	}

	private static String digest(byte[] salt, String cleartext) throws Exception {
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(cleartext.toCharArray(), salt, 10000, 256)).getEncoded();
		byte[] result = new byte[salt.length + hash.length];
		System.arraycopy(salt, 0, result, 0, salt.length);
		System.arraycopy(hash, 0, result, salt.length, hash.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	private static SecretKeySpec key(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("utf-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
