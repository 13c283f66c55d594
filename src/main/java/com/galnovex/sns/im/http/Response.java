/*
 * Holds a successful HTTP reply's status code and body bytes; string() decodes the body as UTF-8
 * again on each call.
 */
package com.galnovex.sns.im.http;

import java.nio.charset.StandardCharsets;

/**
 * 成功的HTTP应答：状态码与应答体
 */
public class Response {

    private final int code;
    private final byte[] body;

    public Response(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this response too.
     */
    public byte[] bytes() {
        return body;
    }

    public String string() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
