/*
 * Plain mutable holder for one account's details, with one getter and setter per field. Nothing is
 * validated or defaulted, so each field stays null until its setter runs.
 */
package com.galnovex.ism;

/**
 * 账号信息：真实姓名、用户名、手机号和邮箱
 */
public class AccountInfoData {
	private String realname;
	private String username;
	/**
	 * Stored exactly as given; no format check is applied here.
	 */
	private String mobilephone;
	private String email;

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
