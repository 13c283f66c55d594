/*
 * Carries one comment's content together with the frompkofuser, topkofuser and pkofbill strings;
 * all four start null, setters store values as given and getters return them without checks, so
 * callers must enforce any required-field rule.
 */
package com.galnovex.ism.vo;

public class UserCommentVO {
	private String content;
	private String frompkofuser;
	private String pkofbill;
	private String topkofuser;

	public String getContent() {
		return content;
	}

	public String getFrompkofuser() {
		return frompkofuser;
	}

	public String getPkofbill() {
		return pkofbill;
	}

	public String getTopkofuser() {
		return topkofuser;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFrompkofuser(String frompkofuser) {
		this.frompkofuser = frompkofuser;
	}

	public void setPkofbill(String pkofbill) {
		this.pkofbill = pkofbill;
	}

	public void setTopkofuser(String topkofuser) {
		this.topkofuser = topkofuser;
	}
}
