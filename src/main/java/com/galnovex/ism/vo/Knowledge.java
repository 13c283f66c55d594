/*
 * Holds three strings, built either empty or with all three at once.
 */
package com.galnovex.ism.vo;

/**
 * hotkeys数据类型中，column属性的column数据类型的knowlegebase数据类型实体类
 */
public class Knowledge {
	private String knowlegeId;
	private String title;
	private String createTime;

	/**
	 * The no-argument constructor leaves all fields null so that setters can fill them.
	 */
	public Knowledge() {
		
	}
	
	/**
	 * Arguments go in the order knowlegeId, title, createTime; all are Strings, so a swapped order
	 * compiles unnoticed.
	 */
	public Knowledge(String knowlegeId, String title, String createTime) {
		this.knowlegeId = knowlegeId;
		this.title = title;
		this.createTime = createTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getKnowlegeId() {
		return knowlegeId;
	}

	public String getTitle() {
		return title;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setKnowlegeId(String knowlegeId) {
		this.knowlegeId = knowlegeId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
