/*
 * Plain holder for a server reply; the three-argument constructor fills every field at once, while
 * the empty one leaves stateCode zero and both strings null for the setters. resultValue stays raw
 * text for callers to parse.
 */
package com.galnovex.ism.vo;

/**
 * 服务器回复：状态码、状态信息和结果（JSON 文本）
 */
public class ResponseVO {
	private int stateCode;
	private String stateMessage;
	private String resultValue;

	public ResponseVO() {
	}

	public ResponseVO(int stateCode, String stateMessage, String resultValue) {
		this.stateCode = stateCode;
		this.stateMessage = stateMessage;
		this.resultValue = resultValue;
	}

	public int getStateCode() {
		return stateCode;
	}

	public String getStateMessage() {
		return stateMessage;
	}

	public String getResultValue() {
		return resultValue;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public void setStateMessage(String stateMessage) {
		this.stateMessage = stateMessage;
	}

	public void setResultValue(String resultValue) {
		this.resultValue = resultValue;
	}
}
