/*
 * Groups two listener interfaces for transferring message resources. Each reports byte progress,
 * then either success with a string result or failure with the request and its cause.
 */
package com.galnovex.sns.im.util.message;

import com.galnovex.sns.im.http.Request;

/**
 * 消息资源上传、下载的回调
 */
public class ResHttpCallBack {

    public interface ResUploadCallBack {

        void onProgress(int bytesWritten, int totalSize);

        /**
         * @param resAttachId 服务器返回的附件id
         */
        void onSuccess(String resAttachId);

        void onFailure(Request request, Throwable throwable);
    }

    public interface ResDownloadCallBack {

        void onProgress(int bytesWritten, int totalSize);

        /**
         * @param localPath 下载到的本地文件
         */
        void onSuccess(String localPath);

        void onFailure(Request request, Throwable throwable);
    }
}
