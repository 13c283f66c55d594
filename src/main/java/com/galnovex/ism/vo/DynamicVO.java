/*
 * Mutable record that groups an AnswerVO, an AskInfoVO, a CommentVO and a User with key strings, a
 * time string and two int fields. Getters hand back the same references that were set, so changes
 * made to a returned nested object are seen through this record.
 */
package com.galnovex.ism.vo;

public class DynamicVO {	
	private AnswerVO answer;
	private AskInfoVO ask;
	private CommentVO comment;
	/**
	 * ismarked and type are primitive ints, so they default to 0 when never set and can never be
	 * null, unlike the object fields.
	 */
	private int ismarked;
	private String pkofdynamic;
	private String pkofmessage;
	/**
	 * time is kept as a plain String; no parsing or format check happens here.
	 */
	private String time;
	private int type;
	private User user;

	public AnswerVO getAnswer() {
		return answer;
	}

	public AskInfoVO getAsk() {
		return ask;
	}

	public CommentVO getComment() {
		return comment;
	}

	public int getIsmarked() {
		return ismarked;
	}

	public String getPkofdynamic() {
		return pkofdynamic;
	}

	public String getPkofmessage() {
		return pkofmessage;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}

	public void setAnswer(AnswerVO answer) {
		this.answer = answer;
	}

	public void setAsk(AskInfoVO ask) {
		this.ask = ask;
	}

	public void setComment(CommentVO comment) {
		this.comment = comment;
	}

	public void setIsmarked(int ismarked) {
		this.ismarked = ismarked;
	}

	public void setPkofdynamic(String pkofdynamic) {
		this.pkofdynamic = pkofdynamic;
	}

	public void setPkofmessage(String pkofmessage) {
		this.pkofmessage = pkofmessage;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
