/*
 * Sends form data, or a single file, as a POST through RequestTask, with an optional token header.
 */
package com.galnovex.ism.net;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 表单提交：upload 上传一个文件（字段 "file"），send 提交参数。
 */
public class FileUploader {

	public static void upload(String url, File file,
			ResponseHandlerInterface handler, boolean withToken, String token)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		// The File overload of put is what throws FileNotFoundException, and nothing is sent when
		// it throws.
		params.put("file", file);
		send(url, params, handler, withToken, token);
	}

	public static void send(String url, RequestParams params,
			ResponseHandlerInterface handler, boolean withToken, String token) {
		RequestTask task = new RequestTask(1);
		task.url = url;
		task.params = params;
		// No body is passed, so params are posted as a form. The returned handle is dropped, so
		// these requests can't be cancelled from here.
		task.execute(handler, withToken, token);
	}
}
