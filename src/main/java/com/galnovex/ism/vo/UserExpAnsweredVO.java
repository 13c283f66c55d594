/*
 * Holds one answer summary: the asktitle, shortanswer, pkofanswer and pkofask strings plus a
 * countofapproval count, each stored and returned unchanged by plain accessors.
 */
package com.galnovex.ism.vo;

public class UserExpAnsweredVO {
	private String asktitle;
	/**
	 * Integer, so it is null until set; code that adds to it or unboxes it must handle null rather
	 * than assume 0.
	 */
	private Integer countofapproval;
	private String pkofanswer;
	private String pkofask;
	private String shortanswer;

	public String getAsktitle() {
		return asktitle;
	}

	public Integer getCountofapproval() {
		return countofapproval;
	}

	public String getPkofanswer() {
		return pkofanswer;
	}

	public String getPkofask() {
		return pkofask;
	}

	public String getShortanswer() {
		return shortanswer;
	}

	public void setAsktitle(String asktitle) {
		this.asktitle = asktitle;
	}

	public void setCountofapproval(Integer countofapproval) {
		this.countofapproval = countofapproval;
	}

	public void setPkofanswer(String pkofanswer) {
		this.pkofanswer = pkofanswer;
	}

	public void setPkofask(String pkofask) {
		this.pkofask = pkofask;
	}

	public void setShortanswer(String shortanswer) {
		this.shortanswer = shortanswer;
	}
}
