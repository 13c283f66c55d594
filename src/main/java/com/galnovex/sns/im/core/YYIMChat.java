package com.galnovex.sns.im.core;

import android.content.Context;

import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * IM SDK入口：应用启动时初始化，保存应用上下文
 */
public class YYIMChat {

    private static YYIMChat instance = new YYIMChat();

    private Context appContext;

    private YYIMChat() {
    }

    public static YYIMChat getInstance() {
        return instance;
    }

    /**
     * 初始化：保存应用上下文，打开数据库（首次建表）
     *
     * @param context 应用上下文
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        BaseSqLiteOpenHelper.getInstance(appContext).getWritableDatabase();
    }

    /**
     * 日志配置
     *
     * @param logLevel 最低输出级别（android.util.Log 的级别）
     * @param isEnable 是否输出日志
     * @param isLogcat 是否输出到logcat
     * @param isFile   是否追加到日志文件
     */
    public void configLogger(int logLevel, boolean isEnable, boolean isLogcat, boolean isFile) {
        YYIMLogger.config(logLevel, isEnable, isLogcat, isFile);
    }

    public Context getAppContext() {
        return appContext;
    }
}
