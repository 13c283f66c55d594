/*
 * Holds one market item, with its title, summary, creation time and image and content paths, as a
 * Serializable bean.
 */
package com.galnovex.ism.vo;

import java.io.Serializable;

public class SingleMarket implements Serializable {
    /**
     * The version id is fixed at 1L. If the fields change incompatibly while this value stays the
     * same, reading previously serialized instances can fail or leave fields unset.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field is a String, so the whole object can be serialized without extra handling.
     */
    private String contentPath;
    private String createTime;
    private String imagePath;
    private String summary;
    private String title;

    public String getContentPath() {
	return contentPath;
    }

    public String getCreateTime() {
	return createTime;
    }

    public String getImagePath() {
	return imagePath;
    }

    public String getSummary() {
	return summary;
    }

    public String getTitle() {
	return title;
    }

    public void setContentPath(String contentPath) {
	this.contentPath = contentPath;
    }

    public void setCreateTime(String createTime) {
	this.createTime = createTime;
    }

    public void setImagePath(String imagePath) {
	this.imagePath = imagePath;
    }

    public void setSummary(String summary) {
	this.summary = summary;
    }

    public void setTitle(String title) {
	this.title = title;
    }

}
