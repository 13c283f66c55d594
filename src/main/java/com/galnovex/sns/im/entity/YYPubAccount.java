/*
 * Maps a public account between three forms: a cursor row, a server PubaccountItem, and
 * ContentValues for writing back. Both constructors pass the account id through
 * JUMPHelper.getBareId, and toContentValues passes it through getFullId, so the field in memory
 * and the stored column hold different forms of the same id.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

/**
 * 公共号（表 pub_account，按当前用户）
 */
public class YYPubAccount extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors store it in getBareId form, while setAccountId stores whatever it is
     * given.
     */
    private String accountId;

    private String name;

    private String photo;

    private int type;

    public YYPubAccount(Cursor cursor) {
        accountId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "account_id"));
        name = YMDbUtil.getString(cursor, "name");
        photo = YMDbUtil.getString(cursor, "photo");
        type = YMDbUtil.getInt(cursor, "TYPE");
    }

    public YYPubAccount(PubaccountItem item) {
        accountId = JUMPHelper.getBareId(item.getJid());
        name = item.getName();
        photo = item.getPhoto();
        type = item.getType();
    }

    /**
     * The user_id column comes from the session at call time, not from this entity, so the row is
     * written for whoever is signed in when this runs.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        values.put("account_id", JUMPHelper.getFullId(accountId));
        values.put("name", name);
        values.put("photo", photo);
        values.put("TYPE", type);
        return values;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
