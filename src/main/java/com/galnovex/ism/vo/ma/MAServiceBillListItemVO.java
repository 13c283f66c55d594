package com.galnovex.ism.vo.ma;

public class MAServiceBillListItemVO {
	/**
	 * bill_pk keeps its underscore in getBill_pk and setBill_pk, while the other fields use
	 * camelCase names.
	 */
	private String bill_pk;
	/**
	 * The getter is isReaded() and the setter setReaded(), not isIsReaded or setIsReaded, so the
	 * bean property is "readed" while the field is isReaded.
	 */
	private boolean isReaded;
	private String lastHandler;
	private String lastReply;
	private String lastStep;
	private String title;
	/**
	 * ts and updateTime are both kept as Strings; nothing here compares or parses them.
	 */
	private String ts;
	private String updateTime;

	/**
	 * @return bill_pk
	 */
	public String getBill_pk() {
		return bill_pk;
	}

	/**
	 * @return lastHandler
	 */
	public String getLastHandler() {
		return lastHandler;
	}

	/**
	 * @return lastReply
	 */
	public String getLastReply() {
		return lastReply;
	}

	/**
	 * @return lastStep
	 */
	public String getLastStep() {
		return lastStep;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return ts
	 */
	public String getTs() {
		return ts;
	}

	/**
	 * @return updateTime
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * @return isReaded
	 */
	public boolean isReaded() {
		return isReaded;
	}

	/**
	 * @param bill_pk
	 *            要设置的 bill_pk
	 */
	public void setBill_pk(String bill_pk) {
		this.bill_pk = bill_pk;
	}

	/**
	 * @param lastHandler
	 *            要设置的 lastHandler
	 */
	public void setLastHandler(String lastHandler) {
		this.lastHandler = lastHandler;
	}

	/**
	 * @param lastReply
	 *            要设置的 lastReply
	 */
	public void setLastReply(String lastReply) {
		this.lastReply = lastReply;
	}

	/**
	 * @param lastStep
	 *            要设置的 lastStep
	 */
	public void setLastStep(String lastStep) {
		this.lastStep = lastStep;
	}

	/**
	 * @param isreaded
	 *            要设置的 isreaded
	 */
	public void setReaded(boolean isreaded) {
		this.isReaded = isreaded;
	}

	/**
	 * @param title
	 *            要设置的 title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param ts
	 *            要设置的 ts
	 */
	public void setTs(String ts) {
		this.ts = ts;
	}

	/**
	 * @param updateTime
	 *            要设置的 updateTime
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
