/*
 * Extends a YYMessage row with per-conversation counters and flags: the parent reads the message
 * columns from the same cursor, and this class adds four int columns on top.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 最近会话：会话的最后一条消息（表 recentchats），加未读数、@数与置顶、免打扰
 */
public class YYRecentChat extends YYMessage {

    private static final long serialVersionUID = 1L;

    private int newmsg_count;
    private int atCount;
    private int isTop;
    private int isNoDistub;

    public YYRecentChat(Cursor cursor) {
        this(cursor, true);
    }

    /**
     * isQueryUser goes straight to the YYMessage constructor, and the one-argument form passes
     * true.
     */
    public YYRecentChat(Cursor cursor, boolean isQueryUser) {
        super(cursor, isQueryUser);
        newmsg_count = YMDbUtil.getInt(cursor, "newmsg_count");
        // The mention count is kept in the ISAT column.
        atCount = YMDbUtil.getInt(cursor, "ISAT");
        isTop = YMDbUtil.getInt(cursor, "is_top");
        isNoDistub = YMDbUtil.getInt(cursor, "is_nodistub");
    }

    /**
     * 最近会话表的一行
     */
    @Override
    public ContentValues toContentValues() {
        // Starts from YYMessage.toRCContentValues and adds the four columns the constructor reads,
        // so a row written here can be read back by it.
        ContentValues values = toRCContentValues();
        values.put("newmsg_count", newmsg_count);
        values.put("ISAT", atCount);
        values.put("is_top", isTop);
        values.put("is_nodistub", isNoDistub);
        return values;
    }

    public int getNewmsg_count() {
        return newmsg_count;
    }

    public int getAtCount() {
        return atCount;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getIsNoDistub() {
        return isNoDistub;
    }
}
