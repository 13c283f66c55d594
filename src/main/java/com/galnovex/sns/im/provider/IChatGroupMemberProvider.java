/*
 * Abstract contract for group members: adding reports its result through a callback, removing
 * returns a boolean, and listing returns the members directly.
 */
package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.List;

/**
 * 群成员操作的提供者
 */
public abstract class IChatGroupMemberProvider {

    public abstract void addGroupMember(List<String> userIds, String groupId, YYIMCallBack callBack);

    public abstract boolean deleteGroupMember(String groupId, String userId);

    public abstract List<YYChatGroupMember> queryGroupMembers(String groupId);
}
