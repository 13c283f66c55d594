/*
 * Holds one knowledge list entry as a plain bean: a key, a title, two time strings and a read
 * flag.
 */
package com.galnovex.ism.vo;

public class KnowledgeResultVO {
    private String pk;
    private String title;
    private String updatetime;
    private String ts;
    /**
     * With the accessors isReaded() and setReaded(), the bean property is named "readed". The flag
     * defaults to false.
     */
    private boolean isReaded;

    public String getPk() {
	return pk;
    }

    public String getTitle() {
	return this.title;
    }

    public String getTs() {
	return ts;
    }

    public String getUpdatetime() {
	return updatetime;
    }

    public boolean isReaded() {
	return isReaded;
    }

    public void setPk(String pk) {
	this.pk = pk;
    }

    public void setReaded(boolean isReaded) {
	this.isReaded = isReaded;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public void setTs(String ts) {
	this.ts = ts;
    }

    public void setUpdatetime(String updatetime) {
	this.updatetime = updatetime;
    }
}
