/*
 * Wraps a single raw List; its elements are untyped, so callers must cast each one.
 */
package com.galnovex.ism.vo;

import java.util.List;

public class IsmIdnos {
	private List idno;// 身份证号

	public List getIdno() {
		return idno;
	}

	public void setIdno(List idno) {
		this.idno = idno;
	}
}
