/*
 * Hashes the password's UTF-8 bytes with MD5 into 32 lowercase hex characters.
 */
package com.galnovex.ism.util;

import java.security.MessageDigest;

/**
 * 提交的密码：MD5，小写十六进制
 */
public class PasswordUtil {

	public static String encrypt(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					password.getBytes("UTF-8"))) {
				// b & 0xff maps a negative byte into 0..255 so that %02x prints two digits; for
				// example, -1 gives "ff". Checked exceptions are rethrown as
				// IllegalStateException.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
