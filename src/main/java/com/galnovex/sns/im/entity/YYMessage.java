/*
 * Holds one chat message and converts it between a database row and an in-memory object. The
 * Cursor constructor and toContentValues mirror each other: the row stores the local side in
 * SELF_ID and the other end in CHAT_GROUP_ID, and DIRECTION decides whether those map to
 * fromId/toId or toId/fromId. Ids are stored in full form and read back as bare ids through
 * JUMPHelper, except anonymous ids, which are kept unchanged. The message column holds serialized
 * content that getChatContent parses and caches on first use. buildSendMessage and
 * initChatGroupMemberAddedMessage build new messages in memory for outgoing chats and group-member
 * prompts.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMRosterManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.json.JSONObject;

/**
 * Implementing BaseColumns makes its _ID column name available, which the Cursor constructor uses
 * to read the row id.
 */
public class YYMessage extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 5227808910802221183L;

    /**
     * Stored in the DIRECTION column; the Cursor constructor, toContentValues, toRCContentValues
     * and getChatGroupId all branch on whether it equals DIRECTION_SEND.
     */
    public static final int DIRECTION_RECEIVE = 0;
    public static final int DIRECTION_SEND = 1;

    /**
     * Delivery states written to STATUS. initChatGroupMemberAddedMessage stores
     * STATE_SENT_OR_READ, and buildSendMessage starts at STATE_NEW.
     */
    public static final int STATE_NEW = 0;
    public static final int STATE_FAILD = 1;
    public static final int STATE_SENT_OR_READ = 2;
    public static final int STATE_DELIVERED = 4;

    public static final int RESSTATE_NEW = 0;       //资源状态
    public static final int RESSTATE_SUCCESS = 1;
    public static final int RESSTATE_FAILD = 2;
    public static final int RESSTATE_PROGRESSING = 3;

    /**
     * Values of chat_type. The is*Chat checks compare them ignoring case, but the Cursor
     * constructor compares TYPE_CHAT and TYPE_GROUPCHAT with case-sensitive equals.
     */
    public static final String TYPE_CHAT = "chat";
    public static final String TYPE_GROUPCHAT = "groupchat";
    public static final String TYPE_SYSTEM = "systemchat";
    public static final String TYPE_PUB_ACCOUNT = "pubaccountchat";

    /**
     * Content type codes stored in TYPE and passed to YYMessageContent.parseMessage; the shown
     * code only compares them for equality, as in buildKeyInfo's switch.
     */
    public static final int CONTENT_TEXT = 2;        //消息类型
    public static final int CONTENT_FILE = 4;
    public static final int CONTENT_IMAGE = 8;
    public static final int CONTENT_SINGLE_MIXED = 16;
    public static final int CONTENT_BATCH_MIXED = 32;
    public static final int CONTENT_AUDIO = 64;
    public static final int CONTENT_CUSTOM = 512;
    public static final int CONTENT_MICROVIDEO = 10;
    public static final int CONTENT_LOCATION = 128;
    public static final int CONTENT_REVOKE = 13;
    public static final int CONTENT_SHARE = 256;
    public static final int CONTENT_PROMPT = 1001;
    public static final int CONTENT_VOIP = 2048;

    /**
     * Values for SPECIFIC_STATUS, the per-kind sub-state; initChatGroupMemberAddedMessage stores
     * whichever one its caller passes.
     */
    public static final int SPECIFIC_INITIAL = 0; //专用字段
    public static final int SPECIFIC_JOIN_CHAT_GROUP = 100; //接收到邀请
    public static final int SPECIFIC_EXIT_CHAT_GROUP = 101;
    public static final int SPECIFIC_INVITE_CHAT_GROUP = 102; //主动邀请
    public static final int SPECIFIC_KICK_CHAT_GROUP = 103;
    public static final int SPECIFIC_MODIFY_CHAT_GROUP = 104; //修改聊天组名
    public static final int SPECIFIC_AUDIO_READ = 10;
    public static final int SPECIFIC_ROSTER_RELATIONSHIP_BUILD = 200;
    public static final int SPECIFIC_ASSIGN_ADMIN_CHAT_GROUP = 201;
    public static final int SPECIFIC_DEL_ADMIN_CHAT_GROUP = 202;
    public static final int SPECIFIC_VOIP_DONE = 300;

    public static final String PACKET_ID = "pid";

    /**
     * Column holding the local user's full id, or a fixed placeholder string when the session is
     * anonymous.
     */
    public static final String SELF_ID = "self_id";   //自己的imid
    public static final String OPPOSITE_ID = "opposite_id";

    /**
     * Column holding the other end of the conversation: the receiver when sent, the sender when
     * received.
     */
    public static final String CHAT_GROUP_ID = "group_chat_id";  //与自己会话的聊天组id

    public static final String CHAT_TYPE = "chat_type";

    public static final String DATE = "date";  //时间
    public static final String TYPE = "type"; //消息内容类型
    public static final String DIRECTION = "direction"; //消息发送方向
    public static final String STATUS = "status";  //消息状态
    public static final String RES_STATUS = "res_status";  //消息状态
    public static final String SPECIFIC_STATUS = "specific_status";  //消息状态(只针对某一类消息处理)

    public static final String MESSAGE = "message"; //消息
    public static final String RES_LOCAL = "res_local";
    public static final String RES_THUMB_LOCAL = "res_thumb_local";
    public static final String RES_ORIGINAL_LOCAL = "res_original_local";
    public static final String RES = "res";

    public static final String ISAT = "ISAT";

    public static final String UUID = "UUID";
    /**
     * Column written only by toContentValues from buildKeyInfo; the Cursor constructor never reads
     * it back.
     */
    public static final String KEYINFO = "KEYINFO";
    public static final String COMMON_VERSION = "COMMON_VERSION";
    public static final String BIG_GROUP_VERSION = "BIG_GROUP_VERSION";

    public static final String CUSTOM_CONTENT_TYPE = "CUSTOM_CONTENT_TYPE";  //自定义类型

    /**
     * The only values the shown code stores in isAt; isAT treats anything but ATED as not
     * mentioned.
     */
    public static final int ATED = 1;
    public static final int UNAT = 0;

    /**
     * Only filled from a Cursor and has no setter, so messages built by buildSendMessage or
     * initChatGroupMemberAddedMessage keep it null.
     */
    private Integer _id; //消息id
    private String pid; //包id
    private String fromId; //发送方imid
    private String toId;//接收方imid
    /**
     * Exposed as getOppoId/setOppoId; for sent group messages it is the local user, otherwise the
     * peer.
     */
    private String userId; //消息相关联的人的imid
    private Integer direction; //1-发出,0-收到
    private String message; //消息
    private Integer status; //消息状态
    private Integer res_status; //消息资源状态
    private Integer specific_status; //消息专用状态
    private Integer type; //消息类型
    private String chat_type; //聊天类型,chat-groupchat-systemchat-pubaccountchat
    private String res_local;
    private String res_thumb_local;
    private String res_original_local;
    private Long date; //时间戳
    private YYRoster roster;
    private YYUser user;
    private String res;

    /**
     * Transient cache of the parsed message body; it is not serialized and is rebuilt lazily by
     * getChatContent.
     */
    private transient YYMessageContent content; //消息内容体
    private int isAt; //是否被@
    private String uuid;
    private int comVersion;
    private long bigGroupVersion;
    private int cusContentType;

    public YYMessage() {

    }

    /**
     * Reads each column by name through YMDbUtil; isQueryUser additionally looks up roster and
     * user records for chat and groupchat rows.
     */
    public YYMessage(Cursor cursor, boolean isQueryUser) {

        _id = YMDbUtil.getInt(cursor, _ID);
        pid = YMDbUtil.getString(cursor, PACKET_ID);
        direction = YMDbUtil.getInt(cursor, DIRECTION);
        // A sent row maps SELF_ID to fromId and CHAT_GROUP_ID to toId; the else branch swaps them,
        // matching how toContentValues wrote them.
        if (direction == DIRECTION_SEND) {

            // In an anonymous session SELF_ID holds only the placeholder toContentValues writes,
            // so the real id comes from the session.
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                fromId = YYIMSessionManager.getInstance().getUserId();
            } else {
                fromId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, SELF_ID));
            }

            // Anonymous ids are used as stored, while other ids are cut to bare form with
            // getBareId, undoing the getFullId applied on write.
            if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, CHAT_GROUP_ID))) {
                toId = YMDbUtil.getString(cursor, CHAT_GROUP_ID);
            } else {
                toId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
            }

        } else {

            // Same anonymous rule as the send branch, but here the local user is the receiver.
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                toId = YYIMSessionManager.getInstance().getUserId();
            } else {
                toId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, SELF_ID));
            }

            if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, CHAT_GROUP_ID))) {
                fromId = YMDbUtil.getString(cursor, CHAT_GROUP_ID);
            } else {
                fromId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, CHAT_GROUP_ID));
            }
        }

        // OPPOSITE_ID is restored into userId with the same anonymous-or-bare rule.
        if (JUMPHelper.isAnonymousId(YMDbUtil.getString(cursor, OPPOSITE_ID))) {
            userId = YMDbUtil.getString(cursor, OPPOSITE_ID);
        } else {
            userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, OPPOSITE_ID));
        }

        message = YMDbUtil.getString(cursor, MESSAGE);
        status = YMDbUtil.getInt(cursor, STATUS);
        res_status = YMDbUtil.getInt(cursor, RES_STATUS);
        specific_status = YMDbUtil.getInt(cursor, SPECIFIC_STATUS);
        type = YMDbUtil.getInt(cursor, TYPE);
        chat_type = YMDbUtil.getString(cursor, CHAT_TYPE);
        res_local = YMDbUtil.getString(cursor, RES_LOCAL);
        res_thumb_local = YMDbUtil.getString(cursor, RES_THUMB_LOCAL);
        res_original_local = YMDbUtil.getString(cursor, RES_ORIGINAL_LOCAL);
        date = YMDbUtil.getLong(cursor, DATE);
        res = YMDbUtil.getString(cursor, RES);
        // When isQueryUser is true, chat_type must be non-null because equals is called on it;
        // system and public-account rows leave roster and user null.
        if (isQueryUser && (chat_type.equals(TYPE_GROUPCHAT) || chat_type.equals(TYPE_CHAT))) {
            roster = YYIMRosterManager.getInstance().getRosterById(userId);
            //群组聊天对应群成员信息
            user = YYIMChatManager.getInstance().queryUser(userId);
        }

        isAt = YMDbUtil.getInt(cursor, ISAT);

        uuid = YMDbUtil.getString(cursor, UUID);

        comVersion = YMDbUtil.getInt(cursor, COMMON_VERSION);

        bigGroupVersion = YMDbUtil.getLong(cursor, BIG_GROUP_VERSION);

        cusContentType = YMDbUtil.getInt(cursor, CUSTOM_CONTENT_TYPE);
    }

    //系统通知-成员被邀请加入群聊
    public void initChatGroupMemberAddedMessage(String oppoId, String groupChatId, String invitorId, int specific, long dateline) {

        // The group id goes in fromId so getChatGroupId, which uses fromId for received messages,
        // returns the group; message carries the added member's id rather than serialized content.
        fromId = groupChatId; //系统消息相关联的窗口id
        userId = invitorId;  //加入某群组成员相关联的人的id
        toId = YYIMSessionManager.getInstance().getUserId();
        direction = DIRECTION_RECEIVE;
        message = oppoId;
        status = STATE_SENT_OR_READ;
        chat_type = TYPE_GROUPCHAT;
        type = CONTENT_PROMPT;
        date = dateline;
        specific_status = specific;
        isAt = UNAT;
        // Each prompt gets a fresh packet id; version fields start at zero.
        pid = IDMaker.makeId();
        comVersion = 0;
        bigGroupVersion = 0;
    }

    /**
     * Builds an unsaved outgoing message from parsed content; it stays without _id and uuid until
     * something else sets or reloads them.
     */
    public static YYMessage buildSendMessage(String toId, YYMessageContent chatContent, String chatType) {

        YYMessage message = new YYMessage();
        message.setPid(IDMaker.makeId());
        message.setFromId(YYIMSessionManager.getInstance().getUserId());
        message.setToId(toId);
        message.setDirection(YYMessage.DIRECTION_SEND);
        // For groupchat the opposite id is the sender itself; for any other type it is the target.
        // For example, toId "g1" with groupchat gives oppo = own id, and with chat gives oppo
        // "g1".
        if (TYPE_GROUPCHAT.equals(chatType)) {
            message.setOppoId(YYIMSessionManager.getInstance().getUserId());
        } else {
            message.setOppoId(toId);
        }
        message.setStatus(YYMessage.STATE_NEW);
        message.setType(chatContent.getType());
        message.setChat_type(chatType);
        // The timestamp comes from the content's dateline, not the current clock.
        message.setDate(chatContent.getDateline());
        message.setRes("android-v2.7");

        //本地文件路径
        message.setRes_local(chatContent.getLocalFilePath());
        // An empty or null thumbnail path falls back to the local file path, so res_thumb_local
        // equals res_local for content without a thumbnail.
        if (!TextUtils.isEmpty(chatContent.getThumbFilePath())) {
            message.setRes_thumb_local(chatContent.getThumbFilePath());
        } else {
            message.setRes_thumb_local(chatContent.getLocalFilePath());
        }
        message.setRes_original_local(chatContent.getLocalFilePath());
        //消息内容
        message.setMessage(YYMessageContent.parseContent(chatContent));

        return message;
    }

    /**
     * Returns the conversation key: a sent message gives its receiver and a received one its
     * sender. For a received group prompt built by initChatGroupMemberAddedMessage, this is the
     * group id.
     */
    public String getChatGroupId() {
        String chatId;
        // getDirection() is unboxed here, so direction must be set before calling.
        if (getDirection() == DIRECTION_SEND) {
            chatId = getToId();
        } else {
            chatId = getFromId();
        }
        return chatId;
    }

    /**
     * Parses once with the current type and keeps the result. setMessage does not clear the cache,
     * so content parsed before a later setMessage call stays cached.
     */
    public YYMessageContent getChatContent() {

        if (content == null) {
            content = YYMessageContent.parseMessage(getMessage(), type);
        }

        return content;
    }

    public int getCusContentType() {
        return cusContentType;
    }

    public void setCusContentType(int cusContentType) {
        this.cusContentType = cusContentType;
    }

    public int getComVersion() {
        return comVersion;
    }

    public void setComVersion(int comVersion) {
        this.comVersion = comVersion;
    }

    public long getBigGroupVersion() {
        return bigGroupVersion;
    }

    public void setBigGroupVersion(long bigGroupVersion) {
        this.bigGroupVersion = bigGroupVersion;
    }

    public String getRes_original_local() {
        return res_original_local;
    }

    public void setRes_original_local(String res_original_local) {
        this.res_original_local = res_original_local;
    }

    /**
     * Case-insensitive, so "CHAT" also counts as a solo chat; null chat_type yields false.
     */
    public boolean isSoloChat() {
        return TYPE_CHAT.equalsIgnoreCase(getChat_type());
    }

    public boolean isGroupChat() {
        return TYPE_GROUPCHAT.equalsIgnoreCase(getChat_type());
    }

    public boolean isSystemChat() {
        return TYPE_SYSTEM.equalsIgnoreCase(getChat_type());
    }

    public boolean isPubAccountChat() {
        return TYPE_PUB_ACCOUNT.equalsIgnoreCase(getChat_type());
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public boolean isAT() {
        return isAt == ATED;
    }

    public void setAt(int mark) {
        isAt = mark;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Builds the searchable text stored in KEYINFO from parsed content. Images and unlisted types
     * give "". getType() is unboxed by the switch, so type must be non-null.
     */
    private String buildKeyInfo() {

        String key = "";
        switch (getType()) {
            case CONTENT_FILE:
                key = getChatContent().getFileName();
                break;
            case CONTENT_IMAGE:
                break;
            case CONTENT_TEXT:
                key = getChatContent().getMessage();
                break;
            case CONTENT_SHARE:
                // Joins title and description with a bar. For example, title "News" and
                // description "Today" give "News|Today", and a null part becomes the text "null".
                key = getChatContent().getShareTitle() + "|" + getChatContent().getShareDesc();
                break;
            case CONTENT_SINGLE_MIXED:
                key = getChatContent().getMessagePubContent().getTitle();
                break;
            // Takes the title of the first item that shows a cover picture; if none does, the key
            // stays "".
            case CONTENT_BATCH_MIXED:
                // 取第一条显示封面图的图文标题
                for (YYMessagePubContent pubContent : getChatContent().getPubContentMap()) {
                    if (pubContent.isShowCoverPic()) {
                        key = pubContent.getTitle();
                        break;
                    }
                }
                break;
            case CONTENT_LOCATION:
                key = getChatContent().getAddress();
                break;
            default:
                break;
        }

        return key;
    }

    /**
     * Inverse of the Cursor constructor: the id fields go to SELF_ID and CHAT_GROUP_ID by
     * direction, in full form unless anonymous.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PACKET_ID, getPid());

        if (getDirection() == DIRECTION_SEND) {
            // Anonymous sessions always store the fixed placeholder, which is why reading back
            // takes the id from the session instead.
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getFromId()));
            }

            if (JUMPHelper.isAnonymousId(getToId())) {
                values.put(CHAT_GROUP_ID, getToId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getToId()));
            }

        } else {

            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getToId()));
            }

            if (JUMPHelper.isAnonymousId(getFromId())) {
                values.put(CHAT_GROUP_ID, getFromId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getFromId()));
            }

        }

        // Anonymous ids are stored as they are; other ids are expanded with getFullId, which the
        // constructor reverses with getBareId.
        if (JUMPHelper.isAnonymousId(getOppoId())) {
            values.put(OPPOSITE_ID, getOppoId());
        } else {
            values.put(OPPOSITE_ID, JUMPHelper.getFullId(getOppoId()));
        }

        values.put(DIRECTION, getDirection());
        values.put(MESSAGE, getMessage());
        values.put(STATUS, getStatus());
        values.put(RES_STATUS, getRes_status());
        values.put(SPECIFIC_STATUS, getSpecific_status());
        values.put(TYPE, getType());
        values.put(RES_LOCAL, getRes_local());
        values.put(RES_THUMB_LOCAL, getRes_thumb_local());
        values.put(RES_ORIGINAL_LOCAL, getRes_original_local());
        values.put(CHAT_TYPE, getChat_type());
        values.put(DATE, getDate());
        values.put(RES, getRes());
        values.put(ISAT, isAt);
        values.put(UUID, getUuid());
        values.put(COMMON_VERSION, getComVersion());
        values.put(BIG_GROUP_VERSION, getBigGroupVersion());
        // Computing KEYINFO parses and caches the content through getChatContent, so writing a row
        // also fills the content cache.
        values.put(KEYINFO, buildKeyInfo());
        values.put(CUSTOM_CONTENT_TYPE, getCusContentType());
        return values;
    }

    /**
     * Builds a narrower row: the same id mapping as toContentValues, but without RES_STATUS, local
     * paths, RES, UUID, versions and KEYINFO.
     */
    public ContentValues toRCContentValues() {
        ContentValues values = new ContentValues();

        if (getDirection() == DIRECTION_SEND) {
            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getFromId()));
            }

            if (JUMPHelper.isAnonymousId(getToId())) {
                values.put(CHAT_GROUP_ID, getToId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getToId()));
            }

        } else {

            if (YYIMSessionManager.getInstance().isAnonymous()) {
                values.put(SELF_ID, "anonymousUserId/ANONYMOUS");
            } else {
                values.put(SELF_ID, JUMPHelper.getFullId(getToId()));
            }

            if (JUMPHelper.isAnonymousId(getFromId())) {
                values.put(CHAT_GROUP_ID, getFromId());
            } else {
                values.put(CHAT_GROUP_ID, JUMPHelper.getFullId(getFromId()));
            }

        }

        if (JUMPHelper.isAnonymousId(getOppoId())) {
            values.put(OPPOSITE_ID, getOppoId());
        } else {
            values.put(OPPOSITE_ID, JUMPHelper.getFullId(getOppoId()));
        }

        values.put(DIRECTION, getDirection());
        values.put(MESSAGE, getMessage());
        values.put(STATUS, getStatus());
        values.put(SPECIFIC_STATUS, getSpecific_status());
        values.put(TYPE, getType());
        values.put(CHAT_TYPE, getChat_type());
        values.put(DATE, getDate());
        values.put(ISAT, isAt);
        values.put(PACKET_ID, getPid());
        values.put(CUSTOM_CONTENT_TYPE, getCusContentType());
        return values;
    }

    public YYUser getUser() {
        return user;
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    public YYRoster getRoster() {
        return roster;
    }

    public void setRoster(YYRoster roster) {
        this.roster = roster;
    }

    public Integer get_id() {
        return _id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    /**
     * Backed by userId; the name differs from the field but both refer to the same value.
     */
    public String getOppoId() {
        return userId;
    }

    public void setOppoId(String userId) {
        this.userId = userId;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRes_status() {
        return res_status;
    }

    public void setRes_status(Integer res_status) {
        this.res_status = res_status;
    }

    public Integer getSpecific_status() {
        return specific_status;
    }

    public void setSpecific_status(Integer specific_status) {
        this.specific_status = specific_status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getRes_local() {
        return res_local;
    }

    public void setRes_local(String res_local) {
        this.res_local = res_local;
    }

    public String getRes_thumb_local() {
        return res_thumb_local;
    }

    public void setRes_thumb_local(String res_thumb_local) {
        this.res_thumb_local = res_thumb_local;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "YYMessage{" +
                "_id=" + _id +
                ", pid='" + pid + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +
                ", userId='" + userId + '\'' +
                ", direction=" + direction +
                ", message='" + message + '\'' +
                ", status=" + status +
                ", res_status=" + res_status +
                ", specific_status=" + specific_status +
                ", type=" + type +
                ", chat_type='" + chat_type + '\'' +
                ", res_local='" + res_local + '\'' +
                ", res_thumb_local='" + res_thumb_local + '\'' +
                ", res_original_local='" + res_original_local + '\'' +
                ", date=" + date +
                ", roster=" + roster +
                ", user=" + user +
                ", res='" + res + '\'' +
                ", content=" + content +
                ", isAt=" + isAt +
                ", uuid='" + uuid + '\'' +
                ", comVersion=" + comVersion +
                ", bigGroupVersion=" + bigGroupVersion +
                ", cusContentType=" + cusContentType +
                '}';
    }

    /**
     * Returns the fields as a JSON string. Any exception is caught and printed, so the result
     * holds whatever keys were put before the failure. On Android, JSONObject.put with a null
     * value removes the key, so null fields are left out.
     */
    public String toJSONString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_id", _id)
                    .put("pid", pid)
                    .put("fromId", fromId)
                    .put("toId", toId)
                    .put("userId", userId)
                    .put("direction", direction)
                    .put("message", message)
                    .put("status", status)
                    .put("res_status", res_status)
                    .put("specific_status", specific_status)
                    .put("type", type)
                    .put("chat_type", chat_type)
                    .put("res_local", res_local)
                    .put("res_original_local", res_original_local)
                    .put("date", date)
                    .put("res_thumb_local", res_thumb_local)
                    .put("roster", roster)
                    .put("user", user)
                    .put("res", res)
                    .put("content", content)
                    .put("isAt", isAt)
                    .put("uuid", uuid)
                    .put("comVersion", comVersion)
                    .put("bigGroupVersion", bigGroupVersion)
                    .put("cusContentType", cusContentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Compares every field, including super.equals, roster, user and the transient content cache.
     * A copy that has called getChatContent can therefore differ from one that has not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof YYMessage)) return false;
        if (!super.equals(o)) return false;

        YYMessage message1 = (YYMessage) o;

        return isAt == message1.isAt
                && getComVersion() == message1.getComVersion()
                && getBigGroupVersion() == message1.getBigGroupVersion()
                && getCusContentType() == message1.getCusContentType()
                && (get_id() != null ? get_id().equals(message1.get_id()) : message1.get_id() == null)
                && (getPid() != null ? getPid().equals(message1.getPid()) : message1.getPid() == null)
                && (getFromId() != null ? getFromId().equals(message1.getFromId()) : message1.getFromId() == null)
                && (getToId() != null ? getToId().equals(message1.getToId()) : message1.getToId() == null)
                && (userId != null ? userId.equals(message1.userId) : message1.userId == null)
                && (getDirection() != null ? getDirection().equals(message1.getDirection()) : message1.getDirection() == null)
                && (getMessage() != null ? getMessage().equals(message1.getMessage()) : message1.getMessage() == null)
                && (getStatus() != null ? getStatus().equals(message1.getStatus()) : message1.getStatus() == null)
                && (getRes_status() != null ? getRes_status().equals(message1.getRes_status()) : message1.getRes_status() == null)
                && (getSpecific_status() != null ? getSpecific_status().equals(message1.getSpecific_status()) : message1.getSpecific_status() == null)
                && (getType() != null ? getType().equals(message1.getType()) : message1.getType() == null)
                && (getChat_type() != null ? getChat_type().equals(message1.getChat_type()) : message1.getChat_type() == null)
                && (getRes_local() != null ? getRes_local().equals(message1.getRes_local()) : message1.getRes_local() == null)
                && (getRes_thumb_local() != null ? getRes_thumb_local().equals(message1.getRes_thumb_local()) : message1.getRes_thumb_local() == null)
                && (getRes_original_local() != null ? getRes_original_local().equals(message1.getRes_original_local()) : message1.getRes_original_local() == null)
                && (getDate() != null ? getDate().equals(message1.getDate()) : message1.getDate() == null)
                && (getRoster() != null ? getRoster().equals(message1.getRoster()) : message1.getRoster() == null)
                && (getUser() != null ? getUser().equals(message1.getUser()) : message1.getUser() == null)
                && (getRes() != null ? getRes().equals(message1.getRes()) : message1.getRes() == null)
                && (content != null ? content.equals(message1.content) : message1.content == null)
                && (getUuid() != null ? getUuid().equals(message1.getUuid()) : message1.getUuid() == null);
    }

    /**
     * Combines the same fields as equals in a 31-multiplier chain, so equal objects get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (get_id() != null ? get_id().hashCode() : 0);
        result = 31 * result + (getPid() != null ? getPid().hashCode() : 0);
        result = 31 * result + (getFromId() != null ? getFromId().hashCode() : 0);
        result = 31 * result + (getToId() != null ? getToId().hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (getDirection() != null ? getDirection().hashCode() : 0);
        result = 31 * result + (getMessage() != null ? getMessage().hashCode() : 0);
        result = 31 * result + (getStatus() != null ? getStatus().hashCode() : 0);
        result = 31 * result + (getRes_status() != null ? getRes_status().hashCode() : 0);
        result = 31 * result + (getSpecific_status() != null ? getSpecific_status().hashCode() : 0);
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        result = 31 * result + (getChat_type() != null ? getChat_type().hashCode() : 0);
        result = 31 * result + (getRes_local() != null ? getRes_local().hashCode() : 0);
        result = 31 * result + (getRes_thumb_local() != null ? getRes_thumb_local().hashCode() : 0);
        result = 31 * result + (getRes_original_local() != null ? getRes_original_local().hashCode() : 0);
        result = 31 * result + (getDate() != null ? getDate().hashCode() : 0);
        result = 31 * result + (getRoster() != null ? getRoster().hashCode() : 0);
        result = 31 * result + (getUser() != null ? getUser().hashCode() : 0);
        result = 31 * result + (getRes() != null ? getRes().hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + isAt;
        result = 31 * result + (getUuid() != null ? getUuid().hashCode() : 0);
        result = 31 * result + getComVersion();
        // Folds the long into an int by XORing its high and low halves. For example, 2^32+1 gives
        // (2^32+1) ^ 1 = 2^32, which casts to 0.
        result = 31 * result + (int) (getBigGroupVersion() ^ (getBigGroupVersion() >>> 32));
        result = 31 * result + getCusContentType();
        return result;
    }
}
