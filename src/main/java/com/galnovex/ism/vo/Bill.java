/*
 * Holds one bill as String fields plus two boolean markers, with a getter and setter for each.
 * Company, title, node, event type, version, resolution, handler, step and timestamps are all kept
 * as Strings without parsing. The booleans use is/set accessors, so their bean property names are
 * "new" and "readed", not the field names.
 */
package com.galnovex.ism.vo;

public class Bill {
	private String company;// 所属公司
	private String pk;// 主键
	private String identifyno;// 视图
	private String updateTime;// 更新时间
	/**
	 * Primitive booleans default to false, so a new Bill reads as unread and not new until the
	 * setters are called.
	 */
	private boolean isReaded;// 是否已读
	private boolean isNew;// 是否最新加载的数据
	private String node;// 问题结点
	private String eventType;// 事件类型
	/**
	 * The version is a free String and is not checked against any list of versions.
	 */
	private String ncversion;// nc版本
	private String title;// 标题
	private String resolution;// 解决程度
	/**
	 * The satisfied count is a String, not a number, so any arithmetic on it needs parsing first.
	 */
	private String numberofsatisfied;// 多少人对这个回答表示满意
	/**
	 * The last handler and last step are plain Strings that stay null until set.
	 */
	private String lastHandler;
	private String lastStep;
	private String ts;// 时间戳

	public String getCompany() {
        return company;
    }

    public String getEventType() {
        return eventType;
    }

    public String getIdentifyno() {
        return identifyno;
    }

    public String getLastHandler() {
        return lastHandler;
    }

    public String getLastStep() {
        return lastStep;
    }

    public String getNcversion() {
        return ncversion;
    }

    public String getNode() {
        return node;
    }

    public String getNumberofsatisfied() {
        return numberofsatisfied;
    }

    public String getPk() {
        return pk;
    }

    public String getResolution() {
        return resolution;
    }

    public String getTitle() {
        return title;
    }

    public String getTs() {
        return ts;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /** 是否为 new 数据 */
    public boolean isNew() {
        // This getter pairs with setNew, so frameworks that use bean naming see the property
        // "new".
        return isNew;
    }

    /** 是否为已读数据 */
    public boolean isReaded() {
        // This getter pairs with setReaded, giving the bean property "readed".
        return isReaded;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setIdentifyno(String identifyno) {
        this.identifyno = identifyno;
    }

    public void setLastHandler(String lastHandler) {
        this.lastHandler = lastHandler;
    }

    public void setLastStep(String lastStep) {
        this.lastStep = lastStep;
    }

    public void setNcversion(String ncversion) {
        this.ncversion = ncversion;
    }

    /**
     * The parameter is named isNew but is assigned to the field of that name through this.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setNumberofsatisfied(String numberofsatisfied) {
        this.numberofsatisfied = numberofsatisfied;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUpdateTime(String updateTime) {
        // updateTime and ts are independent Strings, and neither is derived from the other.
        this.updateTime = updateTime;
    }
}
