/*
 * String constants shared by the IM code, including the preference keys that IMConfigUtil uses to
 * read the token service URL and the iSM user token.
 */
package com.galnovex.ism.im.utils;

public class IMConfigConstant {

    /**
     * 用于跟常量
     */
    public static final String ETP_KEY = "yyism";
    public static final String APP_KEY = "ismnotice";
    public static final String ISM_NOTICE = "app_notify";   //系统通知

    /**
     * ISM服务端配置项
     */
    public static final String ISM_IMUSER_TOKEN_URL = "param_imusertoken_url";
    public static final String ISM_TOKEN = "param_ism_token";
}
