/*
 * Carries one conference notice in ContentEntity and moves it between a netmeeting_record cursor
 * row and ContentValues. The State enum is persisted by ordinal, so the order of its constants is
 * part of the stored format. buildState maps a notice type string to one of those states for the
 * caller to set. Ids are read through JUMPHelper.getBareId and written through getFullId.
 */
package com.galnovex.sns.im.entity.content;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

import java.io.Serializable;

/**
 * 音视频会议通知的内容（netconference 公共号与2048类消息），记入表 netmeeting_record
 */
public class YYVoipPubAccountContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContentEntity content;

    public ContentEntity getContent() {
        return content;
    }

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    /**
     * 预约会议的状态；按序号只前进（序号存入 reservation_state）
     */
    public enum State {
        /**
         * Inserting, removing or reordering constants changes which state an already stored
         * ordinal decodes to. For example, ordinal 2 means RESERVATION_READY only while this order
         * holds.
         */
        RESERVATION_INIT, RESERVATION_INIT_INVITE, RESERVATION_READY, RESERVATION_CANCEL, RESERVATION_KICK,
        RESERVATION_START, RESERVATION_START_INVITE, RESERVATION_START_END;

        public static State getState(int ordinal) {
            // An ordinal outside 0 to 7 throws ArrayIndexOutOfBoundsException rather than falling
            // back to a default.
            return values()[ordinal];
        }
    }

    /**
     * 一条会议记录；type为通知类别，如 create、invite、end、reservation
     */
    public static class ContentEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        private String channelId;
        private String topic;
        private String creator;
        private String chatGroupId;
        private String type;
        private String operator;
        private boolean reservation;
        private String conferenceType;
        private long createTime;
        private int messageType;
        private long planBeginTime;
        private String userId;
        /**
         * Stays RESERVATION_INIT for entities built with the no-argument constructor; the cursor
         * constructor overwrites it from the stored ordinal.
         */
        private State reservationState = State.RESERVATION_INIT;
        private long messageDate;

        public ContentEntity() {
        }

        public ContentEntity(Cursor cursor) {
            channelId = YMDbUtil.getString(cursor, "channel_id");
            topic = YMDbUtil.getString(cursor, "topic");
            creator = YMDbUtil.getString(cursor, "CREATOR");
            // chatgroup_id and userId are stored in getFullId form and brought back to getBareId
            // form here, matching toContenValues.
            chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "chatgroup_id"));
            type = YMDbUtil.getString(cursor, "type");
            operator = YMDbUtil.getString(cursor, "operator");
            // The flag is stored as the text from String.valueOf(boolean). Boolean.parseBoolean
            // reads back true only for "true" in any letter case; null or any other text gives
            // false.
            reservation = Boolean.parseBoolean(YMDbUtil.getString(cursor, "reservation"));
            conferenceType = YMDbUtil.getString(cursor, "conference_type");
            createTime = YMDbUtil.getLong(cursor, "create_time");
            messageType = YMDbUtil.getInt(cursor, "message_type");
            planBeginTime = YMDbUtil.getLong(cursor, "plan_begin_time");
            userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "userId"));
            reservationState = State.getState(YMDbUtil.getInt(cursor, "reservation_state"));
            messageDate = YMDbUtil.getLong(cursor, "message_date");
        }

        /**
         * Writes every field, so a row read by the cursor constructor and written back here keeps
         * all its columns. reservationState must not be null, because its ordinal is taken.
         */
        public ContentValues toContenValues() {
            ContentValues values = new ContentValues();
            values.put("channel_id", channelId);
            values.put("topic", topic);
            values.put("CREATOR", creator);
            values.put("chatgroup_id", JUMPHelper.getFullId(chatGroupId));
            values.put("type", type);
            values.put("operator", operator);
            values.put("reservation", String.valueOf(reservation));
            values.put("conference_type", conferenceType);
            values.put("create_time", createTime);
            values.put("message_type", messageType);
            values.put("plan_begin_time", planBeginTime);
            values.put("userId", JUMPHelper.getFullId(userId));
            values.put("reservation_state", reservationState.ordinal());
            values.put("message_date", messageDate);
            return values;
        }

        /**
         * 通知类别对应的预约状态；未知类别为初始状态
         */
        public State buildState(String type) {
            // Pure mapping: it reads only its argument, which hides the type field, and changes
            // nothing. For example, buildState("end") returns RESERVATION_START_END. Null, or a
            // type not listed such as "reservation", gives RESERVATION_INIT, because each equals
            // call is made on the literal.
            if ("reservationInvite".equals(type)) {
                return State.RESERVATION_INIT_INVITE;
            } else if ("reservationReady".equals(type)) {
                return State.RESERVATION_READY;
            } else if ("cancelReservation".equals(type)) {
                return State.RESERVATION_CANCEL;
            } else if ("reservationKick".equals(type)) {
                return State.RESERVATION_KICK;
            } else if ("create".equals(type)) {
                return State.RESERVATION_START;
            } else if ("invite".equals(type)) {
                return State.RESERVATION_START_INVITE;
            } else if ("end".equals(type)) {
                return State.RESERVATION_START_END;
            }
            return State.RESERVATION_INIT;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChatGroupId() {
            return chatGroupId;
        }

        public void setChatGroupId(String chatGroupId) {
            this.chatGroupId = chatGroupId;
        }

        public String getType() {
            return type;
        }

        public boolean isReservation() {
            return reservation;
        }

        public void setReservationState(State reservationState) {
            this.reservationState = reservationState;
        }

        public long getMessageDate() {
            return messageDate;
        }

        public void setMessageDate(long messageDate) {
            this.messageDate = messageDate;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
