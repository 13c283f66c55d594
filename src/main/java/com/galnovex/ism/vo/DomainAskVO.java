/*
 * Mutable holder of two strings, a title and a key, plus two boxed Integer counts; each getter
 * returns exactly what the matching setter last stored, with no checks or derived values.
 */
package com.galnovex.ism.vo;

public class DomainAskVO {
	private String asktitle;
	/**
	 * Integer rather than int, so a count that was never set reads back as null, not zero, and
	 * unboxing it into an int throws NullPointerException.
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
