/*
 * Holds one message about a question, its answer and a comment, together with the user the message
 * concerns and the message type and time. Every field is set and read independently; nothing here
 * requires the answer or comment fields to be filled for a given type. The time is stored as text,
 * not as a date.
 */
package com.galnovex.ism.vo;

// 知了消息VO
public class MessageVO {
    // 回答正文
    private String answercontent;
    // 问题主题
    private String asktitle;
    // 评论正文
    private String commentcontent;
    // 回答主键
    private String pkanswer;
    // 提问主键
    private String pkask;
    // 评论主键
    private String pkcomment;
    // 消息主键
    private String pkmessage;
    // 用户主键
    private String pkuser;
    // 用户名称
    private String pkusername;
    // 消息创建时间
    private String time;
    // 消息类型
    private int type;
    // 用户头像
    private String userphoto;

    /**
     * The no-arg constructor leaves every String field null and type at 0 until the setters run.
     */
    public MessageVO() {
	super();
    }

    public String getAnswercontent() {
	return this.answercontent;
    }

    public String getAsktitle() {
	return this.asktitle;
    }

    public String getCommentcontent() {
	return this.commentcontent;
    }

    public String getPkanswer() {
	return this.pkanswer;
    }

    public String getPkask() {
	return this.pkask;
    }

    public String getPkcomment() {
	return this.pkcomment;
    }

    public String getPkmessage() {
	return this.pkmessage;
    }

    public String getPkuser() {
	return this.pkuser;
    }

    public String getPkusername() {
	return this.pkusername;
    }

    /**
     * The time is returned as stored, with no parsing or formatting.
     */
    public String getTime() {
	return time;
    }

    /**
     * type is a plain int with no constants or range check here, so any value passes through, and
     * an unset type reads 0.
     */
    public int getType() {
	return this.type;
    }

    public String getUserphoto() {
	return this.userphoto;
    }

    /**
     * This setter and the others below assign their argument unchanged; they do no trimming, null
     * checks or length limits.
     */
    public void setAnswercontent(String answercontent) {
	this.answercontent = answercontent;
    }

    public void setAsktitle(String asktitle) {
	this.asktitle = asktitle;
    }

    public void setCommentcontent(String commentcontent) {
	this.commentcontent = commentcontent;
    }

    public void setPkanswer(String pkanswer) {
	this.pkanswer = pkanswer;
    }

    public void setPkask(String pkask) {
	this.pkask = pkask;
    }

    public void setPkcomment(String pkcomment) {
	this.pkcomment = pkcomment;
    }

    public void setPkmessage(String pkmessage) {
	this.pkmessage = pkmessage;
    }

    public void setPkuser(String pkuser) {
	this.pkuser = pkuser;
    }

    public void setPkusername(String pkusername) {
	this.pkusername = pkusername;
    }

    public void setTime(String time) {
	this.time = time;
    }

    public void setType(int type) {
	this.type = type;
    }

    public void setUserphoto(String userphoto) {
	this.userphoto = userphoto;
    }
}
