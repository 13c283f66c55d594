/*
 * Holds a single Userinfo object, stored and returned by reference.
 */
package com.galnovex.ism.vo;

/**
 * 接收票据中的body
 */
public class IsmBody {
	/**
	 * Package-private, so classes in this package can read or replace it without going through the
	 * accessors.
	 */
	Userinfo obj;

	public Userinfo getObj() {
		return obj;
	}

	public void setObj(Userinfo obj) {
		this.obj = obj;
	}

}
