/*
 * Writes a response body into the given file and reports progress while writing. Subclasses supply
 * the progress, error and success hooks.
 */
package com.galnovex.sns.im.http.utils.callback;

import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应答体写入文件；206（断点续传）时接在已有内容之后
 */
public abstract class FileCallBack {

    private static final int CHUNK = 8192;

    private final File file;

    public FileCallBack(File file) {
        this.file = file;
    }

    public File parseNetworkResponse(Response response) throws IOException {
        byte[] body = response.bytes();
        // Status 206 opens the file in append mode, so a partial body lands after the bytes
        // already there. Any other status truncates the file first.
        FileOutputStream out = new FileOutputStream(file, response.code() == 206);
        try {
            // Writes in 8192-byte chunks and reports after each one. For example, a 20000-byte
            // body reports 8192, 16384 and then 20000 of 20000. An empty body writes nothing and
            // never calls onProgress.
            for (int written = 0; written < body.length; ) {
                int count = Math.min(CHUNK, body.length - written);
                out.write(body, written, count);
                written += count;
                onProgress(written, body.length);
            }
        } finally {
            // The stream is closed even when a write throws; the IOException still reaches the
            // caller.
            out.close();
        }
        return file;
    }

    public abstract void onProgress(int currentSize, int totalSize);

    public abstract void onError(Request request, Throwable e);

    public abstract void onSuccess(File file);
}
