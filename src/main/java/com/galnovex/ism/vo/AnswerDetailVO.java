/*
 * Holds the details of one answer as plain state, with a getter and setter for each field and no
 * logic or checks. The answer's text, its question, its author, its counters and the current
 * viewer's flags all travel together in one object. Nothing is derived from anything else, so the
 * fields stay consistent only if callers fill them consistently.
 */
package com.galnovex.ism.vo;

/**
 * 问答详情VO
 */
public class AnswerDetailVO {
	private String pkofanswer;// 答案主键
	private String answercontenttype;// 答案类型
	private String answertime;// 答案回复时间
	private String askexp;// 问题
	private String content;// 答案描述
	/**
	 * The counters are boxed Integers, so an unset count reads as null rather than 0. Callers that
	 * unbox them, for example in arithmetic, must handle null first.
	 */
	private Integer countofapproval;// 赞同的个数
	private Integer countofcomment;// 评论的个数
	private Integer countofhelpful;
	private Integer countofunapproval;
	/**
	 * The three flags are primitive ints, so an object that was never filled reads 0 for each. The
	 * setters accept any int, since no range is enforced here.
	 */
	private int isapproval;
	private int ishelpful;
	private int isunapproval;
	/**
	 * The question key is stored as a String and is not checked against askexp or any other field.
	 */
	private String pkofask;
	private User user;// 回答人

	public String getAnswercontenttype() {
        return answercontenttype;
    }

    public String getAnswertime() {
        return answertime;
    }

    public String getAskexp() {
        return askexp;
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

    public Integer getCountofhelpful() {
        return countofhelpful;
    }

    public Integer getCountofunapproval() {
        return countofunapproval;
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

    public void setAnswercontenttype(String answercontenttype) {
        this.answercontenttype = answercontenttype;
    }

    public void setAnswertime(String answertime) {
        this.answertime = answertime;
    }

    public void setAskexp(String askexp) {
        this.askexp = askexp;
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

    public void setCountofhelpful(Integer countofhelpful) {
        this.countofhelpful = countofhelpful;
    }

    public void setCountofunapproval(Integer countofunapproval) {
        this.countofunapproval = countofunapproval;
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

    /**
     * The setter stores the given User reference itself, and getUser returns that same instance.
     * Changes made through either one are therefore seen by the other.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
