/*
 * Mutable holder of six strings, read and written only through paired accessors with no checks.
 */
package com.galnovex.ism.vo;

public class IAskDomain {
	private String description;
	private String domainname;
	private String iconpath;
	/**
	 * parentdomain is a plain string stored apart from pkofdomain; nothing here checks that it
	 * names an existing record or that it differs from pkofdomain.
	 */
	private String parentdomain;
	private String pkofdomain;
	/**
	 * ts is kept as a String, not a date type, so no parsing or format check takes place.
	 */
	private String ts;

	public String getDescription() {
		return description;
	}

	public String getDomainname() {
		return domainname;
	}

	public String getIconpath() {
		return iconpath;
	}

	public String getParentdomain() {
		return parentdomain;
	}

	public String getPkofdomain() {
		return pkofdomain;
	}

	public String getTs() {
		return ts;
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

	public void setParentdomain(String parentdomain) {
		this.parentdomain = parentdomain;
	}

	public void setPkofdomain(String pkofdomain) {
		this.pkofdomain = pkofdomain;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

}
