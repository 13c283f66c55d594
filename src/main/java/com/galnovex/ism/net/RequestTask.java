/*
 * Sends HTTP requests through one AsyncHttpClient shared by all instances. The caller sets url,
 * and params if needed, then calls an execute overload. That overload picks a GET, a form POST, or
 * a POST with a text body, and adds a token header when asked. The three short overloads differ
 * only in which body and token values they pass on, and responses go to the handler given.
 */
package com.galnovex.ism.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * 异步请求：method 为 0 时 GET，其余 POST。url（和 params）在每次 execute 前设置，
 * 回复交给 handler（通常是 RequestTask2）。withToken 为真时 token 放在请求头里。
 */
public class RequestTask {

	/** 请求头：会话令牌 */
	public static final String HEADER_TOKEN = "token";

	/**
	 * Static, so every RequestTask shares this client and its settings; the static block runs
	 * once, when the class loads.
	 */
	static final AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Zero retries and a timeout of 20000 ms.
		client.setMaxRetriesAndTimeout(0, 20000);
	}

	/**
	 * 发送验证码、修改密码时告诉服务器的业务类型
	 */
	public static final class RequestType {
		public static final String SEND_VCODE_ON_REGISTERED_FOR_CONSULTANT = "send_vcode_register_consultant";
		public static final String SEND_VCODE_FOR_CHG_PSWD = "send_vcode_chg_pswd";
		public static final String CHG_PSWD_BY_EMAIL = "chg_pswd_by_email";
	}

	/**
	 * 0 means GET; any other value, such as the 1 used by FileUploader and ResponseHandler, means
	 * POST.
	 */
	private final int method;
	/**
	 * Must be set before execute, which reads it at call time.
	 */
	public String url;
	/** 没有请求体时随请求发送的参数 */
	public RequestParams params = new RequestParams();

	public RequestTask(int method) {
		this.method = method;
	}

	public void execute(ResponseHandlerInterface handler, boolean withToken, String token) {
		execute(handler, null, withToken, token);
	}

	/**
	 * No token header is sent, and a null body falls back to params.
	 */
	public void execute(ResponseHandlerInterface handler, String body) {
		execute(handler, body, false, null);
	}

	/**
	 * Asks for the token header, but the header is still left out if token is null.
	 */
	public void execute(ResponseHandlerInterface handler, String body, String token) {
		execute(handler, body, true, token);
	}

	/**
	 * 发送请求；body 不为空时作为请求体（以 "<" 开头的是 XML，否则 JSON），否则发送 params。
	 */
	public RequestHandle execute(ResponseHandlerInterface handler, String body,
			boolean withToken, String token) {
		// The header is added only when withToken is true and token is non-null; otherwise headers
		// is null.
		Header[] headers = withToken && token != null ? new Header[] { new BasicHeader(
				HEADER_TOKEN, token) } : null;
		if (method == 0) {
			// A GET ignores body, and params go in the query string.
			return client.get(null, url, headers, params, handler);
		} else if (body == null) {
			// With no body, params are posted as a form, and no content type is given here.
			return client.post(null, url, headers, params, null, handler);
		}
		// Only the first non-blank character decides. "  <a/>" is labeled XML, while "{}", "[1]"
		// or any other text is labeled JSON.
		String contentType = body.trim().startsWith("<") ? "application/xml"
				: "application/json";
		// The body is encoded as UTF-8, which matches the charset named in the content type.
		return client.post(null, url, headers, new StringEntity(body, "UTF-8"),
				contentType + "; charset=UTF-8", handler);
	}
}
