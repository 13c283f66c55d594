package com.galnovex.ism.net;

/**
 * RequestTask2 的回调：只处理结果；失败时 onSuccess 收到 null。
 */
public abstract class HttpSuccessHandler {

	protected abstract void onSuccess(Object object);
}
