/*
 * Mutable bean of twelve fields, eight strings and four boxed Integers, each set and read through
 * its own pair of accessors. Nothing is validated or derived, and no field depends on another, so
 * what each one holds rests entirely on the code that fills it.
 */
package com.galnovex.ism.vo;

public class DomainVO {
	/**
	 * The count and flag fields are Integer, so each may be null until set; callers that unbox
	 * them or compare them with == must handle null first.
	 */
	private Integer countofasks;
	private Integer countoffollower;
	private String description;
	private String domainname;
	private String iconpath;
	/**
	 * isfollowed and isuploaded are Integers, not booleans; this class gives no meaning to
	 * particular values and stores whatever number it is given.
	 */
	private Integer isfollowed;
	private Integer isuploaded;
	/**
	 * parentdomain and parentname are stored independently; nothing here keeps them consistent
	 * with each other or with pkofdomain.
	 */
	private String parentdomain;
	private String parentname;
	private String picture;
	private String pkofdomain;
	private String suffix;


	public Integer getCountofasks() {
		return countofasks;
	}

	public Integer getCountoffollower() {
		return countoffollower;
	}

	public String getDescription() {
		return description;
	}

	public String getDomainname() {
		return domainname;
	}

	public String getIconpath() {
		return iconpath;
	}

	public Integer getIsfollowed() {
		return isfollowed;
	}

	public Integer getIsuploaded() {
		return isuploaded;
	}

	public String getParentdomain() {
		return parentdomain;
	}

	public String getParentname() {
		return parentname;
	}

	public String getPicture() {
		return picture;
	}

	public String getPkofdomain() {
		return pkofdomain;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setCountofasks(Integer countofasks) {
		this.countofasks = countofasks;
	}

	public void setCountoffollower(Integer countoffollower) {
		this.countoffollower = countoffollower;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public void setIsfollowed(Integer isfollowed) {
		this.isfollowed = isfollowed;
	}

	public void setIsuploaded(Integer isuploaded) {
		this.isuploaded = isuploaded;
	}

	public void setParentdomain(String parentdomain) {
		this.parentdomain = parentdomain;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setPkofdomain(String pkofdomain) {
		this.pkofdomain = pkofdomain;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
