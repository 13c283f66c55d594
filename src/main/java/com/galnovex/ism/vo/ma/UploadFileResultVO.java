package com.galnovex.ism.vo.ma;

import java.util.List;

/**
 * 上传文件接口返回值
 */
public class UploadFileResultVO {
	/**
	 * Same fields as the other result VOs; only setMsg and setResult_data mark their parameter
	 * final, which doesn't change how they behave.
	 */
	private String errors;
	private String msg;
	/**
	 * Raw List, so callers cast its items.
	 */
	private List result_data;
	/**
	 * Primitive int, defaulting to 0 when never set.
	 */
	private int returncode;
	/**
	 * Defaults to false when never set.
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
	public void setMsg(final String msg) {
		this.msg = msg;
	}

	/**
	 * @param result_data
	 *            要设置的 result_data
	 */
	public void setResult_data(final List result_data) {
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
