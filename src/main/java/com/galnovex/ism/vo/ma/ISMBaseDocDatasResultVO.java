package com.galnovex.ism.vo.ma;

import java.util.List;

/**
 * Same five fields as ISMITSystemResultVO and UploadFileResultVO; renaming a property here leaves
 * the others unchanged.
 */
public class ISMBaseDocDatasResultVO {
	private String errors;
	private String msg;
	/**
	 * Raw List with no element type, so callers cast each item themselves and the compiler checks
	 * nothing.
	 */
	private List result_data;
	/**
	 * Primitive int, so an unset code reads as 0 and can't be told apart from a real 0.
	 */
	private int returncode;
	/**
	 * Primitive boolean, defaulting to false when the field is never set.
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
