/*
 * Holds one string with a getter and setter; nothing here checks it.
 */
package com.galnovex.ism.vo;

/**
 * 手机验证码的回复：发送或校验成功时带验证码，失败时为空
 */
public class VerificationCode {
	private String verificationCode;

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
}
