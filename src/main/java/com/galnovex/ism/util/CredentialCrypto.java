/*
 * Encrypts and decrypts strings with AES, using the first 16 bytes of the SHA-256 digest of the
 * key text as a 128-bit key and carrying ciphertext as single-line Base64. Both directions build
 * their cipher through the same helper, so a value decrypts only with the same key string that
 * encrypted it.
 */
package com.galnovex.ism.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存的登录密码的加密：AES，密钥由 key 的 SHA-256 前 16 字节得到，结果 Base64
 */
public class CredentialCrypto {

	/**
	 * NO_WRAP keeps the output on one line, which matches the NO_WRAP decode in decrypt.
	 */
	public static String encrypt(String plain, String key) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
				.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String encrypted, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(
				Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
	}

	/**
	 * The same key string always yields the same 16-byte key, and ECB mode takes no IV, so init
	 * needs only the key.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"));
		return cipher;
	}
}
