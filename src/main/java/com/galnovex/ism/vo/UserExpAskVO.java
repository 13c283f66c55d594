/*
 * Holds the asktitle and pkofask strings with two counts, countofanswered and countoffollower,
 * through plain accessors that neither check nor convert.
 */
package com.galnovex.ism.vo;

public class UserExpAskVO {
	private String asktitle;
	/**
	 * Both counts are Integer and stay null until set, so unboxing an unset one throws a
	 * NullPointerException.
	 */
	private Integer countofanswered;
	private Integer countoffollower;
	private String pkofask;

	public String getAsktitle() {
		return asktitle;
	}

	public Integer getCountofanswered() {
		return countofanswered;
	}

	public Integer getCountoffollower() {
		return countoffollower;
	}

	public String getPkofask() {
		return pkofask;
	}

	public void setAsktitle(String asktitle) {
		this.asktitle = asktitle;
	}

	public void setCountofanswered(Integer countofanswered) {
		this.countofanswered = countofanswered;
	}

	public void setCountoffollower(Integer countoffollower) {
		this.countoffollower = countoffollower;
	}

	public void setPkofask(String pkofask) {
		this.pkofask = pkofask;
	}
}
