/*
 * A login type counts as missing when it is null or contains only whitespace.
 */
package com.galnovex.ism.util;

/**
 * 登录方式的检查
 */
public class LoginTypeChecker {

	/** 没有保存登录方式（空或空白） */
	public static boolean isEmpty(String loginType) {
		return loginType == null || loginType.trim().length() == 0;
	}
}
