/*
 * Plain holder of two strings, each null until its setter runs; nothing here checks or changes
 * them.
 */
package com.galnovex.ism.vo;

/**
 * UAP 接口返回的用户：用户名和用户编码
 */
public class IsmUserInfo {
	private String username;
	private String usercode;

	public String getUsername() {
		return username;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
}
