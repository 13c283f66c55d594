package com.galnovex.ism.vo;

/**
 * A product module of the signed-in user (kept in the session): module id, product version and
 * the product's Chinese name.
 */
public class ProductPortalVO {
	private String moudleId;
	private String productVersion;
	private String prodNameCN;

	public String getMoudleId() {
		return moudleId;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getProdNameCN() {
		return prodNameCN;
	}

	public void setMoudleId(String moudleId) {
		this.moudleId = moudleId;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public void setProdNameCN(String prodNameCN) {
		this.prodNameCN = prodNameCN;
	}
}
