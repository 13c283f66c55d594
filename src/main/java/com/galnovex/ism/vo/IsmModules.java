/*
 * Wraps one raw List that is stored and returned by reference, so the reader must cast its
 * elements.
 */
package com.galnovex.ism.vo;

import java.util.List;

/**
 * assignsharesvoaccount数据类型的modules属性实体类
 */
public class IsmModules {

	private List modules;

	public List getModules() {
		return modules;
	}

	public void setModules(List modules) {
		this.modules = modules;
	}

}
