/*
 * One item of group history: packet id, sender, content type, raw content and two long values. It
 * is a plain holder filled only through setters, with no cursor or ContentValues mapping.
 */
package com.galnovex.sns.im.entity;

/**
 * 群历史消息的一条
 */
public class YYHistroyItem extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Packet id of the historical message.
     */
    private String packetId;

    private String sender;

    private int contentType;

    /**
     * Raw content text, stored as given by the setter.
     */
    private String content;

    /**
     * Set and read back unchanged; this class does no conversion on it.
     */
    private long dateline;

    /**
     * Set and read back unchanged alongside dateline.
     */
    private long version;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
