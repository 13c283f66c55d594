package com.galnovex.ism;

/**
 * RequestTask2 的回调：收到回复原文和 HTTP 状态码；没有网络时 response 为 null、statusCode 为 0。
 */
public abstract class ResHandler {

	public abstract void handleResponse(String response, int statusCode);
}
