/*
 * Declares the operations a chat group provider must supply: creating and joining groups,
 * deleting, renaming and dismissing them, fetching one group or lists of them, searching by name,
 * and transferring ownership. Methods that take a YYIMCallBack report their outcome through it;
 * the others return a value, a boolean or nothing, and some declare a checked Exception instead.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.List;

public abstract class IChatGroupProvider {

    public abstract void addChatGroup(String groupName, List<String> userIds,
            YYIMCallBack callBack);

    public abstract void joinChatGroups(String groupId, YYIMCallBack callBack);

    public abstract boolean deleteChatGroup(String groupId);

    public abstract void reNameChatGroup(String groupId, String name)
            throws Exception;

    public abstract void dismissChatGroup(String groupId, YYIMCallBack callBack);

    public abstract YYChatGroup getChatGroupInfo(String groupId);

    public abstract List<YYChatGroup> getChatGroups();

    public abstract List<YYChatGroup> searchChatGroupsByKey(String groupName)
            throws Exception;

    public abstract List<YYChatGroup> queryChatGroups();

    public abstract YYChatGroup queryChatGroup(String groupId);

    public abstract void changeGroupOwner(String groupId, String userId,
            YYIMCallBack callBack);
}
