/*
 * Holds a server reply's code, description and optional data; suc starts false and only setSuc
 * changes it, to true.
 */
package com.galnovex.ma.platform.server;

/**
 * 
 * <ul>
 * <li>服务器应答：结果码、描述与数据</li>
 * </ul>
 * 
 */
public class BaseResp {

	public String code;

	public String desc;

	public Object data;

	private boolean suc;

	public BaseResp(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public boolean isSuc() {
		return suc;
	}

	public void setSuc() {
		suc = true;
	}
}
