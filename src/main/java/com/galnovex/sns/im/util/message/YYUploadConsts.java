/*
 * Maps a message content type number to the name of an upload media type.
 */
package com.galnovex.sns.im.util.message;

/**
 * 上传参数
 */
public class YYUploadConsts {

    /**
     * 消息内容类型对应的上传媒体类型（MessageResUploadTask.MediaType 的名称）
     */
    public static String getType(int contentType) {
        // 8, 4 and 10 each have their own name; any other value, including 0, gives the name of
        // none.
        switch (contentType) {
            case 8:
                return MessageResUploadTask.MediaType.image.name();
            case 4:
                return MessageResUploadTask.MediaType.file.name();
            case 10:
                return MessageResUploadTask.MediaType.micVideo.name();
            default:
                return MessageResUploadTask.MediaType.none.name();
        }
    }
}
