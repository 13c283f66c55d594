/*
 * Serializable bean for one department: an id, a name, and a leaf flag that stays false until set,
 * each with a plain getter and setter.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import java.io.Serializable;

/**
 * 组织结构中的部门
 */
public class OrgItemEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private boolean leaf;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
}
