package com.galnovex.ism;

/**
 * A reply as RequestTask2.IResultProcessor receives it: an object (XML, or JSON) or plain text,
 * which is the server's message when it turns a request down.
 */
public class JContainer {

	private final String text;

	public JContainer(String text) {
		this.text = text == null ? "" : text;
	}

	/** The reply as plain text (getText). */
	public JContainer toJPlainText() {
		return this;
	}

	/** The reply as an object: its XML (or JSON) text. */
	public String toJObject() {
		return text;
	}

	public String getText() {
		return text;
	}
}
