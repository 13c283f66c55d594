/*
 * Holds the current user's top and do-not-disturb switches for one chat. It converts between a
 * chat_extra cursor row and ContentValues, storing ids in full form in the database and bare form
 * in memory.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 单聊与公共号会话的设置：置顶与免打扰（表 chat_extra，按当前用户）
 */
public class YYChatExtra extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The values stored in chat_top and chat_disturb; a new instance starts with both OFF.
     */
    public static final int SETTING_OFF = 0;
    public static final int SETTING_ON = 1;

    private String chatId;
    private int chatTop = SETTING_OFF;
    private int chatDisturb = SETTING_OFF;

    public YYChatExtra(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Expects a cursor positioned on a row with chat_id, chat_top and chat_disturb. user_id is not
     * read back.
     */
    public YYChatExtra(Cursor cursor) {
        chatId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "chat_id"));
        chatTop = YMDbUtil.getInt(cursor, "chat_top");
        chatDisturb = YMDbUtil.getInt(cursor, "chat_disturb");
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The owner is taken from the session at the time this is called; no user is stored in the
        // entity.
        values.put("user_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        // Converts the in-memory bare chat id back to full form, mirroring getBareId in the cursor
        // constructor.
        values.put("chat_id", JUMPHelper.getFullId(chatId));
        values.put("chat_top", chatTop);
        values.put("chat_disturb", chatDisturb);
        return values;
    }

    public String getChatId() {
        return chatId;
    }

    public int getChatTop() {
        return chatTop;
    }

    public void setChatTop(int chatTop) {
        this.chatTop = chatTop;
    }

    public int getChatDisturb() {
        return chatDisturb;
    }

    public void setChatDisturb(int chatDisturb) {
        this.chatDisturb = chatDisturb;
    }
}
