/*
 * Plain holder of one tag name, null until set.
 */
package com.galnovex.ism.vo;

/**
 * 问题的关键字标签
 */
public class TagVO {
	private String tagname;// 标签名

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
}
