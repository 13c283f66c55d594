package com.galnovex.ism.vo.ma;

import java.util.List;

/**
 * IT信息化系统基础数据查询接口，返回的数据
 */
public class ISMITSystemResultVO {

	/**
	 * Same field set as ISMBaseDocDatasResultVO and UploadFileResultVO, kept separate; a change to
	 * one doesn't carry over.
	 */
	private String errors;
	private String msg;
	/**
	 * Raw List, so element types go unchecked until each item is cast.
	 */
	private List result_data;
	/**
	 * Primitive int, so a missing code shows up as 0.
	 */
	private int returncode;
	/**
	 * Defaults to false when never set, so an unset flag reads as failure.
	 */
	private boolean success;

	/**
	 * @return errors
	 */
	public String getErrors() {
		return errors;
	}

	/**
	 * @return msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return result_data
	 */
	public List getResult_data() {
		return result_data;
	}

	/**
	 * @return returncode
	 */
	public int getReturncode() {
		return returncode;
	}

	/**
	 * @return success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param errors
	 *            要设置的 errors
	 */
	public void setErrors(String errors) {
		this.errors = errors;
	}

	/**
	 * @param msg
	 *            要设置的 msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * @param result_data
	 *            要设置的 result_data
	 */
	public void setResult_data(List result_data) {
		this.result_data = result_data;
	}

	/**
	 * @param returncode
	 *            要设置的 returncode
	 */
	public void setReturncode(int returncode) {
		this.returncode = returncode;
	}

	/**
	 * @param success
	 *            要设置的 success
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
