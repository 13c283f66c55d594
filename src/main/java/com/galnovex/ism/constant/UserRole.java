/*
 * Two roles, each with a code string and a name. For example, GALNOVEX_DEVELOPER has code "4" and
 * name "developer".
 */
package com.galnovex.ism.constant;

/**
 * 用户角色：code 是会话里保存的角色编码，value 是角色名
 */
public enum UserRole {
	CUSTOMER_USER("3", "customer"), GALNOVEX_DEVELOPER("4", "developer");

	private final String code;
	private final String value;

	UserRole(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}
}
