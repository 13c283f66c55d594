/*
 * Plain holder of five strings with paired accessors; nothing is parsed or checked here, so code
 * stays text that callers compare with "0", the expiry time stays unparsed, and any unset field
 * reads null.
 */
package com.galnovex.ism.vo;

/**
 * 票据的头：code 为 "0" 时登录成功，否则 msg 是错误信息；成功时带会话的过期时间、主页标签模式，
 * 域账号登录时还有访问令牌
 */
public class IsmHeaderVO {
	private String code;
	private String msg;
	private String expiretime;
	private String tabmode;
	private String accesstoken;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public String getTabmode() {
		return tabmode;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public void setTabmode(String tabmode) {
		this.tabmode = tabmode;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}
}
