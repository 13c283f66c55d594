/*
 * Builds per-type cache folders under the app cache directory as yyim/<type>; only the image
 * folder is created when it is asked for.
 */
package com.galnovex.sns.im.util.common;

import android.content.Context;

import java.io.File;

/**
 * IM文件的缓存目录（应用的cache目录下按消息类型分）
 */
public class YMStorageUtil {

    /**
     * @param type 消息内容类型，如 8 图片、64 语音
     */
    public static File getCachePath(Context context, int type) {
        return new File(context.getCacheDir(), "yyim/" + type);
    }

    public static File getImagePath(Context context) {
        // 8 is the image content type, which gives the cache/yyim/8 folder.
        File dir = getCachePath(context, 8);
        checkDirPath(dir);
        return dir;
    }

    /**
     * 目录不存在时创建
     */
    public static boolean checkDirPath(File dir) {
        // True if the folder already exists or was made; false if mkdirs fails, for example
        // because a plain file has that name.
        return dir.isDirectory() || dir.mkdirs();
    }
}
