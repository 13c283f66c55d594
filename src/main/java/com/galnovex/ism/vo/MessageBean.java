/*
 * Joins a body part and a state part into a single message bean, with no logic beyond getters and
 * setters.
 */
package com.galnovex.ism.vo;

public class MessageBean {
	private BodyContentBean body;
	private StateBean state;

	public BodyContentBean getBody() {
		return this.body;
	}

	public StateBean getState() {
		return this.state;
	}

	public void setBody(BodyContentBean body) {
		this.body = body;
	}

	public void setState(StateBean state) {
		this.state = state;
	}
}
