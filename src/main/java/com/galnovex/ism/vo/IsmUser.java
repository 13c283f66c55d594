/*
 * Mutable bean of fifteen String fields, each read and written through a paired accessor with no
 * validation. Flags such as dr, isalive and isuploaded are kept as Strings, so their values are
 * compared as text rather than as numbers or booleans. The class overrides neither equals nor
 * hashCode, so instances compare by identity.
 */
package com.galnovex.ism.vo;

/**
 * 手机注册 isuploaded属性：判断是否上传过头像
 */
public class IsmUser {
	private String dr;
	private String email;
	private String isalive;
	private String isuploaded;
	private String nickname;
	/**
	 * pk_user and userpk, like userid and username, are separate fields; setting one does not
	 * change the other, and nothing here keeps them in step.
	 */
	private String pk_user;
	private String role;
	/**
	 * sharecode is stored as given; no generation or uniqueness check happens in this class.
	 */
	private String sharecode;//分享码
	/**
	 * ts is a String, not a date type, so no parsing takes place.
	 */
	private String ts;
	private String userid;
	private String username;
	private String userpk;
	private String userpsncode;
	private String userrealname;
	private String usertype;

	public String getDr() {
		return dr;
	}

	public String getEmail() {
		return email;
	}

	public String getIsalive() {
		return isalive;
	}

	public String getIsuploaded() {
		return isuploaded;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPk_user() {
		return pk_user;
	}

	public String getRole() {
		return role;
	}

	public String getSharecode() {
		return sharecode;
	}

	public String getTs() {
		return ts;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserpk() {
		return userpk;
	}

	public String getUserpsncode() {
		return userpsncode;
	}

	public String getUserrealname() {
		return userrealname;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIsalive(String isalive) {
		this.isalive = isalive;
	}

	public void setIsuploaded(String isuploaded) {
		this.isuploaded = isuploaded;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPk_user(String pk_user) {
		this.pk_user = pk_user;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserpk(String userpk) {
		this.userpk = userpk;
	}

	public void setUserpsncode(String userpsncode) {
		this.userpsncode = userpsncode;
	}

	public void setUserrealname(String userrealname) {
		this.userrealname = userrealname;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

}
