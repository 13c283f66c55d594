/*
 * Holds one notice as nine String fields with a getter and setter each. The notice has a type, a
 * link, an image url, its body text, its validity window, its timestamps and a deletion marker. No
 * field is parsed or validated.
 */
package com.galnovex.ism.vo;

public class AskNoticeVO {
	private String activitiestype;// 活动类型
	/**
	 * The deletion marker is held as a String, not a boolean, so callers compare string values to
	 * read it.
	 */
	private String dr;// 是否被删除
	/**
	 * The start and end of the validity window are separate Strings. Nothing here checks that
	 * fromts comes before tots.
	 */
	private String fromts;// 生效时间
	private String link;// 链接
	private String photourl;// 图片url
	private String pkofnotice;// 问答公告主键
	/**
	 * The body text is stored exactly as given, with no escaping or trimming.
	 */
	private String sdescription;// 编辑器中内容
	private String tots;// 失效时间
	private String ts;// 更新时间

	public String getActivitiestype() {
		return activitiestype;
	}

	public String getDr() {
		return dr;
	}

	public String getFromts() {
		return fromts;
	}

	public String getLink() {
		return link;
	}

	public String getPhotourl() {
		return photourl;
	}

	public String getPkofnotice() {
		return pkofnotice;
	}

	public String getSdescription() {
		return sdescription;
	}

	public String getTots() {
		return tots;
	}

	public String getTs() {
		return ts;
	}

	public void setActivitiestype(String activitiestype) {
		this.activitiestype = activitiestype;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setFromts(String fromts) {
		this.fromts = fromts;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public void setPkofnotice(String pkofnotice) {
		this.pkofnotice = pkofnotice;
	}

	public void setSdescription(String sdescription) {
		this.sdescription = sdescription;
	}

	public void setTots(String tots) {
		this.tots = tots;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

}
