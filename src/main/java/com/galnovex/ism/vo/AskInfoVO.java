/*
 * Holds one question's data: its key, its asker, title, content and time, its tag and domain
 * lists, the viewer's follow flag and three counters. It is plain state with a getter and setter
 * per field. AskResultInfo nests it as the question part.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class AskInfoVO {

	private String pkofuser;// 问题人主键
	private String pkofask;// 问题主键
	private String asktitle;// 问题标题
	/**
	 * The tags and domains are raw Lists, so their element type is not checked at compile time.
	 * The setters keep the caller's list rather than copying it, so later changes to that list
	 * show through the getters.
	 */
	private List tags;// 关键字标签
	private List domains;
	private String askcontent;// 问题内容
	/**
	 * The follow flag is a primitive int and defaults to 0 when never set.
	 */
	private int isfollowed;// 是否关注这个问题
	private String asktime;// 问题时间
	/**
	 * The best-answer key is a String that stays null until it is set. It is not checked against
	 * any answer.
	 */
	private String pkofbestanswer;// 最佳答案主键
	/**
	 * The three counters are nullable Integers, so an unset count reads null, not 0.
	 */
	private Integer countofanswered;// 回答人数
	private Integer countoffollowed;// 关注人数
	private Integer countofviewed;// 浏览人数

	public String getAskcontent() {
        return askcontent;
    }

    public String getAsktime() {
        return asktime;
    }

    public String getAsktitle() {
        return asktitle;
    }

    public Integer getCountofanswered() {
        return countofanswered;
    }

    public Integer getCountoffollowed() {
        return countoffollowed;
    }

    public Integer getCountofviewed() {
        return countofviewed;
    }

    public List getDomains() {
        return domains;
    }

    public int getIsfollowed() {
        return isfollowed;
    }

    public String getPkofask() {
        return pkofask;
    }

    public String getPkofbestanswer() {
        return pkofbestanswer;
    }

    public String getPkofuser() {
        return pkofuser;
    }

    public List getTags() {
        return tags;
    }

    public void setAskcontent(String askcontent) {
        this.askcontent = askcontent;
    }

    public void setAsktime(String asktime) {
        this.asktime = asktime;
    }

    public void setAsktitle(String asktitle) {
        this.asktitle = asktitle;
    }

    public void setCountofanswered(Integer countofanswered) {
        this.countofanswered = countofanswered;
    }

    public void setCountoffollowed(Integer countoffollowed) {
        this.countoffollowed = countoffollowed;
    }

    public void setCountofviewed(Integer countofviewed) {
        this.countofviewed = countofviewed;
    }

    public void setDomains(List domains) {
        this.domains = domains;
    }

    public void setIsfollowed(int isfollowed) {
        this.isfollowed = isfollowed;
    }

    public void setPkofask(String pkofask) {
        this.pkofask = pkofask;
    }

    public void setPkofbestanswer(String pkofbestanswer) {
        this.pkofbestanswer = pkofbestanswer;
    }

    public void setPkofuser(String pkofuser) {
        this.pkofuser = pkofuser;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }
}
