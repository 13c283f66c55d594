/*
 * Mutable record of six strings whose equality and hash code depend only on identifyno and
 * pk_identifyno; corporation, dr, password and ts are ignored by both.
 */
package com.galnovex.ism.vo;

/**
 * 用户身份证号关系表
 */
public class IdentifyNo {
	private String corporation;// 公司
	private String dr;// 删除标识
	private String identifyno;// 身份证号
	private String password;
	
	private String pk_identifyno;// 关系表主键
	private String ts;// 时间戳

	/**
	 * Two objects are equal when they have the same runtime class and both identifyno and
	 * pk_identifyno match, with two nulls counting as a match; for example, two instances with the
	 * same pair but different ts compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Comparing getClass instead of using instanceof means an instance of a subclass never
		// equals an IdentifyNo.
		if (getClass() != o.getClass())
			return false;
		IdentifyNo other = (IdentifyNo) o;
		if (identifyno == null) {
			if (other.identifyno != null)
				return false;
		} else if (!identifyno.equals(other.identifyno))
			return false;
		if (pk_identifyno == null) {
			if (other.pk_identifyno != null)
				return false;
		} else if (!pk_identifyno.equals(other.pk_identifyno))
			return false;
		return true;
	}

	public String getCorporation() {
		return corporation;
	}

	public String getDr() {
		return dr;
	}

	public String getIdentifyno() {
		return identifyno;
	}

	public String getPassword() {
		return password;
	}

	public String getPk_identifyno() {
		return pk_identifyno;
	}

	public String getTs() {
		return ts;
	}

	/**
	 * Uses the same two fields as equals, so equal objects hash alike: result = 31 * (31 * 1 +
	 * h(identifyno)) + h(pk_identifyno), with h(null) = 0. Changing either field after the object
	 * is used as a HashSet element or HashMap key leaves the entry in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((identifyno == null) ? 0 : identifyno.hashCode());
		result = prime * result + ((pk_identifyno == null) ? 0 : pk_identifyno.hashCode());
		return result;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public void setDr(String dr) {
		this.dr = dr;
	}

	public void setIdentifyno(String identifyno) {
		this.identifyno = identifyno;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPk_identifyno(String pk_identifyno) {
		this.pk_identifyno = pk_identifyno;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

}
