/*
 * Read-only view of a roster row: the constructor copies the jid, alias and photo columns, and
 * getId derives the short id from the stored jid. Nothing here writes a row back.
 */
package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 好友（表 rosters，按当前用户）：rosterId为好友的完整jid，id为其简短id
 */
public class YYRoster extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String rosterId;

    private String name;

    private String photo;

    public YYRoster(Cursor cursor) {
        rosterId = YMDbUtil.getString(cursor, "jid");
        // The display name comes from the alias column.
        name = YMDbUtil.getString(cursor, "alias");
        photo = YMDbUtil.getString(cursor, "photo");
    }

    /**
     * Computed on every call, so it follows any later setRosterId.
     */
    public String getId() {
        return JUMPHelper.getBareId(rosterId);
    }

    public String getRosterId() {
        return rosterId;
    }

    public void setRosterId(String rosterId) {
        this.rosterId = rosterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
