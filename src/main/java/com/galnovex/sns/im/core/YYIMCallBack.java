/*
 * Result of asynchronous IM work: a value of type T, an error code with a message, or progress.
 */
package com.galnovex.sns.im.core;

/**
 * IM异步操作的回调
 *
 * @param <T> 成功时返回的数据类型
 */
public interface YYIMCallBack<T> {

    void onSuccess(T object);

    void onError(int errno, String errmsg);

    void onProgress(int progress, String status);
}
