/*
 * Mutable holder of two lists, a time string and an int total that is set separately from the
 * lists.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class HomeInfo {
	/**
	 * Raw List: setBills takes List<Bill> but getBills returns a raw List, so elements must be
	 * cast when read; this class does not derive total from either list's size.
	 */
	private List bills;
	private String time;
	private int total;
	private List updatebills;
	
	public List getBills() {
		return bills;
	}
	public String getTime() {
		return time;
	}
	public int getTotal() {
		return total;
	}
	public List getUpdatebills() {
		return updatebills;
	}
	public void setBills(List<Bill> bills) {
		this.bills = bills;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setUpdatebills(List updatebills) {
		this.updatebills = updatebills;
	}
	
}
