/*
 * Forwards its ServerConfig, so RequestCallback and HttpSuccessHandler listeners get
 * config.parse(body) on success.
 */
package com.galnovex.ism.net;

import android.content.Context;

import com.galnovex.ism.util.ServerConfig;

/**
 * 列表请求的回复处理，和 RequestTask2 相同。
 */
public class RequestHandler extends RequestTask2 {

	public RequestHandler(Context context, Object listener, ServerConfig config) {
		super(context, listener, config);
	}
}
