package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 群聊会话的设置：置顶、免打扰与显示成员名（表 chat_group_extra，按当前用户）
 */
public class YYChatGroupExtra extends BaseEntity {

    private static final long serialVersionUID = 1L;

    public static final int SETTING_OFF = YYChatExtra.SETTING_OFF;
    public static final int SETTING_ON = YYChatExtra.SETTING_ON;

    private String chatId;
    private int chatTop = SETTING_OFF;
    private int chatDisturb = SETTING_OFF;
    private int showMemberName = SETTING_ON;

    public YYChatGroupExtra(String chatId) {
        this.chatId = chatId;
    }

    public YYChatGroupExtra(Cursor cursor) {
        chatId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "chat_id"));
        chatTop = YMDbUtil.getInt(cursor, "chat_top");
        chatDisturb = YMDbUtil.getInt(cursor, "chat_disturb");
        showMemberName = YMDbUtil.getInt(cursor, "show_member_name");
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        values.put("chat_id", JUMPHelper.getFullId(chatId));
        values.put("chat_top", chatTop);
        values.put("chat_disturb", chatDisturb);
        values.put("show_member_name", showMemberName);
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

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }
}
