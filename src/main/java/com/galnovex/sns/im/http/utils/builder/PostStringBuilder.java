/*
 * Extends BaseBuilder with a string body and its media type, both passed to Request on build().
 * The method comes from the caller, so the same class serves POST and, through PutStringBuilder,
 * PUT.
 */
package com.galnovex.sns.im.http.utils.builder;

import com.galnovex.sns.im.http.Request;

/**
 * 以字符串为请求体的构造器；参数拼在地址后
 */
public class PostStringBuilder extends BaseBuilder {

    /**
     * A media type callers can pass to mediaType() for a UTF-8 JSON body.
     */
    public static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";

    private String content;
    private String mediaType;

    public PostStringBuilder(String method) {
        super(method);
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    /**
     * If content or mediaType was never set, it reaches Request as null.
     */
    @Override
    public Request build() {
        return new Request(method, url, headers, params, files, fileNames, content, mediaType);
    }
}
