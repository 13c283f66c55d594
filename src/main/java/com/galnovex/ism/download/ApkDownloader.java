/*
 * Downloads one URL into a file and reports percent progress, the file, or failure to a Listener.
 * Each download uses a fresh AsyncHttpClient.
 */
package com.galnovex.ism.download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * 下载安装包到指定文件，进度和结果交给 Listener
 */
public class ApkDownloader {

	public interface Listener {
		/** 已下载的百分比 */
		void onProgress(int percent);

		void onSuccess(File apk);

		void onFailure();
	}

	private final String url;
	private Listener listener;

	public ApkDownloader(String url) {
		this.url = url;
	}

	/**
	 * Must be called before download, because the callbacks use listener without a null check.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 下载到 path（文件名 fileName）
	 */
	public void download(Context context, String fileName, String path) {
		// The response body is written to the file at path.
		new AsyncHttpClient().get(context, url, new FileAsyncHttpResponseHandler(new File(path)) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// When the server sends no length, totalSize is at most 0, so nothing is reported
				// and there is no division by zero. Multiplying first keeps whole percents: 512 of
				// 2048 bytes gives 51200 / 2048 = 25.
				if (totalSize > 0) {
					listener.onProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				listener.onSuccess(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
				listener.onFailure();
			}
		});
	}
}
