/*
 * Holds the compressurl and originalurl strings for one uploaded picture; both start null and
 * plain accessors set and return them unchanged.
 */
package com.galnovex.ism.vo;

public class UploadPicResultVO {
	private String compressurl;
	private String originalurl;

	public String getCompressurl() {
		return compressurl;
	}

	public String getOriginalurl() {
		return originalurl;
	}

	public void setCompressurl(String compressurl) {
		this.compressurl = compressurl;
	}

	public void setOriginalurl(String originalurl) {
		this.originalurl = originalurl;
	}
}
