/*
 * Holds a raw list, a refresh time string and an int total; total is set separately and is not
 * computed from the list's size.
 */
package com.galnovex.ism.vo;

import java.util.List;

/**
 *hotkeys数据类型的column属性实体类
 */
public class KnowledgeInfo {
	/**
	 * Raw List stored by reference, so each element read back must be cast.
	 */
	private List knowledges;
	private String refreshTime;
	private int total;
	public List getKnowledges() {
		return knowledges;
	}
	public String getRefreshTime() {
		return refreshTime;
	}
	public int getTotal() {
		return total;
	}
	public void setKnowledges(List knowledges) {
		this.knowledges = knowledges;
	}
	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
}
