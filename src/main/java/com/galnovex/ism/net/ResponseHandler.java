/*
 * A RequestTask2 that can also send its own request. execute posts a body to config's URL with
 * this object as the handler, and keeps the handle so cancel can stop that request.
 */
package com.galnovex.ism.net;

import android.content.Context;

import com.galnovex.ism.util.ServerConfig;
import com.loopj.android.http.RequestHandle;

/**
 * 提交请求的回复处理，和 RequestTask2 相同；也可以自己把请求体发到 config 的地址（execute），
 * 并取消还没有回复的上一个请求（cancel）。
 */
public class ResponseHandler extends RequestTask2 {

	/**
	 * Kept here as well because the superclass field is private; it must be non-null before
	 * execute is called.
	 */
	private final ServerConfig config;
	private RequestHandle request;

	public ResponseHandler(Context context, Object listener, ServerConfig config) {
		super(context, listener, config);
		this.config = config;
	}

	public void execute(String body) {
		RequestTask task = new RequestTask(1);
		task.url = config.getUrl();
		// No token header is sent, and a null body makes RequestTask post its empty params
		// instead. Each call replaces the stored handle, so cancel reaches only the latest
		// request.
		request = task.execute(this, body, false, null);
	}

	public void cancel() {
		if (request != null) {
			// Passing true lets a request that is already running be interrupted.
			request.cancel(true);
		}
	}
}
