/*
 * Downloads a chat attachment into a cache file and reports the result through `callBack` and the
 * `isSuccess` and `localPath` fields. The file is named from the MD5 of the attach id, the
 * extension and a suffix chosen by the download mark. The GET request is sent with a
 * `Content-Range` header holding the bytes already on disk. The attach-id variant of `doDownLoad`
 * only fetches the file; the message variant also writes status and local paths into the message
 * database and inserts a file record. `syncDownLoad` reads the token from preferences and blocks
 * on the request, while `downLoad` asks the session manager for a token and downloads in its
 * success callback.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.FileCallBack;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 文件下载任务类
 * 
 * </pre>
 */

public class MessageResDownloadTask {
	private static final String TAG = MessageResDownloadTask.class.getSimpleName();

	public static final int DOWNLOAD_COMPRESS = 0;
	public static final int DOWNLOAD_ORIGINAL = 1;
	public static final int DOWNLOAD_THRUMB = 2;

	/**
	 * Ordinals run from 0 to 4, so the first three match the int constants above.
	 * `DOWNLOAD_VIDEO_THUMBNAIL` (ordinal 4) is compared against `downMark` in `doDownLoad`.
	 */
	public static enum DownloadMark {
		DOWNLOAD_COMPRESS, DOWNLOAD_ORIGINAL, DOWNLOAD_THRUMB, DOWNLOAD_VIDEO, DOWNLOAD_VIDEO_THUMBNAIL
	}

	/**
	 * Every `doDownLoad` run ends by writing this through the callback's `onSuccess` or `onError`,
	 * and `syncDownLoad` returns it afterwards. All calls on one instance share it.
	 */
	private boolean isSuccess;
	/**
	 * Absolute path of the last successful download; a failure leaves the previous value in place.
	 */
	private String localPath;

	/**
	 * Receives progress, failure and success for downloads started on this instance; it is set by
	 * `setCallBack` or by `downLoad`.
	 */
	private ResHttpCallBack.ResDownloadCallBack callBack;

	public void setCallBack(ResHttpCallBack.ResDownloadCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 下载
	 * 
	 * @param context
	 * @param attachId
	 *            附件id
	 * @param fileExtend
	 *            附件扩展名
	 * @param type
	 * @param downMark
	 * @param token
	 */
	private void doDownLoad(final Context context, final String attachId, String fileExtend, int type, int downMark,
			String token) {
		YYIMLogger.v(MessageResDownloadTask.class.getName(), "MessageResDownloadTask syncDownLoad");
		File downloadDir = YMStorageUtil.getCachePath(context, type);
        // Example: attach id X with extension "png" gives md5hex(X) + ".png". The same attach id
        // and extension always map to the same file, which is what lets an existing partial file
        // be counted below.
        String fileName = MD5Util.encodeByMD5(attachId) + "." + fileExtend;
        
		// Each mark adds its own suffix, so compressed, original and thumbnail copies of one
		// attachment get separate names. `DOWNLOAD_VIDEO` (3) and `DOWNLOAD_COMPRESS` get no
		// suffix.
		if (downMark == DOWNLOAD_ORIGINAL) {
			fileName = FileUtils.appendFileName(fileName, "_original");
		} else if (downMark == DOWNLOAD_THRUMB) {
			fileName = FileUtils.appendFileName(fileName, "_thrumb");
		} else if (downMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
			fileName = FileUtils.appendFileName(MD5Util.encodeByMD5(attachId) + ".jpg",
					"_video_thrumb");
		}

		final File downloadFile = new File(downloadDir, fileName);
		// The size of the existing file becomes the start of the range, and 0 when the file is
		// absent. Example: 2048 bytes on disk gives "bytes=2048-".
		long downloadedSize = 0l;
		if (downloadFile.exists()) {
			downloadedSize = downloadFile.length();
		}

		FileCallBack fileCallBack = new FileCallBack(downloadFile) {
			@Override
			public void onProgress(int currentSize, int totalSize) {
				if (callBack != null) {
					callBack.onProgress(currentSize, totalSize);
				}
			}

			@Override
			public void onError(Request request, Throwable e) {
				isSuccess = false;
				YYIMLogger.d("下载失败！" + request);
				if (callBack != null) {
					callBack.onFailure(request, e);
				}
			}

			@Override
			public void onSuccess(File file) {
				isSuccess = true;
				localPath = file.getAbsolutePath();
				if (callBack != null) {
					callBack.onSuccess(localPath);
				}
			}
		};
		// If the directory check fails, no request is made and the failure goes straight to
		// `onError`.
		if (YMStorageUtil.checkDirPath(downloadDir)) {
			Map<String, String> urlMap = new HashMap<String, String>();
			String fullAccount;
			// Anonymous sessions identify the downloader by the connection's user; other sessions
			// use the full account.
			if (YYIMSessionManager.getInstance().isAnonymous()) {
				fullAccount = JUMPManager.getInstance().getConnection().getUser();
			} else {
				fullAccount = YYIMSessionManager.getInstance().getFullAccount();
			}
			urlMap.put("downloader", fullAccount);

			// Original sends mediaType "1" and thumbnail sends "2". Every other mark sends no
			// mediaType.
			switch (downMark) {
			case DOWNLOAD_ORIGINAL:
				urlMap.put("mediaType", "1");
				break;
			case DOWNLOAD_THRUMB:
				urlMap.put("mediaType", "2");
				break;
			default:
				break;
			}
			urlMap.put("token", token);
			String url = UrlUtils.plusExtendUrlParam(JUMPHelper.getFullFilePath(attachId), urlMap);
			BaseBuilder builder = YYHttpClient.get().url(url)
					.addHeader("Content-Range", "bytes=" + downloadedSize + "-");
			// The request runs on the calling thread. An exception from `execute`, from parsing or
			// from `onSuccess` itself lands in `onError` with a null request.
			try {
				Response response = builder.build().execute();
				fileCallBack.onSuccess(fileCallBack.parseNetworkResponse(response));
			} catch (Exception e) {
				fileCallBack.onError(null, e);
			}
		} else {
			fileCallBack.onError(null, new Exception("file can not create"));
		}
	}

	/**
	 * Same flow as the attach-id variant, but the attach id, extension and cache type come from
	 * the message. The message's database row records the outcome.
	 */
	private void doDownLoad(final Context context, final YYMessage entity, int downMark, String token) {
		// 语音消息先标记为下载中
		if (entity.getType() == YYMessage.CONTENT_FILE) {
			entity.setRes_status(YYMessage.RESSTATE_PROGRESSING);
			YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), entity.toContentValues());
		}
		String url = JUMPHelper.getFullFilePath(entity.getChatContent().getAttachId());
		int type = entity.getType();
		File downloadDir = YMStorageUtil.getCachePath(context, type);
		String fileName = MD5Util.encodeByMD5(entity.getChatContent().getAttachId()) + "."
				+ entity.getChatContent().getFileExtension();

		// There is no video-thumbnail case here, so `DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL` keeps
		// the plain name.
		if (downMark == DOWNLOAD_ORIGINAL) {
			fileName = FileUtils.appendFileName(fileName, "_original");
		} else if (downMark == DOWNLOAD_THRUMB) {
			fileName = FileUtils.appendFileName(fileName, "_thrumb");
		}

		final File downloadFile = new File(downloadDir, fileName);
		long downLoadedSize = 0l;
		if (downloadFile.exists()) {
			downLoadedSize = downloadFile.length();
		}

		FileCallBack fileCallBack = new FileCallBack(downloadFile) {
			@Override
			public void onProgress(int currentSize, int totalSize) {
				if (callBack != null) {
					callBack.onProgress(currentSize, totalSize);
				}
			}

			@Override
			public void onError(Request request, Throwable e) {
				isSuccess = false;
				YYIMLogger.d(TAG, e);
				// Any failure marks the message failed, whatever its type or mark.
				entity.setRes_status(YYMessage.RESSTATE_FAILD);
				YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), entity.toContentValues());
				if (callBack != null) {
					callBack.onFailure(request, e);
				}
			}

			@Override
			public void onSuccess(File file) {
				isSuccess = true;
				localPath = file.getAbsolutePath();
				YYIMLogger.d("下载成功！");
				ContentValues values = new ContentValues();
				// `DOWNLOAD_COMPRESS` fills res_local and `DOWNLOAD_THRUMB` fills res_thumb_local.
				// Any other mark, including `ORIGINAL` and the video marks, fills
				// res_original_local.
				if (downMark == DOWNLOAD_COMPRESS) {
					values.put("res_local", localPath);
				} else if (downMark == DOWNLOAD_THRUMB) {
					values.put("res_thumb_local", localPath);
				} else {
					values.put("res_original_local", localPath);
				}
				values.put("res_status", Integer.valueOf(YYMessage.RESSTATE_SUCCESS));
				values.put("type", entity.getType());
				YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), values);
				// The in-memory `res_local` is set to the new path whatever the mark, and the file
				// record inserted next is built from this entity.
				entity.setRes_local(localPath);
				YYIMChatDBUtil.insertFile(new YYFile(entity));
				if (callBack != null) {
					callBack.onSuccess(file.getAbsolutePath());
				}
			}
		};
		if (YMStorageUtil.checkDirPath(downloadDir)) {
			Map<String, String> urlMap = new HashMap<String, String>();
			String fullAccount;
			if (YYIMSessionManager.getInstance().isAnonymous()) {
				fullAccount = JUMPManager.getInstance().getConnection().getUser();
			} else {
				fullAccount = YYIMSessionManager.getInstance().getFullAccount();
			}
			urlMap.put("downloader", fullAccount);

			switch (downMark) {
			case DOWNLOAD_ORIGINAL:
				urlMap.put("mediaType", "1");
				break;
			case DOWNLOAD_THRUMB:
				urlMap.put("mediaType", "2");
				break;
			default:
				break;
			}
			urlMap.put("token", token);
			url = UrlUtils.plusExtendUrlParam(url, urlMap);
			BaseBuilder builder = YYHttpClient.get().url(url)
					.addHeader("Content-Range", "bytes=" + downLoadedSize + "-");
			try {
				Response response = builder.build().execute();
				fileCallBack.onSuccess(fileCallBack.parseNetworkResponse(response));
			} catch (Exception e) {
				fileCallBack.onError(null, e);
			}
		} else {
			fileCallBack.onError(null, new Exception("file can not create"));
		}

	}

	/**
	 * 同步下载
	 * 
	 * @param context
	 * @param entity
	 * @param downMark
	 *            （1原图，2缩略图）
	 * @return
	 */
	public boolean syncDownLoad(final Context context, final YYMessage entity, int downMark) {
		// The token defaults to "" when none is stored. The download blocks this thread, so
		// `isSuccess` is already written when it is returned.
		String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
		doDownLoad(context, entity, downMark, token);
		return isSuccess;
	}

	public boolean syncDownLoad(Context context, String attachId, String fileExtend, int type, int downMark) {
		String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
		doDownLoad(context, attachId, fileExtend, type, downMark,token);
		return isSuccess;
	}

	/**
	 * 异步下载
	 * 
	 * @param context
	 * @param attachId
	 *            文件id
	 * @param fileExtend
	 *            文件拓展名
	 * @param type
	 *            下载类型
	 * @param downMark
	 * @param yyimCallBack
	 */
	public void downLoad(final Context context, final String attachId, final String fileExtend, final int type,
			final int downMark, final ResHttpCallBack.ResDownloadCallBack yyimCallBack) {
		// The callback is stored on the instance before the token request, so token failure and
		// the later download callbacks both report to it.
		setCallBack(yyimCallBack);
		// On success the token object is cast to String and passed to `doDownLoad`. On error the
		// message is wrapped in a `YYIMMessageException` and reported with a null request.
		// Progress is ignored.
		YYIMCallBack callBack = new YYIMCallBack() {
			@Override
			public void onSuccess(Object object) {
				String token = (String) object;
				doDownLoad(context, attachId, fileExtend, type, downMark, token);
			}

			@Override
			public void onError(int code, String error) {
				if (MessageResDownloadTask.this.callBack != null) {
					MessageResDownloadTask.this.callBack.onFailure(null, new YYIMMessageException(error));
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		};

		YYIMSessionManager.getInstance().getToken(false, callBack);
	}

	/**
	 * 异步下载
	 * 
	 * @param context
	 * @param entity
	 * @param downMark
	 * @param yyimCallBack
	 */
	public void downLoad(final Context context, final YYMessage entity, final int downMark,
			final ResHttpCallBack.ResDownloadCallBack yyimCallBack) {
		setCallBack(yyimCallBack);

		YYIMCallBack callBack = new YYIMCallBack() {
			@Override
			public void onSuccess(Object object) {
				String token = (String) object;
				doDownLoad(context, entity, downMark, token);
			}

			@Override
			public void onError(int code, String error) {
				if (MessageResDownloadTask.this.callBack != null) {
					MessageResDownloadTask.this.callBack.onFailure(null, new YYIMMessageException(error));
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}
		};

		YYIMSessionManager.getInstance().getToken(false, callBack);
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Null until a download on this instance succeeds.
	 */
	public String getFilePath() {
		return localPath;
	}
}
