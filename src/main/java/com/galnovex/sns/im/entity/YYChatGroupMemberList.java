/*
 * One page of group members: a total count and the members actually loaded, both set by the
 * caller.
 */
package com.galnovex.sns.im.entity;

import java.util.List;

/**
 * 群成员的一页：成员总数与读出的成员
 */
public class YYChatGroupMemberList extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Set on its own and not derived from list, so it can differ from list.size().
     */
    private int size;

    /**
     * Null until setList is called.
     */
    private List<YYChatGroupMember> list;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<YYChatGroupMember> getList() {
        return list;
    }

    public void setList(List<YYChatGroupMember> list) {
        this.list = list;
    }
}
