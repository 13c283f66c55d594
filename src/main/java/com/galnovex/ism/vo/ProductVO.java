/*
 * Pairs a product key with its display name.
 */
package com.galnovex.ism.vo;

public class ProductVO {
    private String pkofproduct;
    private String productname;

    public String getPkofproduct() {
	return pkofproduct;
    }

    public String getProductname() {
	return productname;
    }

    public void setPkofproduct(String pkofproduct) {
	this.pkofproduct = pkofproduct;
    }

    public void setProductname(String productname) {
	this.productname = productname;
    }
}
