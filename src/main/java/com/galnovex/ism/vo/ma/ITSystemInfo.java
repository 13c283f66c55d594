package com.galnovex.ism.vo.ma;

import java.util.List;

/**
 * IT信息化系统，基础数据同步视图
 */
public class ITSystemInfo {
	private String code;
	/**
	 * Raw List with no element type, so each item's type is up to the code that fills it.
	 */
	private List infos;
	/**
	 * Primitive boolean, so an unset record reads as inactive. Its getter is named isIsactive
	 * because the field name already starts with "is".
	 */
	private boolean isactive;
	private String name;
	private String pk;

	/**
	 * @return code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return infos
	 */
	public List getInfos() {
		return infos;
	}

	/**
	 * @return isactive
	 */
	public boolean isIsactive() {
		return isactive;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * @param code
	 *            要设置的 code
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param infos
	 *            要设置的 infos
	 */
	public void setInfos(List infos) {
		this.infos = infos;
	}

	/**
	 * @param isactive
	 *            要设置的 isactive
	 */
	public void setIsactive(boolean isactive) {
		this.isactive = isactive;
	}

	/**
	 * @param name
	 *            要设置的 name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param pk
	 *            要设置的 pk
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

}
