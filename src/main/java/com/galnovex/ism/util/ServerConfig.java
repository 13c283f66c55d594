/*
 * Pairs a reply's target type with an optional URL, and reads the server address from the
 * ism_config preferences. Requests obtain one from the static factories: getInstance shares a
 * single instance with no type, getDefault parses into ServiceBill, and the two step configs carry
 * URLs from UrlBuilder. parse lets JsonUtil pick the format first, then converts JSON into
 * resultClass.
 */
package com.galnovex.ism.util;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.R;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.vo.ServiceBill;

/**
 * 服务器配置：服务器地址从设置读取（设置文件 ism_config，键 server_address，未设置时用
 * R.string.ism_server_address）；实例是请求的结果描述，即回复解析成的类型，传给 RequestTask2。
 * 没有类型时按回复内容解析（见 JsonUtil.parse）。
 */
public class ServerConfig {

	public static final String PREFS_NAME = "ism_config";
	public static final String KEY_SERVER_ADDRESS = "server_address";

	/** 顾问注册的邮箱后缀 */
	public static String emailSuffix = "@galnovex.com";

	/**
	 * Returned by getInstance, and through it by ParserFactory and TaskConfig; both fields are
	 * final, so this shared object cannot change after construction.
	 */
	static final ServerConfig DEFAULT = new ServerConfig(null, null);

	/** 回复解析成的类型，为空时按内容解析 */
	private final Class resultClass;
	/** 请求自己发送时（ResponseHandler.execute）的地址 */
	private final String url;

	ServerConfig(Class resultClass, String url) {
		this.resultClass = resultClass;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** 服务器地址，例如 http://host:port */
	public static String getServerAddress() {
		// Needs the application instance to exist. A stored address takes precedence over the
		// resource default.
		Context context = ISMApplication.getInstance();
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_SERVER_ADDRESS,
						context.getString(R.string.ism_server_address));
	}

	/** 把回复解析成结果：XML 按根元素，JSON 按 resultClass（数组为列表） */
	public Object parse(String body) {
		// XML results are already beans or lists built from their tags and pass through unchanged,
		// as does plain text. With ServiceBill as the type, a JSON array becomes a list of
		// ServiceBill.
		Object result = JsonUtil.parse(body);
		if (resultClass == null) {
			return result;
		} else if (result instanceof JSONArray) {
			return ((JSONArray) result).toJavaList(resultClass);
		} else if (result instanceof JSONObject) {
			return ((JSONObject) result).toJavaObject(resultClass);
		}
		return result;
	}

	/** 服务单详情 */
	public static ServerConfig getDefault() {
		// Builds a new instance on each call, unlike getInstance.
		return new ServerConfig(ServiceBill.class, null);
	}

	/** 注册顾问、邮箱找回密码的第一步：检查和发送验证码 */
	public static ServerConfig firstStepRequestConfig() {
		// Has no result class, so the reply is parsed by content.
		return new ServerConfig(null, UrlBuilder.getFirstStepUrl());
	}

	/** 注册顾问、邮箱找回密码的第二步：提交 */
	public static ServerConfig secondStepRequestConfig() {
		return new ServerConfig(null, UrlBuilder.getSecondStepUrl());
	}

	/** 按回复内容解析 */
	public static ServerConfig getInstance() {
		return DEFAULT;
	}
}
