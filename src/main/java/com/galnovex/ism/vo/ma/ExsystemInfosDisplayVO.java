package com.galnovex.ism.vo.ma;

/**
 * 外部系统信息，综合显示用的VO
 */
public class ExsystemInfosDisplayVO {
	/**
	 * A name and value pair for display; both fields start null and nothing here checks or
	 * defaults them.
	 */
	private String disname;
	private String disvalue;

	/**
	 * @return disname
	 */
	public String getDisname() {
		return disname;
	}

	/**
	 * @return disvalue
	 */
	public String getDisvalue() {
		return disvalue;
	}

	/**
	 * @param disname
	 *            要设置的 disname
	 */
	public void setDisname(String disname) {
		this.disname = disname;
	}

	/**
	 * @param disvalue
	 *            要设置的 disvalue
	 */
	public void setDisvalue(String disvalue) {
		this.disvalue = disvalue;
	}
}
