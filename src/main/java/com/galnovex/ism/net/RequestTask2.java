/*
 * Receives text responses and routes them to one listener, chosen with instanceof. Each callback
 * tests the listener kinds in a fixed order and calls only the first match, so a listener that
 * implements several interfaces hears only through the earliest. onStart can show a progress
 * dialog and onFinish dismisses it. Status 401 counts as session loss only for
 * RequestTaskListener2 and RequestCallback2. ActivityCallback, RequestHandler and ResponseHandler
 * extend this class and change only how it is constructed.
 */
package com.galnovex.ism.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.galnovex.ism.JContainer;
import com.galnovex.ism.ResHandler;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.vo.ResponseVO;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 请求回复的处理：把结果交给 listener。listener 可以是 RequestTaskListener2（原文）、
 * RequestCallback（ResponseVO 或按 config 解析后的结果）、RequestCallback2、HttpSuccessHandler、
 * ResHandler 或 IResultProcessor。HTTP 401 表示会话失效，其它错误码和网络错误是失败。
 */
public class RequestTask2 extends TextHttpResponseHandler {

	/**
	 * This is the only listener kind that is told when the request starts.
	 */
	public interface RequestTaskListener2 {
		void onStart();

		void onSuccess(String result);

		void onSessionInvalid(String info);

		void onFailure(String error);
	}

	/** 成功时收到回复（JContainer），HTTP 错误时 onFailure，网络错误时 onError */
	public interface IResultProcessor {
		void onSuccess(JContainer result);

		void onFailure(Throwable error);

		void onError(Throwable error);
	}

	/** 会话失效的 HTTP 状态码 */
	public static final int STATUS_SESSION_INVALID = 401;

	protected Context context;
	/**
	 * Declared as Object so any of the listener kinds fits; a listener of any other type receives
	 * nothing.
	 */
	private Object listener;
	/**
	 * When null, no parsing is done, and listeners that would get a parsed result get the raw
	 * body.
	 */
	private ServerConfig config;
	private boolean showProgress;
	private ProgressDialog progressDialog;

	public RequestTask2(Context context, Object listener, ServerConfig config) {
		// Response bytes are decoded as UTF-8 before onSuccess or onFailure sees them.
		super("UTF-8");
		this.context = context;
		this.listener = listener;
		this.config = config;
	}

	/**
	 * Must be set before the request starts, because onStart reads it.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	@Override
	public void onStart() {
		// The dialog is shown only for an Activity context; for any other context the flag is
		// ignored.
		if (showProgress && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, null);
		}
		if (listener instanceof RequestTaskListener2) {
			((RequestTaskListener2) listener).onStart();
		}
	}

	@Override
	public void onFinish() {
		// onFinish follows both success and failure, so the dialog is closed either way.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String body) {
		if (listener instanceof RequestTaskListener2) {
			((RequestTaskListener2) listener).onSuccess(body);
		} else if (listener instanceof RequestCallback) {
			// RequestCallback gets two calls, in this order: callback with the ResponseVO from
			// JsonUtil.parseResponse, then onSuccess with the parsed body, or the raw body when
			// config is null.
			RequestCallback callback = (RequestCallback) listener;
			callback.callback(JsonUtil.parseResponse(statusCode, body));
			callback.onSuccess(config == null ? body : config.parse(body));
		} else if (listener instanceof RequestCallback2) {
			((RequestCallback2) listener).doSuccess(body);
		} else if (listener instanceof HttpSuccessHandler) {
			((HttpSuccessHandler) listener).onSuccess(config == null ? body
					: config.parse(body));
		} else if (listener instanceof ResHandler) {
			((ResHandler) listener).handleResponse(body, statusCode);
		} else if (listener instanceof IResultProcessor) {
			((IResultProcessor) listener).onSuccess(new JContainer(body));
		}
	}

	/**
	 * statusCode 为 0 时是网络错误（没有回复），此时 body 为空。
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, String body,
			Throwable error) {
		// The message is the body when it is non-empty, else the error's message, else the status
		// code as text. For example, a 500 with an empty body and no error gives "500", and an
		// error whose message is null gives "null".
		String message = body != null && body.length() > 0 ? body
				: String.valueOf(error == null ? statusCode : error.getMessage());
		// Other listener kinds treat a 401 like any other failure.
		boolean sessionInvalid = statusCode == STATUS_SESSION_INVALID;
		if (listener instanceof RequestTaskListener2) {
			RequestTaskListener2 listener2 = (RequestTaskListener2) listener;
			if (sessionInvalid) {
				listener2.onSessionInvalid(message);
			} else {
				listener2.onFailure(message);
			}
		} else if (listener instanceof RequestCallback) {
			RequestCallback callback = (RequestCallback) listener;
			// Failures reach callback too, through a ResponseVO built from the status and the
			// message, with null as the third argument.
			callback.callback(new ResponseVO(statusCode, message, null));
			// Status 0 means no response arrived; any HTTP status, 401 included, goes to
			// onFailure.
			if (statusCode == 0) {
				callback.onNetworkError();
			} else {
				callback.onFailure(message);
			}
		} else if (listener instanceof RequestCallback2) {
			if (sessionInvalid) {
				((RequestCallback2) listener).doTokenInvalidFailed(message);
			} else {
				((RequestCallback2) listener).doFail(message);
			}
		} else if (listener instanceof HttpSuccessHandler) {
			((HttpSuccessHandler) listener).onSuccess(null);
		} else if (listener instanceof ResHandler) {
			((ResHandler) listener).handleResponse(body, statusCode);
		} else if (listener instanceof IResultProcessor) {
			// A network error hands over the original Throwable, while an HTTP error hands over a
			// new Exception that holds only the message.
			if (statusCode == 0) {
				((IResultProcessor) listener).onError(error);
			} else {
				((IResultProcessor) listener).onFailure(new Exception(message));
			}
		}
	}
}
