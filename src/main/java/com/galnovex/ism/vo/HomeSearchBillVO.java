/*
 * Mutable carrier of thirteen search values, eleven strings and two boxed Integers, index and
 * size. Each value is set and read on its own through matching accessors. The class applies no
 * defaults, bounds or validation, so any paging or filtering rule belongs to the code that reads
 * these values.
 */
package com.galnovex.ism.vo;

public class HomeSearchBillVO {
	private String datatype;
	private String dbversion;
	private String eventType;
	/**
	 * index and size are Integer, not int, so they stay null until set; unboxing either one while
	 * null throws NullPointerException, and zero or negative values are accepted as given.
	 */
	private Integer index;
	private String keyword;
	/**
	 * lastservicebillupdatetime and refreshtime are plain Strings, with no format check or parsing
	 * here.
	 */
	private String lastservicebillupdatetime;
	private String loadtype;
	private String ncversion;
	private String problemnode;
	private String refreshtime;
	private Integer size;
	/**
	 * status and urgency are free strings; this class does not limit them to any set of values.
	 */
	private String status;
	private String urgency;
	public String getDatatype() {
		return datatype;
	}
	public String getDbversion() {
		return dbversion;
	}
	public String getEventType() {
		return eventType;
	}
	public Integer getIndex() {
		return index;
	}
	public String getKeyword() {
		return keyword;
	}
	public String getLastservicebillupdatetime() {
		return lastservicebillupdatetime;
	}
	public String getLoadtype() {
		return loadtype;
	}
	public String getNcversion() {
		return ncversion;
	}
	public String getProblemnode() {
		return problemnode;
	}
	public String getRefreshtime() {
		return refreshtime;
	}
	public Integer getSize() {
		return size;
	}
	public String getStatus() {
		return status;
	}
	public String getUrgency() {
		return urgency;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public void setDbversion(String dbversion) {
		this.dbversion = dbversion;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setLastservicebillupdatetime(String lastservicebillupdatetime) {
		this.lastservicebillupdatetime = lastservicebillupdatetime;
	}
	public void setLoadtype(String loadtype) {
		this.loadtype = loadtype;
	}
	public void setNcversion(String ncversion) {
		this.ncversion = ncversion;
	}
	public void setProblemnode(String problemnode) {
		this.problemnode = problemnode;
	}
	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	public void setSize(Integer size) {
		this.size = size;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUrgency(String urgency) {
		this.urgency = urgency;
	}
	
}
