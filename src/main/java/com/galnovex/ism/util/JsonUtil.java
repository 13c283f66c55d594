/*
 * Converts between beans and JSON with fastjson, and between beans and a simple XML form. In that
 * form the root tag is the class's simple name with a lowercase first letter, fields are child
 * elements, and list entries are item elements. Writing goes from bean to fastjson tree to tags
 * through appendXml; reading goes from DOM to fastjson tree through readXml and then to a bean.
 * parse and parseResponse pick the format from the reply's first character, while the home, trend
 * and page-url helpers read result values as JSON.
 */
package com.galnovex.ism.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.vo.HomeInfo;
import com.galnovex.ism.vo.ResponseVO;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JSON 与 XML 的转换。XML 的根元素是类名（首字母小写，类在 vo 包里），字段是子元素；
 * 列表的元素叫 item，根为 list 的列表里每个元素按元素名解析。
 */
public class JsonUtil {

	/**
	 * toBean prepends this to the tag name with its first letter uppercased, so tag "serviceBill"
	 * loads class com.galnovex.ism.vo.ServiceBill.
	 */
	static final String VO_PACKAGE = "com.galnovex.ism.vo.";

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	/**
	 * A list becomes a list element whose children are each tagged by their own class, so parse
	 * can rebuild mixed types. For example, one ServiceBill gives
	 * <list><serviceBill>…</serviceBill></list>.
	 */
	public static String toXml(Object object) {
		StringBuilder xml = new StringBuilder();
		if (object instanceof List) {
			xml.append("<list>");
			for (Object item : (List) object) {
				// A null element throws NullPointerException from getClass.
				appendXml(xml, tagOf(item.getClass()), JSON.toJSON(item));
			}
			xml.append("</list>");
		} else {
			appendXml(xml, tagOf(object.getClass()), JSON.toJSON(object));
		}
		return xml.toString();
	}

	/**
	 * The root tag is ignored and the tree is converted to clazz. A root without child elements
	 * reads as text, so the cast fails, and that failure, like any parse error, becomes an
	 * IllegalArgumentException with the cause kept.
	 */
	public static <T> T fromXml(String xml, Class<T> clazz) {
		try {
			return JSON.toJavaObject((JSON) readXml(root(xml)), clazz);
		} catch (Exception e) {
			throw new IllegalArgumentException("xml parse error: " + e.getMessage(), e);
		}
	}

	/**
	 * 按内容解析结果：XML 的根元素名决定类（list 为列表），JSON 解析成 JSONObject 或 JSONArray，
	 * 其它的原样返回。
	 */
	public static Object parse(String text) {
		// Null text becomes empty, which matches neither prefix, so the final return gives back
		// null.
		String trimmed = text == null ? "" : text.trim();
		try {
			// A list root yields an ArrayList in which each child is converted by its own tag; any
			// other root is converted by its own tag.
			if (trimmed.startsWith("<")) {
				Element root = root(trimmed);
				if ("list".equals(root.getTagName())) {
					List list = new ArrayList();
					for (Element child : children(root)) {
						list.add(toBean(child));
					}
					return list;
				}
				return toBean(root);
			}
			if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
				return JSON.parse(trimmed);
			}
		} catch (Exception e) {
			// 不是 XML 或 JSON 的回复原样返回
		}
		// Plain text and every parse failure end here, including Class.forName failing on an
		// unknown tag. The untrimmed original text is returned.
		return text;
	}

	/**
	 * 回复信封 {"stateCode":..,"stateMessage":..,"resultValue":..}；不是信封的回复作为结果。
	 */
	public static ResponseVO parseResponse(int statusCode, String body) {
		// Only a JSONObject with a stateCode key counts as the envelope. XML, arrays, other
		// objects and plain text become a ResponseVO holding the HTTP status and the raw body; for
		// example, "[1,2]" gives ResponseVO(status, null, "[1,2]").
		Object parsed = parse(body);
		if (parsed instanceof JSONObject
				&& ((JSONObject) parsed).containsKey("stateCode")) {
			return ((JSONObject) parsed).toJavaObject(ResponseVO.class);
		}
		return new ResponseVO(statusCode, null, body);
	}

	public static HomeInfo parseHomeInfo(String resultValue) {
		return JSON.parseObject(resultValue, HomeInfo.class);
	}

	public static List parseTrendList(String resultValue) {
		return JSON.parseArray(resultValue);
	}

	/** 结果 {"url":..} 里的页面地址，没有时为空串 */
	public static String parsePageUrl(String resultValue) {
		String url = JSON.parseObject(resultValue).getString("url");
		// A missing "url" key becomes the empty string.
		return url == null ? "" : url;
	}

	/**
	 * "ServiceBill" becomes "serviceBill"; an anonymous class has an empty simple name, so
	 * charAt(0) throws.
	 */
	static String tagOf(Class clazz) {
		String name = clazz.getSimpleName();
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Recurses over the fastjson tree: maps give one child per key, lists give one item child per
	 * element, and any other value becomes escaped text. A null value writes no element at all, so
	 * a null inside a list makes the list shorter when it is read back.
	 */
	private static void appendXml(StringBuilder xml, String tag, Object value) {
		if (value == null) {
			return;
		}
		xml.append('<').append(tag).append('>');
		if (value instanceof Map) {
			for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
				appendXml(xml, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (value instanceof List) {
			for (Object item : (List) value) {
				appendXml(xml, "item", item);
			}
		} else {
			// Only &, < and > are escaped, which covers element text. The & is replaced first so
			// that the entities added next are not escaped a second time.
			xml.append(String.valueOf(value).replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;"));
		}
		xml.append("</").append(tag).append('>');
	}

	/**
	 * Parses the whole string as UTF-8 bytes with a default DocumentBuilder and returns the
	 * document element.
	 */
	private static Element root(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
				.getDocumentElement();
	}

	/**
	 * Keeps only element nodes, so whitespace text and comments between tags are skipped.
	 */
	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) nodes.item(i));
			}
		}
		return children;
	}

	/** 元素转成 JSONObject、JSONArray（子元素都叫 item）或文本 */
	private static Object readXml(Element element) {
		List<Element> children = children(element);
		// A leaf returns its text, so every value read back is a String; for example,
		// <count>3</count> gives "3", and fastjson converts it while building the bean.
		if (children.isEmpty()) {
			return element.getTextContent();
		}
		// Only the first child's tag is checked. If it is item, every child goes into the array
		// whatever its tag; otherwise the children fill an object, and a repeated tag keeps only
		// its last value.
		if ("item".equals(children.get(0).getTagName())) {
			JSONArray array = new JSONArray();
			for (Element child : children) {
				array.add(readXml(child));
			}
			return array;
		}
		JSONObject object = new JSONObject();
		for (Element child : children) {
			object.put(child.getTagName(), readXml(child));
		}
		return object;
	}

	private static Object toBean(Element element) throws ClassNotFoundException {
		// Tag names map to vo classes, and a missing class throws ClassNotFoundException, which
		// parse catches. A leaf's text is returned as-is rather than as a bean.
		Object value = readXml(element);
		String name = element.getTagName();
		Class clazz = Class.forName(VO_PACKAGE
				+ Character.toUpperCase(name.charAt(0)) + name.substring(1));
		return value instanceof JSON ? JSON.toJavaObject((JSON) value, clazz) : value;
	}
}
