/*
 * Holds one answer as plain fields with getters and setters and no behaviour. It carries a subset
 * of AnswerDetailVO's fields. It has no content type, question text, helpful count or disapproval
 * count.
 */
package com.galnovex.ism.vo;

public class AnswerVO {
	private String pkofanswer;
	private String content;
	/**
	 * The counts are nullable Integers, so an unset count stays null rather than 0.
	 */
	private Integer countofapproval;
	private Integer countofcomment;
	private String answertime;
	/**
	 * The per-viewer flags are primitive ints, so each defaults to 0 and none is checked for
	 * range.
	 */
	private int ishelpful;
	private int isapproval;
	private int isunapproval;
	private String pkofask;
	/**
	 * The User reference is stored and returned as is, with no copy made.
	 */
	private User user;
	
	public String getAnswertime() {
        return answertime;
    }
	public String getContent() {
        return content;
    }
	public Integer getCountofapproval() {
        return countofapproval;
    }
	public Integer getCountofcomment() {
        return countofcomment;
    }
	public int getIsapproval() {
        return isapproval;
    }
	public int getIshelpful() {
        return ishelpful;
    }
	public int getIsunapproval() {
        return isunapproval;
    }
	public String getPkofanswer() {
        return pkofanswer;
    }
	public String getPkofask() {
        return pkofask;
    }
	public User getUser() {
        return user;
    }
	public void setAnswertime(String answertime) {
        this.answertime = answertime;
    }
	public void setContent(String content) {
        this.content = content;
    }
	public void setCountofapproval(Integer countofapproval) {
        this.countofapproval = countofapproval;
    }
	public void setCountofcomment(Integer countofcomment) {
        this.countofcomment = countofcomment;
    }
	public void setIsapproval(int isapproval) {
        this.isapproval = isapproval;
    }
	public void setIshelpful(int ishelpful) {
        this.ishelpful = ishelpful;
    }
	public void setIsunapproval(int isunapproval) {
        this.isunapproval = isunapproval;
    }
	public void setPkofanswer(String pkofanswer) {
        this.pkofanswer = pkofanswer;
    }
	public void setPkofask(String pkofask) {
        this.pkofask = pkofask;
    }
	public void setUser(User user) {
        this.user = user;
    }
}
