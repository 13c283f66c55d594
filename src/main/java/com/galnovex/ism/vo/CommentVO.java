/*
 * Holds one comment as plain fields with a getter and setter each. It covers the comment's key,
 * its answer, its content, its count, its author, the viewer's two flags, and a parent key plus a
 * reply target for threaded replies. No field is checked or derived.
 */
package com.galnovex.ism.vo;

public class CommentVO {
	private String pkcomment;// 评论主键
	private String pkanswer;// 答案主键
	private String content;// 评论内容
	private String contenttype;// 内容类型
	/**
	 * The approval count is a nullable Integer, so an unset count reads null.
	 */
	private Integer countofapproval;// 点赞人数
	private String commenttime;// 时间
	private String pkuser;// 评论人主键
	private String photo;// 评论人照片
	private String username;// 评论人姓名
	/**
	 * The two flags are primitive ints, defaulting to 0 with no range check.
	 */
	private int isapproval;// 是否已赞同
	private int ishelpful;// 是否有帮助
	/**
	 * The parent key is a String that stays null when unset. Nothing here checks that it names an
	 * existing comment.
	 */
	private String pid;// 父节点主键
	/**
	 * The reply target's key and name are set separately, and nothing keeps them in step.
	 */
	private String pkreplyuser;// 被回复人主键
	private String replyusername;// 被回复人姓名

	public String getCommenttime() {
		return commenttime;
	}

	public String getContent() {
		return content;
	}

	public String getContenttype() {
		return contenttype;
	}

	public Integer getCountofapproval() {
		return countofapproval;
	}

	public int getIsapproval() {
		return isapproval;
	}

	public int getIshelpful() {
		return ishelpful;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPid() {
		return pid;
	}

	public String getPkanswer() {
		return pkanswer;
	}

	public String getPkcomment() {
		return pkcomment;
	}

	public String getPkreplyuser() {
		return pkreplyuser;
	}

	public String getPkuser() {
		return pkuser;
	}

	public String getReplyusername() {
		return replyusername;
	}

	public String getUsername() {
		return username;
	}

	public void setCommenttime(String commenttime) {
		this.commenttime = commenttime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public void setCountofapproval(Integer countofapproval) {
		this.countofapproval = countofapproval;
	}

	public void setIsapproval(int isapproval) {
		this.isapproval = isapproval;
	}

	public void setIshelpful(int ishelpful) {
		this.ishelpful = ishelpful;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setPkanswer(String pkanswer) {
		this.pkanswer = pkanswer;
	}

	public void setPkcomment(String pkcomment) {
		this.pkcomment = pkcomment;
	}

	public void setPkreplyuser(String pkreplyuser) {
		this.pkreplyuser = pkreplyuser;
	}

	public void setPkuser(String pkuser) {
		this.pkuser = pkuser;
	}

	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
