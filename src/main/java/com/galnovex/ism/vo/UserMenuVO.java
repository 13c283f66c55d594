/*
 * Describes one menu entry with eight string fields, each stored and returned unchanged; no field
 * is parsed or checked here.
 */
package com.galnovex.ism.vo;

public class UserMenuVO {
	/**
	 * axisx and axisy are kept as text, so any numeric use needs the caller to parse them and
	 * handle null or non-numeric values.
	 */
	private String axisx;
	private String axisy;
	private String code;
	/**
	 * isinserver and isrecommended are also strings rather than booleans; this class does not
	 * define which values count as true.
	 */
	private String isinserver;
	private String isrecommended;
	private String name;
	private String type;
	private String url;

	public String getAxisx() {
		return axisx;
	}

	public String getAxisy() {
		return axisy;
	}

	public String getCode() {
		return code;
	}

	public String getIsinserver() {
		return isinserver;
	}

	public String getIsrecommended() {
		return isrecommended;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setAxisx(String axisx) {
		this.axisx = axisx;
	}

	public void setAxisy(String axisy) {
		this.axisy = axisy;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setIsinserver(String isinserver) {
		this.isinserver = isinserver;
	}

	public void setIsrecommended(String isrecommended) {
		this.isrecommended = isrecommended;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
