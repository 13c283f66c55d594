/*
 * Holds the short result form of a bill, with its key, title, satisfied count, update time, read
 * marker and timestamp. It has plain getters and setters.
 */
package com.galnovex.ism.vo;

public class BillResultVO {
	private String pk;// 主键
	private String title;// 标题
	/**
	 * The satisfied count is a String and needs parsing before any numeric use.
	 */
	private String numberofsatisfied;
	/**
	 * The getter is named getUpdatetime with a lower-case t, while Bill uses getUpdateTime.
	 * Name-based property copying between the two classes therefore does not pair these.
	 */
	private String updatetime;// 更新时间
	/**
	 * The marker defaults to false, and its bean property name is "readed".
	 */
	private boolean isReaded;// 是否已读
	private String ts;// 时间戳


	public String getNumberofsatisfied() {
        return numberofsatisfied;
    }

    public String getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public String getTs() {
        return ts;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public boolean isReaded() {
        return isReaded;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
