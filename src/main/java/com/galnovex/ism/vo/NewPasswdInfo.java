/*
 * Bundles what a password change needs: the user id, the login account and the old and new
 * password strings.
 */
package com.galnovex.ism.vo;

public class NewPasswdInfo {
	/**
	 * This constructor leaves all four fields null until the setters run.
	 */
	public NewPasswdInfo() {
	}

	/**
	 * Assigns the arguments in order. All four are Strings, so swapping oldPasswd and newPasswd,
	 * or userid and accountName, compiles without error and goes unnoticed here.
	 */
	public NewPasswdInfo(String userid, String accountName, String oldPasswd,
			String newPasswd) {
		super();
		this.userid = userid;
		this.accountName = accountName;
		this.oldPasswd = oldPasswd;
		this.newPasswd = newPasswd;
	}

	private String userid;
	private String accountName;// 登录帐号
	private String oldPasswd;
	private String newPasswd;

	public String getAccountName() {
		return accountName;
	}

	public String getNewPasswd() {
		return newPasswd;
	}

	public String getOldPasswd() {
		return oldPasswd;
	}

	public String getUserid() {
		return this.userid;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setNewPasswd(String newPasswd) {
		this.newPasswd = newPasswd;
	}

	public void setOldPasswd(String oldPasswd) {
		this.oldPasswd = oldPasswd;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
