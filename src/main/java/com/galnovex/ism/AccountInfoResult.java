/*
 * Mutable carrier for one account-info reply whose fields hold whatever was set. status is an int,
 * so a reply whose status was never set reads 0, the same value as GlobalConstant.STATUS_SUCCESS.
 */
package com.galnovex.ism;

/**
 * 账号信息请求的结果：状态（GlobalConstant.STATUS_SUCCESS 为成功）、错误信息和账号信息
 */
public class AccountInfoResult {
	private int status;
	private String err;
	private AccountInfoData data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public AccountInfoData getData() {
		return data;
	}

	public void setData(AccountInfoData data) {
		this.data = data;
	}
}
