/*
 * Wraps one user returned by a search, keeping the id in getBareId form along with the name and
 * photo from the UserItem.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

/**
 * 用户搜索的一条结果
 */
public class YYSearchEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String photo;

    /**
     * The constructor does not set it, so it stays false until setFriend is called.
     */
    private boolean friend;

    public YYSearchEntity(UserItem item) {
        id = JUMPHelper.getBareId(item.getJid());
        name = item.getName();
        photo = item.getPhoto();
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
