/*
 * Sends a POST on a new thread and reports the result on the main thread. post calls onStart at
 * once and writes params.getEntity() to the connection. It reads the body from the input or error
 * stream, then posts onSuccess or onFailure, followed by onFinish, to the main looper.
 */
package com.galnovex.ma.platform.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;

/**
 * 
 * <ul>
 * <li>网络请求：后台线程中POST，在主线程回调</li>
 * </ul>
 * 
 */
public class UtilHttp {

	/** 连接和读取的超时，毫秒 */
	static final int TIMEOUT_MS = 5 * 1000;

	public static void post(Context context, final String url, final RequestParams params, final HttpResponseListener listener) {
		// Built from the main looper so the result callbacks run on the UI thread, whichever
		// thread called post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		listener.onStart();
		new Thread("UtilHttp") {
			@Override
			public void run() {
				// These stay 0 and null when the request fails before a response arrives, for
				// example on a connect timeout.
				int statusCode = 0;
				String content = null;
				Throwable error = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setConnectTimeout(TIMEOUT_MS);
						connection.setReadTimeout(TIMEOUT_MS);
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						OutputStream out = connection.getOutputStream();
						out.write(params.getEntity());
						out.close();
						statusCode = connection.getResponseCode();
						// Codes of 400 and up are read from the error stream, which may be null; a
						// null stream gives an empty body.
						InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
						content = in == null ? "" : read(in);
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					error = e;
				}
				final int code = statusCode;
				final String body = content;
				final Throwable failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Success needs no exception and a 2xx code. A 304 gives onFailure with
						// 304, and a read timeout after a 200 also fails, with code 200.
						if (failure == null && code >= 200 && code < 300) {
							((StringHttpResponseListener) listener).onSuccess(code, body);
						} else {
							listener.onFailure(code, body, failure);
						}
						listener.onFinish();
					}
				});
			}
		}.start();
	}

	/**
	 * Reads in 4096-byte chunks until the end of the stream, decodes the bytes as UTF-8 and closes
	 * the stream even when reading fails.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
