/*
 * Mutable holder of three strings; unlike IdentifyNo it overrides neither equals nor hashCode, so
 * two instances with the same values are still distinct as set elements or map keys.
 */
package com.galnovex.ism.vo;

/*
 * 身份证表
 */
public class IsmIdno {
	private String dr;// 删除
	private String identifyno;// 身份证号
	private String pk_identifyno;// 主键

	public String getDr() {
		return dr;
	}

	public String getIdentifyno() {
		return identifyno;
	}

	public String getPk_identifyno() {
		return pk_identifyno;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setIdentifyno(String identifyno) {
		this.identifyno = identifyno;
	}

	public void setPk_identifyno(String pk_identifyno) {
		this.pk_identifyno = pk_identifyno;
	}

}
