package com.galnovex.ism.vo.ma;

/**
 * Entry stored in the yyhsrys array of ISMServiceBillHistoryDisplayItemVO.
 */
public class ISMServiceBillInYYDisplayItemVO {
	private String action_desc;
	/**
	 * Time is held as a String; no format is checked here.
	 */
	private String action_time;
	/**
	 * Same property name as executor in ISMServiceBillHistoryDisplayItemVO, but a separate field
	 * in a separate class.
	 */
	private String executor;
	private String executor_email;
	private String executor_tel;

	/**
	 * @return action_desc
	 */
	public String getAction_desc() {
		return action_desc;
	}

	/**
	 * @return action_time
	 */
	public String getAction_time() {
		return action_time;
	}

	/**
	 * @return executor
	 */
	public String getExecutor() {
		return executor;
	}

	/**
	 * @return executor_email
	 */
	public String getExecutor_email() {
		return executor_email;
	}

	/**
	 * @return executor_tel
	 */
	public String getExecutor_tel() {
		return executor_tel;
	}

	/**
	 * @param action_desc
	 *            要设置的 action_desc
	 */
	public void setAction_desc(String action_desc) {
		this.action_desc = action_desc;
	}

	/**
	 * @param action_time
	 *            要设置的 action_time
	 */
	public void setAction_time(String action_time) {
		this.action_time = action_time;
	}

	/**
	 * @param executor
	 *            要设置的 executor
	 */
	public void setExecutor(String executor) {
		this.executor = executor;
	}

	/**
	 * @param executor_email
	 *            要设置的 executor_email
	 */
	public void setExecutor_email(String executor_email) {
		this.executor_email = executor_email;
	}

	/**
	 * @param executor_tel
	 *            要设置的 executor_tel
	 */
	public void setExecutor_tel(String executor_tel) {
		this.executor_tel = executor_tel;
	}

}
