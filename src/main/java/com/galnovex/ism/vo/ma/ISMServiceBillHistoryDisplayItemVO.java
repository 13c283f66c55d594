package com.galnovex.ism.vo.ma;

/**
 * Each accessor name follows its field name, underscores included, so renaming a field means
 * renaming its getter and setter to match.
 */
public class ISMServiceBillHistoryDisplayItemVO {
	private String act_name;
	/**
	 * Held as a String; nothing here parses or checks its format.
	 */
	private String act_time;
	private String act_type;
	private String current_status;
	private String desc;
	private String executor;
	private String note;
	private String pk_servbillhsry;
	private String receiver;
	private String yshandler;
	private String yshandler_email;
	private String yshandler_tel;
	/**
	 * Nested entries of type ISMServiceBillInYYDisplayItemVO; the array starts null, not empty, so
	 * callers must check for null before looping.
	 */
	private ISMServiceBillInYYDisplayItemVO[] yyhsrys;

	/**
	 * @return act_name
	 */
	public String getAct_name() {
		return act_name;
	}

	/**
	 * @return act_time
	 */
	public String getAct_time() {
		return act_time;
	}

	/**
	 * @return act_type
	 */
	public String getAct_type() {
		return act_type;
	}

	/**
	 * @return current_status
	 */
	public String getCurrent_status() {
		return current_status;
	}

	/**
	 * @return desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return executor
	 */
	public String getExecutor() {
		return executor;
	}

	/**
	 * @return note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @return pk_servbillhsry
	 */
	public String getPk_servbillhsry() {
		return pk_servbillhsry;
	}

	/**
	 * @return receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * @return yshandler
	 */
	public String getYshandler() {
		return yshandler;
	}

	/**
	 * @return yshandler_email
	 */
	public String getYshandler_email() {
		return yshandler_email;
	}

	/**
	 * @return yshandler_tel
	 */
	public String getYshandler_tel() {
		return yshandler_tel;
	}

	/**
	 * @return yyhsrys
	 */
	public ISMServiceBillInYYDisplayItemVO[] getYyhsrys() {
		// Hands back the stored array itself, so changes made by the caller show up in this
		// object.
		return yyhsrys;
	}

	/**
	 * @param act_name
	 *            要设置的 act_name
	 */
	public void setAct_name(String act_name) {
		this.act_name = act_name;
	}

	/**
	 * @param act_time
	 *            要设置的 act_time
	 */
	public void setAct_time(String act_time) {
		this.act_time = act_time;
	}

	/**
	 * @param act_type
	 *            要设置的 act_type
	 */
	public void setAct_type(String act_type) {
		this.act_type = act_type;
	}

	/**
	 * @param current_status
	 *            要设置的 current_status
	 */
	public void setCurrent_status(String current_status) {
		this.current_status = current_status;
	}

	/**
	 * @param desc
	 *            要设置的 desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param executor
	 *            要设置的 executor
	 */
	public void setExecutor(String executor) {
		this.executor = executor;
	}

	/**
	 * @param note
	 *            要设置的 note
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @param pk_servbillhsry
	 *            要设置的 pk_servbillhsry
	 */
	public void setPk_servbillhsry(String pk_servbillhsry) {
		this.pk_servbillhsry = pk_servbillhsry;
	}

	/**
	 * @param receiver
	 *            要设置的 receiver
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	/**
	 * @param yshandler
	 *            要设置的 yshandler
	 */
	public void setYshandler(String yshandler) {
		this.yshandler = yshandler;
	}

	/**
	 * @param yshandler_email
	 *            要设置的 yshandler_email
	 */
	public void setYshandler_email(String yshandler_email) {
		this.yshandler_email = yshandler_email;
	}

	/**
	 * @param yshandler_tel
	 *            要设置的 yshandler_tel
	 */
	public void setYshandler_tel(String yshandler_tel) {
		this.yshandler_tel = yshandler_tel;
	}

	/**
	 * @param yyhsrys
	 *            要设置的 yyhsrys
	 */
	public void setYyhsrys(ISMServiceBillInYYDisplayItemVO[] yyhsrys) {
		// Keeps the passed array as is, with no copy, so the caller and this object share the same
		// elements.
		this.yyhsrys = yyhsrys;
	}

}
