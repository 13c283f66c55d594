/*
 * Pairs two lists, the main entries and the recommended ones, in one bean.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class MenusVO {
	/**
	 * Both lists are raw, so no element type is checked and readers must cast what they take out.
	 */
	private List list;
	private List recommends;

	public List getList() {
		return list;
	}

	public List getRecommends() {
		return recommends;
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setRecommends(List recommends) {
		this.recommends = recommends;
	}

}
