/*
 * Static entry points that each return a fresh request builder for one HTTP method. The plain
 * builders for GET, POST and PUT carry params and files, while postString and putString also carry
 * a string body. Nothing is shared between calls.
 */
package com.galnovex.sns.im.http;

import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.DeleteBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.builder.PutStringBuilder;

/**
 * IM的HTTP客户端（基于 HttpURLConnection）：按请求方法取构造器，build() 得到请求，
 * execute() 同步执行，execute(callback) 在后台线程执行并在主线程回调。
 */
public class YYHttpClient {

    public static BaseBuilder get() {
        return new BaseBuilder("GET");
    }

    public static BaseBuilder post() {
        return new BaseBuilder("POST");
    }

    public static BaseBuilder put() {
        return new BaseBuilder("PUT");
    }

    public static DeleteBuilder delete() {
        return new DeleteBuilder();
    }

    /**
     * Passes "POST" to PostStringBuilder, whereas putString relies on PutStringBuilder fixing
     * "PUT" itself.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder("POST");
    }

    public static PutStringBuilder putString() {
        return new PutStringBuilder();
    }
}
