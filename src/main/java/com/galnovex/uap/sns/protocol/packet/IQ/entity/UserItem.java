/*
 * Serializable bean for a user's card fields, all held as strings: jid, name, photo, email,
 * mobile, telephone, gender, title, location, number, org, unit, org id and a description. Each
 * field has a plain getter and setter with no checks, so any field may be null until set, and a
 * mapper can fill it by property name.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import java.io.Serializable;

/**
 * 用户名片（名片包、搜索结果与组织结构中的用户）
 */
public class UserItem implements Serializable {

	/**
	 * The serial version is fixed, so serialized instances stay readable while the field set
	 * remains compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String jid;

	private String name;

	private String photo;

	private String email;

	private String mobile;

	private String telephone;

	/**
	 * Gender is free text here, not an enum, so any value the source sends is kept as it is.
	 */
	private String gender;

	private String title;

	private String location;

	private String number;

	private String org;

	private String unit;

	/**
	 * orgId and org are separate fields; setting one does not change the other.
	 */
	private String orgId;

	private String desc;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
