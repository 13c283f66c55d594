/*
 * Serializable pair of a group id and a name, with plain getters and setters and no checks.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import java.io.Serializable;

/**
 * 同步的群：id与名称
 */
public class MUCSyncItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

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
}
