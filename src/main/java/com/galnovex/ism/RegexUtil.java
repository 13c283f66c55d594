/*
 * Static input checks that return false for null.
 */
package com.galnovex.ism;

/**
 * 输入格式检查
 */
public class RegexUtil {

	/** 11 位手机号，1 开头 */
	public static boolean checkMobilephone(String mobilephone) {
		// matches covers the whole string: "1" plus exactly ten digits, with no spaces or prefix.
		return mobilephone != null && mobilephone.matches("1\\d{10}");
	}

	/** 密码：6 到 16 位字母、数字或下划线 */
	public static boolean checkUserPwd(String password) {
		return password != null && password.matches("\\w{6,16}");
	}
}
