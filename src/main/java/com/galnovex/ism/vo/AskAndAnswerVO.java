/*
 * Pairs a question's title with one answer's key, author, excerpt, picture and time, as flat
 * String fields with getters and setters. Every field is a String, so none defaults to anything
 * but null.
 */
package com.galnovex.ism.vo;

public class AskAndAnswerVO {
	private String asktitle;// 问题标题
	/**
	 * The picture is kept as a String with no check on its format.
	 */
	private String picture;// 图片
	private String pkofanswer;// 答案主键
	private String pkofask;// 问题主键
	/**
	 * The answerer's key and name are set separately, and nothing here ties username to pkofuser.
	 */
	private String pkofuser;// 答案人主键
	private String shortcontent;// 内容
	/**
	 * The answer time is stored as a String, so it carries no parsing or format check.
	 */
	private String answertime;
	private String username;// 回答人姓名

	public String getAnswertime() {
        return answertime;
    }

    public String getAsktitle() {
        return asktitle;
    }

    public String getPicture() {
        return picture;
    }

    public String getPkofanswer() {
        return pkofanswer;
    }

    public String getPkofask() {
        return pkofask;
    }

    public String getPkofuser() {
        return pkofuser;
    }

    public String getShortcontent() {
        return shortcontent;
    }

    public String getUsername() {
        return username;
    }

    public void setAnswertime(String answertime) {
        this.answertime = answertime;
    }

    public void setAsktitle(String asktitle) {
        this.asktitle = asktitle;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPkofanswer(String pkofanswer) {
        this.pkofanswer = pkofanswer;
    }

    public void setPkofask(String pkofask) {
        this.pkofask = pkofask;
    }

    public void setPkofuser(String pkofuser) {
        this.pkofuser = pkofuser;
    }

    public void setShortcontent(String shortcontent) {
        this.shortcontent = shortcontent;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
