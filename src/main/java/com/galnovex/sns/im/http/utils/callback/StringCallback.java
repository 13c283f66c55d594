/*
 * Turns a response into its UTF-8 text and declares the error and success hooks that subclasses
 * implement.
 */
package com.galnovex.sns.im.http.utils.callback;

import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;

/**
 * 应答体按字符串回调
 */
public abstract class StringCallback {

    public String parseNetworkResponse(Response response) {
        return response.string();
    }

    /**
     * @param e 失败原因；HTTP错误时其消息为应答的状态说明，如 "Unauthorized"
     */
    public abstract void onError(Request request, Throwable e);

    public abstract void onSuccess(String response);
}
