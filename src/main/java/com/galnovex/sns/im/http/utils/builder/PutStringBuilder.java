/*
 * PostStringBuilder with its method fixed to PUT; it adds nothing else.
 */
package com.galnovex.sns.im.http.utils.builder;

/**
 * 以字符串为请求体的 PUT 请求构造器
 */
public class PutStringBuilder extends PostStringBuilder {

    public PutStringBuilder() {
        super("PUT");
    }
}
