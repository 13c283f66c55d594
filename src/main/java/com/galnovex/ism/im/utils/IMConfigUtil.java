/*
 * Reads the token service URL and the iSM user token from the IM library's preference store,
 * passing an empty string as the default for each lookup.
 */
package com.galnovex.ism.im.utils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;

/**
 * IMConfigUtil
 */
public class IMConfigUtil {

    /**
     * <p>
     * 获取IMToken地址配置
     *
     * @return 当前IMToken地址
     */
    public static String getIMTokenServlet() {
        YYIMPreferenceConfig config = YYIMPreferenceConfig.getInstance();
        return config.getString(IMConfigConstant.ISM_IMUSER_TOKEN_URL, "");
    }


    public static String getISMToken() {
        YYIMPreferenceConfig config = YYIMPreferenceConfig.getInstance();
        return config.getString(IMConfigConstant.ISM_TOKEN, "");
    }
}
