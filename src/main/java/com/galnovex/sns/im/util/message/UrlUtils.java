/*
 * Appends map entries to a URL's query string through Uri.Builder, which percent-encodes keys and
 * values and keeps any existing query parameters.
 */
package com.galnovex.sns.im.util.message;

import android.net.Uri;

import java.util.Map;

/**
 * 地址工具
 */
public class UrlUtils {

    /**
     * 把参数（编码后）追加到地址的查询串
     */
    public static String plusExtendUrlParam(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // A key that is already in the URL is not replaced; a second copy is appended.
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
