/*
 * Mutable holder of four strings for a feedback record, built either empty or with all four values
 * at once.
 */
package com.galnovex.ism.vo;

/*
 * 用户反馈实体类
 */
public class FeedBack {
	private String description;
	private String fk_user;
	private String contactInfo;
	private String suggestor;//反馈上报人员
	/**
	 * The no-argument constructor leaves all fields null, for code that fills the object through
	 * its setters.
	 */
	public FeedBack(){
		
	}
	/**
	 * Arguments go in the order description, fk_user, contactInfo, suggestor; since all four are
	 * String, swapped arguments still compile.
	 */
	public FeedBack(String description,String fk_user,String contactInfo, String suggestor) {
		this.description = description;
		this.fk_user = fk_user;
		this.contactInfo = contactInfo;
		this.suggestor = suggestor;
	}
	public String getContactInfo() {
		return contactInfo;
	}
	public String getDescription() {
		return description;
	}
	public String getFk_user() {
		return fk_user;
	}
	public String getSuggestor() {
		return suggestor;
	}
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFk_user(String fk_user) {
		this.fk_user = fk_user;
	}
	public void setSuggestor(String suggestor) {
		this.suggestor = suggestor;
	}
	
}
