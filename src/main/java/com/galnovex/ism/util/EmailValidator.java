/*
 * Checks email format against one precompiled regex and rejects null.
 */
package com.galnovex.ism.util;

import java.util.regex.Pattern;

/**
 * 邮箱格式检查
 */
public class EmailValidator {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isValid(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
