/*
 * Mutable holder of eleven independent fields, seven strings and four boxed Integers, each read
 * and written through its own accessor pair. Nothing here keeps the counts consistent with one
 * another, checks the key strings or fills any value by default.
 */
package com.galnovex.ism.vo;

public class HotAskInfoVO {
	private String asktitle;
	/**
	 * The three count fields and isfollowed are Integer, so each reads null until set; unboxing a
	 * null one throws NullPointerException.
	 */
	private Integer countofanswered;
	private Integer countofapproval;
	private Integer countoffollower;
	private Integer isfollowed;
	private String pkofanswer;
	private String pkofask;
	/**
	 * This class does not shorten the text; it stores whatever string it is given.
	 */
	private String shortanswer;
	/**
	 * userid, username and userphoto are separate strings; setting one does not update the others.
	 */
	private String userid;
	private String username;
	private String userphoto;

	public String getAsktitle() {
		return asktitle;
	}

	public Integer getCountofanswered() {
		return countofanswered;
	}

	public Integer getCountofapproval() {
		return countofapproval;
	}

	public Integer getCountoffollower() {
		return countoffollower;
	}

	public Integer getIsfollowed() {
		return isfollowed;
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

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public void setAsktitle(String asktitle) {
		this.asktitle = asktitle;
	}

	public void setCountofanswered(Integer countofanswered) {
		this.countofanswered = countofanswered;
	}

	public void setCountofapproval(Integer countofapproval) {
		this.countofapproval = countofapproval;
	}

	public void setCountoffollower(Integer countoffollower) {
		this.countoffollower = countoffollower;
	}

	public void setIsfollowed(Integer isfollowed) {
		this.isfollowed = isfollowed;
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

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

}
