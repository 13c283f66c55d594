/*
 * Collects method, URL, headers, params and upload files, then hands them to a Request on build().
 * Each setter returns this so calls chain. LinkedHashMap keeps entries in the order they were
 * added, and a repeated key replaces the earlier value but keeps its first position.
 */
package com.galnovex.sns.im.http.utils.builder;

import com.galnovex.sns.im.http.Request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求构造器：地址、请求头、参数与上传文件。GET/DELETE 的参数拼在地址后，其余作为表单提交（有文件时为multipart）。
 */
public class BaseBuilder {

    protected final String method;
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * files and fileNames share keys, because addFile writes both under the same field name, so a
     * repeated name replaces both entries.
     */
    protected final Map<String, File> files = new LinkedHashMap<String, File>();
    protected final Map<String, String> fileNames = new LinkedHashMap<String, String>();

    public BaseBuilder(String method) {
        this.method = method;
    }

    public BaseBuilder url(String url) {
        this.url = url;
        return this;
    }

    public BaseBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public BaseBuilder addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * @param name     表单字段名
     * @param fileName 上传的文件名
     */
    public BaseBuilder addFile(String name, String fileName, File file) {
        files.put(name, file);
        fileNames.put(name, fileName);
        return this;
    }

    public Request build() {
        // Content and media type are null here; PostStringBuilder overrides build() to pass its
        // own values.
        return new Request(method, url, headers, params, files, fileNames, null, null);
    }
}
