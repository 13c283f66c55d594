/*
 * Stand-in ISM server: one request as an endpoint sees it (parameters of the query and of a form
 * body, the body as JSON or XML, and the signed-in user from the token).
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Request {

	/** Thrown by user() when no valid session goes with the request: the reply is HTTP 401. */
	static class SessionInvalid extends RuntimeException {
	}

	public final String method;
	public final String body;
	/** The body as sent (an uploaded file's bytes). */
	public final byte[] bytes;
	private final HttpExchange exchange;
	private final Store store;
	private final Map<String, String> params = new HashMap<String, String>();

	Request(HttpExchange exchange, Store store) throws IOException {
		this.exchange = exchange;
		this.store = store;
		method = exchange.getRequestMethod();
		bytes = exchange.getRequestBody().readAllBytes();
		body = new String(bytes, StandardCharsets.UTF_8);
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(body);
		}
	}

	private void parse(String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** A parameter of the query string or of a form body, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The body as JSON, or (a body starting with '<') as XML read into JSON: see Reply.xml. */
	public JSONObject json() throws Exception {
		if (!body.trim().startsWith("<")) {
			return JSON.parseObject(body);
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		Object value = read(root);
		return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
	}

	private static Object read(Element element) {
		JSONObject object = new JSONObject();
		JSONArray items = new JSONArray();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) nodes.item(i);
				if (child.getTagName().equals("item")) {
					items.add(read(child));
				} else {
					object.put(child.getTagName(), read(child));
				}
			}
		}
		return !items.isEmpty() ? items : object.isEmpty() ? element.getTextContent() : object;
	}

	/** The signed-in user of the "token" header or parameter; no valid session: HTTP 401. */
	public JSONObject user() {
		String token = header("token");
		JSONObject user = token == null ? null : store.userOfToken(token);
		if (user == null && param("token") != null) {
			user = store.userOfToken(param("token"));
		}
		if (user == null) {
			throw new SessionInvalid();
		}
		return user;
	}
}
