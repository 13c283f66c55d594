/*
 * Plain request holder with six string fields and paired accessors. Nothing here chooses between
 * phone and email or between type and bizCode, so callers set only what a request needs and every
 * field they skip stays null.
 */
package com.galnovex.ism.vo;

/**
 * 发送、校验验证码的请求：手机号或邮箱，业务类型（或业务编码），校验时带上验证码
 */
public class SendVerifiyCode {
	private String mobilephone;
	private String email;
	private String type;// 业务类型
	private String bizCode;// 业务编码
	private String verifiycode;// 验证码
	private String psharecode;// 推荐人的分享码

	public String getBizCode() {
		return bizCode;
	}

	public String getEmail() {
		return email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getPsharecode() {
		return psharecode;
	}

	public String getType() {
		return type;
	}

	public String getVerifiycode() {
		return verifiycode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setPsharecode(String psharecode) {
		this.psharecode = psharecode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVerifiycode(String verifiycode) {
		this.verifiycode = verifiycode;
	}
}
