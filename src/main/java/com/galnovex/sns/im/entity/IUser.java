/*
 * Contract for anything shown as a contact: it must expose an id, a display name and an icon.
 */
package com.galnovex.sns.im.entity;

/**
 * 可显示为联系人的对象：id、名称与头像
 */
public interface IUser {

    String getId();

    String getName();

    String getIcon();
}
