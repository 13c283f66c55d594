/*
 * Links one module, by key and name, to the key of the product it belongs to.
 */
package com.galnovex.ism.vo;

public class ProductModuleVO {
    private String name;
    /**
     * The module key and the product key are separate Strings, and nothing here checks that they
     * belong together.
     */
    private String pkofmodule;
    private String pkofproduct;

    public String getName() {
	return name;
    }

    public String getPkofmodule() {
	return pkofmodule;
    }

    public String getPkofproduct() {
	return pkofproduct;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setPkofmodule(String pkofmodule) {
	this.pkofmodule = pkofmodule;
    }

    public void setPkofproduct(String pkofproduct) {
	this.pkofproduct = pkofproduct;
    }
}
