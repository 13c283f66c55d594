/*
 * Builds and sends one HTTP request over HttpURLConnection. execute() decides where the parameters
 * go and what body to send, reads the whole reply into memory, and throws for any status outside
 * 2xx. execute(callback) runs that same method on a new thread and delivers the parsed result or
 * the exception on the main thread. Nothing is changed by sending, so each call opens a fresh
 * connection from the same inputs.
 */
package com.galnovex.sns.im.http;

import android.os.Handler;
import android.os.Looper;

import com.galnovex.sns.im.http.utils.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 一个HTTP请求：execute() 同步执行，execute(callback) 在后台线程执行并在主线程回调
 */
public class Request {

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Map<String, File> files;
    private final Map<String, String> fileNames;
    private final String content;
    private final String mediaType;

    /**
     * headers, params and files are iterated with no null checks, so pass empty maps rather than
     * null; fileNames is looked up by the same keys as files.
     */
    public Request(String method, String url, Map<String, String> headers, Map<String, String> params,
                   Map<String, File> files, Map<String, String> fileNames, String content, String mediaType) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.files = files;
        this.fileNames = fileNames;
        this.content = content;
        this.mediaType = mediaType;
    }

    /**
     * @return 2xx 的应答
     * @throws IOException 连接失败，或非2xx应答（消息为状态说明，如 "Unauthorized"）
     */
    public Response execute() throws IOException {
        // Parameters go into the query string for GET and DELETE, and whenever raw content is set,
        // because the body is then taken by that content.
        boolean paramsInUrl = "GET".equals(method) || "DELETE".equals(method) || content != null;
        String fullUrl = url;
        if (paramsInUrl && !params.isEmpty()) {
            // For example, url "/api/list?page=1" with params {q: "a b"} becomes
            // "/api/list?page=1&q=a+b".
            fullUrl += (url.contains("?") ? "&" : "?") + encode(params);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = null;
            // The body is chosen in this order: raw content with the given mediaType, then a
            // multipart body when there are files, then form-encoded params when they were not put
            // in the URL. A POST with no params and no files still sends an empty form body.
            if (content != null) {
                body = content.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", mediaType);
            } else if (!files.isEmpty()) {
                String boundary = UUID.randomUUID().toString();
                body = multipart(boundary);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            } else if (!paramsInUrl) {
                body = encode(params).getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                // The body of a failing reply is not read; only the status text reaches the
                // caller.
                throw new IOException(connection.getResponseMessage());
            }
            return new Response(code, readAll(connection.getInputStream()));
        } finally {
            // Runs on success and on every throw, so the connection is released even when the
            // status check fails.
            connection.disconnect();
        }
    }

    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own named thread, with no pool and no way to cancel it.
        new Thread("YYHttpClient " + method) {
            @Override
            public void run() {
                try {
                    // parseNetworkResponse runs on the background thread, so any exception it
                    // throws also goes to onError.
                    final String response = callback.parseNetworkResponse(execute());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(Request.this, e);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Keys and values are URL-encoded as UTF-8, a null value becomes an empty string, and entries
     * follow the map's iteration order. An empty map gives "".
     */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Writes each text param as a part with its value unencoded, then each file as an octet-stream
     * part, then the closing boundary. The boundary is a random UUID so it is unlikely to occur in
     * the data. Every file is read fully into memory.
     */
    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + fileNames.get(file.getKey()) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            // readAll closes the file stream once it has been read.
            out.write(readAll(new FileInputStream(file.getValue())));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Drains the stream in 8 KB chunks and closes it even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        // Leaves out params, which execute may append to the URL.
        return method + " " + url;
    }
}
