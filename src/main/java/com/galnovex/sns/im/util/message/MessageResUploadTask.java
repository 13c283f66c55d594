/*
 * Uploads a file to the upload server with a blocking multipart POST and reports the server's
 * attach id through `uploadCallBack` and the `attachId` field. Request details travel as URL query
 * parameters. A non-empty uuid ties the upload to a row in the local file-http table. When the
 * stored MD5 matches, a state of 3 or more ends the call early; otherwise the state becomes 2 and
 * the resume offset is asked of the server. Failures then write state 1 and success writes state
 * 3. The synchronous `upload` reads the token from preferences; the callback variant first fetches
 * it from the session manager.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.exception.YYIMException;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *       http异步上传类
 * </pre>
 */

public class MessageResUploadTask {
	private static final String TAG = MessageResUploadTask.class.getSimpleName();
	/**
	 * 100 * 1048576 = 104857600 bytes, which still fits in an int. Only files strictly larger are
	 * rejected.
	 */
	private static final long MAX_FILE_SIZE = 100 * 1048576;

	/**
	 * 上传媒体类型
	 */
	public static enum MediaType {
		none, image, file, doc, micVideo, video,
	}

	private ResHttpCallBack.ResUploadCallBack uploadCallBack;
	/**
	 * Written only when the uploaded-size query succeeds; otherwise the last value (0 on a new
	 * instance) stays.
	 */
	private long uploadedFileSize = 0l;

	/**
	 * Taken from the response's "attachId" field; read by `getDownLoadPath`.
	 */
	private String attachId;

	public void setUploadCallBack(ResHttpCallBack.ResUploadCallBack uploadCallBack) {
		this.uploadCallBack = uploadCallBack;
	}

	private void doUpload(final File file, final String chatGroupJid, final String uuid, final int type,
			boolean isThrumb, final boolean isMuc, String token) {
		// Size is checked first; a missing file reports length 0, so it passes here and is caught
		// by the existence check.
		if (file.length() > MAX_FILE_SIZE) {
			YYIMLogger.d(file.getName() + " : 文件超过了" + MAX_FILE_SIZE + " bytes大小限制");
			if (uploadCallBack != null) {
				uploadCallBack.onFailure(null, new YYIMException(file.getName() + " : 文件超过了" + MAX_FILE_SIZE + " bytes大小限制"));
			}
			return;
		}

		if (!file.exists()) {
			YYIMLogger.d(TAG, file.getName() + ":文件不存在,上传失败");
			if (uploadCallBack != null) {
				uploadCallBack.onFailure(null, new YYIMException(file.getName() + ":文件不存在,上传失败"));
			}
			return;
		}

		Map<String, String> urlMap = new HashMap<String, String>();
		urlMap.put("token", token);
		// UTF-8 must be supported on every Java platform, so the name parameter is always added.
		try {
			urlMap.put("name", URLEncoder.encode(file.getName(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
		}
		// Thumbnails send original "0", full files "1". breakpoint and uploaded are fixed at 0 in
		// the URL; any resume offset goes in the header instead.
		urlMap.put("original", isThrumb ? "0" : "1");
		urlMap.put("mediaType", YYUploadConsts.getType(type));
		urlMap.put("breakpoint", "0");
		urlMap.put("uploaded", String.valueOf(0));
		urlMap.put("size", Long.toString(file.length()));
		urlMap.put("creator", YYIMSessionManager.getInstance().getFullAccount());
		urlMap.put("receiver",
				isMuc ? JUMPHelper.produceGroupJidFromCustomer(chatGroupJid)
						: JUMPHelper.processUserId(chatGroupJid));

		String etpId = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
		String appId = YYIMChatManager.getInstance().getYmSettings().getAppKey();

		String uploadPath = YYIMChatManager.getInstance().getYmSettings().getUploadFileServer();
		// Example: server S, enterprise key E and app key A give "S/E/A/upload".
		uploadPath += "/" + etpId + "/" + appId + "/upload";

		uploadPath = UrlUtils.plusExtendUrlParam(uploadPath, urlMap);
		final BaseBuilder builder = YYHttpClient.post().addFile(file.getName(), file.getName(), file).url(uploadPath);

		// Without a uuid, or without a stored record for it, no `Content-Range` header is sent.
		if (!TextUtils.isEmpty(uuid)) {
			YYFileHttpEntity entity = YYIMChatDBUtil.queryFileHttp(uuid);
			if (entity != null) {
				String md5 = com.galnovex.sns.im.util.common.FileUtils.getFileMD5(file);
				if (md5.equals(entity.getMd5())) { // 修改状态为正在上传
					// A state of 3 or more ends here with an empty attach id, so upload() with a
					// uuid can report false for a state already recorded as finished.
					if (entity.getState() >= 3) { // 达到最终状态，回调给消息管理类
						if (uploadCallBack != null) {
							uploadCallBack.onSuccess("");
						}
						return;
					}

					// The record is marked 2 before the server is asked how much it already holds.
					ContentValues values = new ContentValues();
					values.put("STATE", Integer.valueOf(2));
					values.put("ID", uuid);
					YYIMChatDBUtil.updateFileHttp(values);

					long count = getFileUploadedSize(uuid, token);
					// The offset is a bare number such as "5000", unlike the "bytes=N-" form used
					// for downloads.
					builder.addHeader("Content-Range", String.valueOf(count));
				} else { // 记录已上传的为0
					// The stored MD5 belongs to different content, so the offset sent is 0.
					builder.addHeader("Content-Range", String.valueOf(0));
				}
			}

		}
		StringCallback stringCallback = new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				YYIMLogger.d(TAG, e);
				if (!TextUtils.isEmpty(uuid)) {
					// 记录上传状态
					ContentValues values = new ContentValues();
					values.put("STATE", Integer.valueOf(1));
					values.put("ID", uuid);
					YYIMChatDBUtil.updateFileHttp(values);
				}
				if (uploadCallBack != null) {
					uploadCallBack.onFailure(request, e);
				}
			}

			@Override
			public void onSuccess(String stringResponse) {
				YYIMLogger.d(stringResponse);
				try {
					// A missing "attachId" key yields "" through `optString`, and state 3 is still
					// written. A body that is not JSON goes to the catch and writes state 1.
					JSONObject result = new JSONObject(stringResponse);
					attachId = result.optString("attachId");
					if (!TextUtils.isEmpty(uuid)) {
						// 记录上传状态
						ContentValues values = new ContentValues();
						values.put("STATE", Integer.valueOf(3));
						values.put("ID", uuid);
						YYIMChatDBUtil.updateFileHttp(values);
					}
					if (uploadCallBack != null) {
						uploadCallBack.onSuccess(attachId);
					}
				} catch (Exception e) {
					YYIMLogger.d(e);
					if (!TextUtils.isEmpty(uuid)) {
						// 记录上传状态
						ContentValues values = new ContentValues();
						values.put("STATE", Integer.valueOf(1));
						values.put("ID", uuid);
						YYIMChatDBUtil.updateFileHttp(values);
					}
					if (uploadCallBack != null) {
						uploadCallBack.onFailure(null, e);
					}
				}

			}

		};
		// The request blocks the calling thread; any exception, including one thrown inside
		// `onSuccess`, is routed to `onError` with a null request.
		try {
			Response response = builder.build().execute();
			stringCallback.onSuccess(stringCallback.parseNetworkResponse(response));
		} catch (Exception e) {
			stringCallback.onError(null, e);
		}
	}

	/**
	 * 异步上传
	 * 
	 * @param file
	 *            上传文件
	 * @param chatGroupJid
	 *            会话id
	 * @param uuid
	 *            随机数
	 * @param type
	 *            上传文件类型
	 * @param isThrumb
	 *            是否缩略图
	 * @param isMuc
	 *            是否群组聊天
	 * @param uploadCallBack
	 *            http传输回调类
	 */
	public void upload(final File file, final String chatGroupJid, final String uuid, final int type,
			boolean isThrumb, final boolean isMuc, ResHttpCallBack.ResUploadCallBack uploadCallBack) {
		// Stored on the instance before the token request; a token error reaches it as a
		// `YYIMException` with a null request.
		setUploadCallBack(uploadCallBack);

		YYIMCallBack callBack = new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				doUpload(file, chatGroupJid, uuid, type, isThrumb, isMuc, token);
			}

			@Override
			public void onError(int code, String error) {
				if (uploadCallBack != null) {
					uploadCallBack.onFailure(null, new YYIMException(error));
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		};

		YYIMSessionManager.getInstance().getToken(false, callBack);
	}

	/**
	 * 同步上传
	 * 
	 * @param file
	 * @param uuid
	 * @param type
	 * @param isThrumb
	 * @param isMuc
	 * @return
	 */
	public boolean upload(File file, String chatGroupJid, String uuid, int type, boolean isThrumb, boolean isMuc) {
		String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
		attachId = null;
		// The token defaults to "" when none is stored, and `doUpload` blocks until its callbacks
		// have run.
		doUpload(file, chatGroupJid, uuid, type, isThrumb, isMuc, token);
		// Success means a non-empty attach id was parsed; a previously set attachId is cleared
		// first.
		return !TextUtils.isEmpty(attachId);
	}

	/**
	 * 返回已上传文件大小
	 * 
	 * @param uuid
	 * @param token
	 * @return
	 */
	private long getFileUploadedSize(String uuid, String token) {
		// Sends a GET to "S/E/A/uploaded" with randomId set to the uuid plus the token.
		String etp = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
		String app = YYIMChatManager.getInstance().getYmSettings().getAppKey();
		String url = YYIMChatManager.getInstance().getYmSettings().getUploadFileServer();
		url += "/" + etp + "/" + app + "/uploaded";
		BaseBuilder builder = YYHttpClient.get().url(url);
		builder.addParams("randomId", uuid).addParams("token", token);
		StringCallback stringCallback = new StringCallback() {
			@Override
			public void onError(Request request, Throwable e) {
				YYIMLogger.d(TAG, e);
			}

			@Override
			public void onSuccess(String stringResponse) {
				// A body that is not a number throws here; the throw is caught below and only
				// logged, leaving `uploadedFileSize` unchanged.
				uploadedFileSize = Long.valueOf(stringResponse);
			}

		};
		try {
			Response response = builder.build().execute();
			stringCallback.onSuccess(stringCallback.parseNetworkResponse(response));
		} catch (Exception e) {
			stringCallback.onError(null, e);
		}
		return uploadedFileSize;
	}

	/**
	 * 获取服务器文件id，并非下载路径
	 * 
	 * @return
	 */
	public String getDownLoadPath() {
		// Null before any upload and right after the synchronous `upload` starts.
		return attachId;
	}
}
