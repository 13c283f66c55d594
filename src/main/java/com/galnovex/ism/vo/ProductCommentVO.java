/*
 * Holds one product comment: its text, the user key, the product version, and the module given
 * both as a key and as a display name.
 */
package com.galnovex.ism.vo;

public class ProductCommentVO {
    private String content;
    private String modulename;
    /**
     * The module key and the module name are set independently, and nothing here keeps them
     * consistent with each other.
     */
    private String pkmodule;
    private String pkofuser;
    private String prodversion;

    public String getContent() {
	return content;
    }

    public String getModulename() {
	return modulename;
    }

    public String getPkmodule() {
	return pkmodule;
    }

    public String getPkofuser() {
	return pkofuser;
    }

    public String getProdversion() {
	return prodversion;
    }

    public void setContent(String content) {
	this.content = content;
    }

    public void setModulename(String modulename) {
	this.modulename = modulename;
    }

    public void setPkmodule(String pkmodule) {
	this.pkmodule = pkmodule;
    }

    public void setPkofuser(String pkofuser) {
	this.pkofuser = pkofuser;
    }

    public void setProdversion(String prodversion) {
	this.prodversion = prodversion;
    }
}
