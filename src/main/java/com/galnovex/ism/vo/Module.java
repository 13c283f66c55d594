/*
 * Describes one module record as a bean of six String fields: code, name, short name, key and two
 * more values kept as text.
 */
package com.galnovex.ism.vo;

public class Module {
	/**
	 * Every field, including dr and ts, is a String, so any number or time they carry is neither
	 * parsed nor checked here.
	 */
	private String dr;
	private String modulecode;
	private String modulename;
	private String pk_module;
	private String shortname;
	private String ts;

	public String getDr() {
		return dr;
	}

	public String getModulecode() {
		return modulecode;
	}

	public String getModulename() {
		return modulename;
	}

	/**
	 * The getter keeps the field's underscore name, so the bean property is "pk_module".
	 */
	public String getPk_module() {
		return pk_module;
	}

	public String getShortname() {
		return shortname;
	}

	public String getTs() {
		return ts;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setModulecode(String modulecode) {
		this.modulecode = modulecode;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public void setPk_module(String pk_module) {
		this.pk_module = pk_module;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}
}
