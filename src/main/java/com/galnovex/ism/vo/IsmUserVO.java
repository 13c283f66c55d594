/*
 * Holds a status message, an int returncode, a success flag and an IsmUserInfo payload. Each is
 * set separately, so nothing here ties success to returncode or guarantees that result_data is
 * non-null.
 */
package com.galnovex.ism.vo;

/**
 * UAP接口返回的实体类
 */
public class IsmUserVO {
	private String msg;
	private IsmUserInfo result_data;
	/**
	 * Primitives: returncode reads 0 and success reads false until set.
	 */
	private int returncode;
	private boolean success;

	public String getMsg() {
		return msg;
	}

	public IsmUserInfo getResult_data() {
		return result_data;
	}

	public int getReturncode() {
		return returncode;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult_data(IsmUserInfo result_data) {
		this.result_data = result_data;
	}

	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
