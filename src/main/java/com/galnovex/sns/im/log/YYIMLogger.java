/*
 * Static logger that drops messages when disabled or below a minimum priority, then writes them to
 * logcat, to an appended file, or both. config() replaces all four settings at once; they are
 * plain static fields with no synchronization. Every public method goes through log(), which
 * builds one text from the message and the stack trace.
 */
package com.galnovex.sns.im.log;

import android.util.Log;

import com.galnovex.sns.im.core.YYIMChat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * IM日志：按级别输出到logcat，可选追加到应用files目录下的 yyim.log
 */
public class YYIMLogger {

    private static final String DEFAULT_TAG = "YYIM";

    /**
     * The default minimum is DEBUG, so v() calls are dropped until config() lowers the level.
     */
    private static int level = Log.DEBUG;
    private static boolean enable = true;
    private static boolean toLogcat = true;
    /**
     * File output stays off until config() turns it on.
     */
    private static boolean toFile = false;

    /**
     * @param logLevel 最低输出级别（android.util.Log 的级别）
     * @param isEnable 是否输出日志
     * @param isLogcat 是否输出到logcat
     * @param isFile   是否追加到日志文件
     */
    public static void config(int logLevel, boolean isEnable, boolean isLogcat, boolean isFile) {
        level = logLevel;
        enable = isEnable;
        toLogcat = isLogcat;
        toFile = isFile;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(Throwable e) {
        log(Log.DEBUG, DEFAULT_TAG, null, e);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, Throwable e) {
        log(Log.DEBUG, tag, null, e);
    }

    public static void d(String tag, String msg, Throwable e) {
        log(Log.DEBUG, tag, msg, e);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, Throwable e) {
        log(Log.ERROR, tag, null, e);
    }

    private static void log(int priority, String tag, String msg, Throwable e) {
        // Android priorities rise from VERBOSE to ERROR, so any priority below the configured
        // level is skipped.
        if (!enable || priority < level) {
            return;
        }
        // Message and stack trace are joined with a newline only when both exist; with neither,
        // the text is empty.
        String text = (msg == null ? "" : msg) + (e == null ? "" : (msg == null ? "" : "\n") + Log.getStackTraceString(e));
        if (toLogcat) {
            Log.println(priority, tag, text);
        }
        // File output also needs the app context; until it is set, lines go only to logcat.
        if (toFile && YYIMChat.getInstance().getAppContext() != null) {
            File file = new File(YYIMChat.getInstance().getAppContext().getFilesDir(), "yyim.log");
            FileWriter writer = null;
            try {
                // The file is reopened in append mode on each call and closed in finally. Write
                // and close failures are ignored, so I/O errors never escape a log call.
                writer = new FileWriter(file, true);
                // Each file line starts with epoch milliseconds and the tag, followed by the text.
                writer.write(System.currentTimeMillis() + " " + tag + ": " + text + "\n");
            } catch (IOException ignore) {
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
