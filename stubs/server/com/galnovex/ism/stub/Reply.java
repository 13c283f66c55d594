/*
 * Stand-in ISM server: a reply (status, content type, body, headers) built as JSON, XML, text or bytes.
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reply {

	public final int status;
	public final String contentType;
	public final String body;
	final Map<String, List<String>> headers = new HashMap<String, List<String>>();
	/** A binary body (a picture); null: the body text. */
	byte[] bytes;

	public Reply(int status, String contentType, String body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** A row that stands twice in the value (rows shared between tables) is written out twice, never as a "$ref". */
	public static Reply json(Object value) {
		return new Reply(200, "application/json", JSON.toJSONString(value,
				SerializerFeature.DisableCircularReferenceDetect));
	}

	/**
	 * The value as XML: root element tag, a map's entries as child elements, a list's entries as
	 * "item" elements (the app's util.JsonUtil reads these back into its vo classes).
	 */
	public static Reply xml(String tag, Object value) {
		StringBuilder xml = new StringBuilder();
		appendXml(xml, tag, JSON.toJSON(value));
		return new Reply(200, "application/xml", xml.toString());
	}

	public static Reply bytes(String contentType, byte[] bytes) {
		Reply reply = new Reply(200, contentType, "");
		reply.bytes = bytes;
		return reply;
	}

	public static Reply text(String text) {
		return new Reply(200, "text/plain", text);
	}

	public static Reply html(String html) {
		return new Reply(200, "text/html", html);
	}

	/** An HTTP error whose body is the message the app shows. */
	public static Reply error(int status, String message) {
		return new Reply(status, "text/plain", message);
	}

	public static Reply redirect(String location) {
		Reply reply = new Reply(302, "text/plain", "");
		reply.headers.put("Location", new ArrayList<String>(List.of(location)));
		return reply;
	}

	private static void appendXml(StringBuilder xml, String tag, Object value) {
		if (value == null) {
			return;
		}
		xml.append('<').append(tag).append('>');
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				appendXml(xml, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				appendXml(xml, "item", item);
			}
		} else {
			xml.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;"));
		}
		xml.append("</").append(tag).append('>');
	}
}
