package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;

/**
 * IM token的提供者，由应用实现并注册到 YYIMProviderHandler。同步取值为空时SDK改用异步的 getToken(callBack)，
 * 它回调 YYToken 或token字符串。
 */
public abstract class ITokenProvider {

    /**
     * 同步取token；默认没有，SDK随后调用 getToken(callBack)
     */
    public String getToken() {
        return null;
    }

    /**
     * 同步取token的过期时间（毫秒时间戳字符串）
     */
    public String getExpiration() {
        return null;
    }

    public abstract void getToken(YYIMCallBack callBack);
}
