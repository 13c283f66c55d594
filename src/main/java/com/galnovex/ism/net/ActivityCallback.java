/*
 * Builds a RequestTask2 with no ServerConfig, so RequestCallback and HttpSuccessHandler listeners
 * get the raw body.
 */
package com.galnovex.ism.net;

import android.content.Context;

/**
 * 回复原样交给页面的处理，和 RequestTask2 相同，不解析结果。
 */
public class ActivityCallback extends RequestTask2 {

	public ActivityCallback(Context context, Object listener) {
		super(context, listener, null);
	}
}
