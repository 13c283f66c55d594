/*
 * Each call starts a background thread that re-reads the saved message row by its Uri. When the
 * row exists, the thread downloads that message's resource with MessageResDownloadTask.
 */
package com.galnovex.sns.im.core.manager.message;

import android.database.Cursor;
import android.net.Uri;

import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;

/**
 * 收到的图片、语音、视频、位置消息在后台下载资源（图片下载缩略图），下载状态记入该消息
 */
public class ResourceDownloadTask {

    /**
     * @param message 收到的消息
     * @param dataUri 该消息存入数据库后的Uri；为null（未存入）时不下载
     */
    public void execute(final YYMessage message, final Uri dataUri) {
        if (dataUri == null) {
            return;
        }
        new Thread("ResourceDownloadTask") {
            @Override
            public void run() {
                YYMessage stored = null;
                // The row is loaded again so the download works on the stored message rather than
                // on the caller's object.
                Cursor cursor = YYIMDBHandler.getInstance().query(dataUri, MessageDBTable.ALL_COLUMNS, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        stored = new YYMessage(cursor, false);
                    }
                } finally {
                    cursor.close();
                }
                // A missing row leaves stored null, and nothing is downloaded.
                if (stored != null) {
                    // The mode comes from the passed message's type: CONTENT_IMAGE gets
                    // DOWNLOAD_THRUMB and every other type gets DOWNLOAD_COMPRESS.
                    int downMark = message.getType() == YYMessage.CONTENT_IMAGE ? MessageResDownloadTask.DOWNLOAD_THRUMB
                            : MessageResDownloadTask.DOWNLOAD_COMPRESS;
                    new MessageResDownloadTask().syncDownLoad(YYIMChat.getInstance().getAppContext(), stored, downMark);
                }
            }
        }.start();
    }
}
