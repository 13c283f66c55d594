package com.galnovex.ism.view;

/**
 * One step of a bill's progress as a customer sees it (ProgressLayout); plain data holder.
 */
public class ProgressItem {

	/**
	 * description of the progress step
	 */
	private String desc;
	/**
	 * date of the progress step
	 */
	private String date;
	/**
	 * the supporter's phone, mobile and email (first step only)
	 */
	private String phone;
	private String tel;
	private String email;

	public String getDate() {
		return date;
	}

	public String getDesc() {
		return desc;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
