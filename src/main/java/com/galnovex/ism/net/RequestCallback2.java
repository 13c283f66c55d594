/*
 * RequestTask2 calls doTokenInvalidFailed on HTTP 401 and doFail on every other failure, network
 * errors included.
 */
package com.galnovex.ism.net;

/**
 * RequestTask2 的回调：成功时收到回复原文，失败时收到错误信息，会话失效时收到提示。
 */
public interface RequestCallback2 {

	void doSuccess(String responseContent);

	void doFail(String errormsg);

	void doTokenInvalidFailed(String tip);
}
