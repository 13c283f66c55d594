/*
 * One node of the org tree, either a department or a user, cached in the structs table for the
 * current user. It can be built from a server OrgItemEntity (a department), from a UserItem (a
 * user) or from a cursor. It is written back through toContentValues, with user_id in full form
 * and is_user and is_leaf stored as text.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;

/**
 * 组织结构的一个节点：部门或用户（表 structs，按当前用户）
 */
public class YYOrgStruct extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The bare id of the account that owns this cached node.
     */
    private String userId;

    private String id;

    private String name;

    private boolean user;

    /**
     * Id of the parent node, supplied by whoever builds the node.
     */
    private String pid;

    private String photo;

    private String email;

    private boolean leaf;

    /**
     * Full projection for a structs row, in table column order.
     */
    public static final String[] ALL_COLUMNS = {"_id", "user_id", "id", "name", "is_user", "pid", "photo", "email", "is_leaf"};

    /**
     * A subset of ALL_COLUMNS holding only the row id, node id and owner.
     */
    public static final String[] REQUIRED_COLUMNS = {"_id", "id", "user_id"};

    /**
     * Sets the owner to the session user. The two item constructors chain here, while the cursor
     * constructor does not and reads the owner from the row instead.
     */
    public YYOrgStruct() {
        userId = YYIMSessionManager.getInstance().getUserId();
    }

    /**
     * A department node. user stays false, photo and email stay null, and leaf comes from the
     * item.
     */
    public YYOrgStruct(OrgItemEntity item, String pid) {
        this();
        id = item.getId();
        name = item.getName();
        leaf = item.isLeaf();
        this.pid = pid;
    }

    /**
     * A user node. It is always a leaf, and its id is the bare form of the item's jid.
     */
    public YYOrgStruct(UserItem item, String pid) {
        this();
        id = JUMPHelper.getBareId(item.getJid());
        name = item.getName();
        photo = item.getPhoto();
        email = item.getEmail();
        user = true;
        leaf = true;
        this.pid = pid;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case. Example: "false", null or "1" all
     * give false, so rows must hold the text written by toContentValues.
     */
    public YYOrgStruct(Cursor cursor) {
        userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "user_id"));
        id = YMDbUtil.getString(cursor, "id");
        name = YMDbUtil.getString(cursor, "name");
        user = Boolean.parseBoolean(YMDbUtil.getString(cursor, "is_user"));
        pid = YMDbUtil.getString(cursor, "pid");
        photo = YMDbUtil.getString(cursor, "photo");
        email = YMDbUtil.getString(cursor, "email");
        leaf = Boolean.parseBoolean(YMDbUtil.getString(cursor, "is_leaf"));
    }

    /**
     * is_user与is_leaf存为 "true"/"false"
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The owner is converted to full form and read back with getBareId in the cursor
        // constructor.
        values.put("user_id", JUMPHelper.getFullId(userId));
        values.put("id", id);
        values.put("name", name);
        values.put("is_user", String.valueOf(user));
        values.put("pid", pid);
        values.put("photo", photo);
        values.put("email", email);
        values.put("is_leaf", String.valueOf(leaf));
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
