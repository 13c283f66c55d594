/*
 * Holds the details of a shared conference in ContentEntity, which is filled one field at a time
 * through setters. This class has no getters for those fields and does no conversion.
 */
package com.galnovex.sns.im.entity.content;

import java.io.Serializable;

/**
 * 音视频会议分享消息的内容
 */
public class YYVoipShareContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContentEntity content;

    /**
     * Static nested and Serializable, so it can be created without an outer instance and
     * serialized along with the outer object.
     */
    public static class ContentEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        private String topic;
        private String channelId;
        private String conferenceType;
        private String operator;
        private long createTime;
        private int messageType;

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setConferenceType(String conferenceType) {
            this.conferenceType = conferenceType;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }
    }

    public ContentEntity getContent() {
        return content;
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }
}
