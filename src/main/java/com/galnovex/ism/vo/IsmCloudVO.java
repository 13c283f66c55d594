/*
 * Pairs an IsmBody with an IsmHeaderVO; both are stored and returned by reference, and either may
 * be null until set.
 */
package com.galnovex.ism.vo;

/**
 * 接收的票据
 */
public class IsmCloudVO {
	private IsmBody body;
	private IsmHeaderVO header;
	
	public IsmBody getBody() {
		return body;
	}
	public IsmHeaderVO getHeader() {
		return header;
	}
	public void setBody(IsmBody body) {
		this.body = body;
	}
	public void setHeader(IsmHeaderVO header) {
		this.header = header;
	}
	
	
}
