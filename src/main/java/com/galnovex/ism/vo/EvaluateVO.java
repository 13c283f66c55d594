/*
 * Mutable holder of five strings, read and written only through its accessors.
 */
package com.galnovex.ism.vo;

public class EvaluateVO {
	/**
	 * Kept as a String, not a number or boolean, so any text is accepted and any comparison must
	 * be done on strings.
	 */
	private String issatified;//满意度
	private String name;//问题
	/**
	 * pkofcode and pkofevaluate are independent strings; nothing here checks that they refer to
	 * existing records.
	 */
	private String pkofcode;
	private String pkofevaluate;
	private String stattype;
	
	public String getIssatified() {
		return issatified;
	}
	public String getName() {
		return name;
	}
	public String getPkofcode() {
		return pkofcode;
	}
	public String getPkofevaluate() {
		return pkofevaluate;
	}
	public String getStattype() {
		return stattype;
	}
	public void setIssatified(String issatified) {
		this.issatified = issatified;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPkofcode(String pkofcode) {
		this.pkofcode = pkofcode;
	}
	public void setPkofevaluate(String pkofevaluate) {
		this.pkofevaluate = pkofevaluate;
	}
	public void setStattype(String stattype) {
		this.stattype = stattype;
	}
	
}
