/*
 * Serializable bean that holds the many fields of one user record, all read and written through
 * plain getters and setters with no validation or conversion. An instance starts empty, or from
 * the three-argument constructor, and callers fill it field by field; nothing here ties one field
 * to another. String and Integer fields stay null until set, while dr and result are primitive
 * ints that read 0 instead. Userinfo wraps an instance in its user field, so serializing a
 * Userinfo also serializes this object.
 */
package com.galnovex.ism.vo;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances written under the
	 * old value fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String pk_user;

	private String mobilephone;

	/**
	 * Stored and returned exactly as given; nothing in this class hashes, masks or clears it.
	 */
	private String password;

	private String customername;

	/**
	 * Primitive int, so it reads 0 both before any set and after setDr(0); a caller cannot tell
	 * unset from zero here, and the same holds for result.
	 */
	private int dr;

	private String email;

	private String identifyno;

	private String idnopassword;

	/**
	 * Integer rather than int, so this and isuploaded can be null when never supplied, and
	 * unboxing a null one to int throws a NullPointerException.
	 */
	private Integer isalive;

	private Integer isuploaded;

	private String nickname;

	private String officephone;

	private String picture;

	private String pkofismcustomer;

	private String psharecode;

	private String qq;

	private String role;

	private String serviceagentcode;

	private String serviceagentname;

	private String sharecode;

	private String suffix;

	private String ts;

	private String userexpk;

	private String userid;

	private String userjobseries;

	private String username;

	private String userpk;

	private String userpsncode;

	private String userrealname;

	private String usertype;

	private String verifycode;

	private String loginName;// 登录名（重置密码时为绑定的手机号）

	private String type;// 业务类型

	/**
	 * tenantId, tenantName and orgCode are independent strings; setting one never changes or
	 * checks the others.
	 */
	private String tenantId;

	private String tenantName;

	private String orgCode;

	/**
	 * Kept as the very array passed to setMessage, so later changes a caller makes to that array
	 * show through getMessage, and the reverse.
	 */
	private String[] message;// 服务器的提示信息

	private int result;// 重置密码的结果

	/**
	 * Leaves every field at its default: null for object fields, 0 for dr and result.
	 */
	public User() {
	}

	/**
	 * Sets only these three fields; every other field keeps its default until its setter is
	 * called.
	 */
	public User(String pk_user, String mobilephone, String password) {
		this.pk_user = pk_user;
		this.mobilephone = mobilephone;
		this.password = password;
	}

	public String getCustomername() {
		return customername;
	}

	public int getDr() {
		return dr;
	}

	public String getEmail() {
		return email;
	}

	public String getIdentifyno() {
		return identifyno;
	}

	public String getIdnopassword() {
		return idnopassword;
	}

	public Integer getIsalive() {
		return isalive;
	}

	public Integer getIsuploaded() {
		return isuploaded;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getOfficephone() {
		return officephone;
	}

	public String getPassword() {
		return password;
	}

	public String getPicture() {
		return picture;
	}

	public String getPk_user() {
		return this.pk_user;
	}

	public String getPkofismcustomer() {
		return pkofismcustomer;
	}

	public String getPsharecode() {
		return psharecode;
	}

	public String getQq() {
		return qq;
	}

	public String getRole() {
		return role;
	}

	public String getServiceagentcode() {
		return serviceagentcode;
	}

	public String getServiceagentname() {
		return serviceagentname;
	}

	public String getSharecode() {
		return sharecode;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getTs() {
		return ts;
	}

	public String getUserexpk() {
		return userexpk;
	}

	public String getUserid() {
		return userid;
	}

	public String getUserjobseries() {
		return userjobseries;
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

	public String getVerifycode() {
		return verifycode;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public void setDr(int dr) {
		this.dr = dr;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIdentifyno(String identifyno) {
		this.identifyno = identifyno;
	}

	public void setIdnopassword(String idnopassword) {
		this.idnopassword = idnopassword;
	}

	public void setIsalive(Integer isalive) {
		this.isalive = isalive;
	}

	public void setIsuploaded(Integer isuploaded) {
		this.isuploaded = isuploaded;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setOfficephone(String officephone) {
		this.officephone = officephone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * The parameter is named pkUser but is stored into pk_user, the field read by getPk_user and
	 * by toString.
	 */
	public void setPk_user(String pkUser) {
		this.pk_user = pkUser;
	}

	public void setPkofismcustomer(String pkofismcustomer) {
		this.pkofismcustomer = pkofismcustomer;
	}

	public void setPsharecode(String psharecode) {
		this.psharecode = psharecode;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setServiceagentcode(String serviceagentcode) {
		this.serviceagentcode = serviceagentcode;
	}

	public void setServiceagentname(String serviceagentname) {
		this.serviceagentname = serviceagentname;
	}

	public void setSharecode(String sharecode) {
		this.sharecode = sharecode;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setUserexpk(String userexpk) {
		this.userexpk = userexpk;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserjobseries(String userjobseries) {
		this.userjobseries = userjobseries;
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

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public String getLoginName() {
		return loginName;
	}

	public String[] getMessage() {
		return message;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public int getResult() {
		return result;
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getType() {
		return type;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMessage(String[] message) {
		this.message = message;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Prints only pk_user and mobilephone, so two users differing in any other field give the same
	 * text and the password never appears here; a null value prints as the word null.
	 */
	public String toString() {
		return "User[pk_user=" + this.pk_user + ",mobilephone="
				+ this.mobilephone + "]";
	}
}
