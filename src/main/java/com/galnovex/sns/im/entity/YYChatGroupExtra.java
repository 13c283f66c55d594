/*
 * Adds a show-member-name switch to the top and do-not-disturb settings, for group chats. Values
 * are read and written through the parent, and then the extra column is added.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 群聊会话的设置：置顶、免打扰与显示成员名（表 chat_group_extra，按当前用户）
 */
public class YYChatGroupExtra extends YYChatExtra {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to ON, unlike the inherited switches, which default to OFF.
     */
    private int showMemberName = SETTING_ON;

    public YYChatGroupExtra(String chatId) {
        super(chatId);
    }

    /**
     * The parent reads chat_id, chat_top and chat_disturb first, so the cursor must also carry
     * show_member_name.
     */
    public YYChatGroupExtra(Cursor cursor) {
        super(cursor);
        showMemberName = YMDbUtil.getInt(cursor, "show_member_name");
    }

    @Override
    public ContentValues toContentValues() {
        // Reuses the parent's user_id, chat_id, top and disturb values, so both settings tables
        // share that column layout.
        ContentValues values = super.toContentValues();
        values.put("show_member_name", showMemberName);
        return values;
    }

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }
}
