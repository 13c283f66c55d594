package com.galnovex.ism.net;

import com.galnovex.ism.vo.ResponseVO;

/**
 * RequestTask2 的回调：callback 收到每个回复的 ResponseVO；成功时 onSuccess 收到按
 * ServerConfig 解析的结果，失败时 onFailure 收到服务器的信息，没有网络时 onNetworkError。
 * 只覆盖需要的方法。
 */
public abstract class RequestCallback {

	public void callback(ResponseVO responseVO) {
	}

	public void onNetworkError() {
	}

	public void onSuccess(Object result) {
	}

	public void onFailure(String message) {
	}
}
