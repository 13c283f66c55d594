/*
 * Mutable holder of six strings, read and written only through paired accessors.
 */
package com.galnovex.ism.vo;

public class KeyWordVO {
	/**
	 * count is a String, not a number, so arithmetic needs parsing first and ordering by it
	 * compares text; for example, "10" sorts before "9".
	 */
	private String count;
	private String dr;
	private String keyword;
	private String pk;
	private String ts;
	private String type;

	public String getCount() {
		return count;
	}

	public String getDr() {
		return dr;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getPk() {
		return pk;
	}

	public String getTs() {
		return ts;
	}

	public String getType() {
		return type;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public void setType(String type) {
		this.type = type;
	}

}
