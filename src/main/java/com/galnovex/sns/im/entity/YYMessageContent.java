/*
 * The JSON body of a message. parseContent serializes an instance and parseMessage reads one back,
 * both through field-based fastjson configs, so fields with only a setter still round-trip.
 * parseMessage falls back to plain text when the string does not parse, and it always forces the
 * type given by the caller. The transient local path fields are left out of the JSON.
 */
package com.galnovex.sns.im.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.entity.content.YYVoipShareContent;

import java.util.List;
import java.util.Map;

/**
 * 消息内容体，即消息的JSON：文本在 "content"，扩展在 "extend"，其余按内容类型；本地文件路径不发出。
 */
public class YYMessageContent {

    /**
     * Built with fieldBase true: serialization and parsing read and write fields directly instead
     * of using getters and setters. One instance of each is shared by all calls.
     */
    private static final SerializeConfig SERIALIZE_CONFIG = new SerializeConfig(true);
    private static final ParserConfig PARSER_CONFIG = new ParserConfig(true);

    /**
     * 消息内容类型
     */
    private int type;

    /**
     * 文本；提示消息的文字
     */
    private String content;

    /**
     * 扩展字段（JSON）
     */
    private String extend;

    /**
     * 时间戳
     */
    private long dateline;

    /**
     * @的用户
     */
    private List<String> atUser;

    /**
     * 本地文件（不发出）
     */
    private transient String localFilePath;

    /**
     * 本地缩略图（不发出）
     */
    private transient String thumbFilePath;

    /**
     * 图片是否原图（1是）
     */
    private int original;

    /**
     * 语音、视频时长（秒）
     */
    private int duration;

    /**
     * 附件id
     */
    private String attachId;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件扩展名
     */
    private String fileExtension;

    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 位置
     */
    private String address;

    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * 分享标题
     */
    private String shareTitle;

    /**
     * 分享描述
     */
    private String shareDesc;

    /**
     * 分享图片
     */
    private String shareImageUrl;

    /**
     * 分享链接
     */
    private String shareUrl;

    /**
     * 自定义消息类型
     */
    private int customType;

    /**
     * 自定义消息内容
     */
    private Map<?, ?> customMap;

    /**
     * 提示消息的相关人
     */
    private String oppId;

    /**
     * 提示消息的被操作人
     */
    private String operHand;

    /**
     * 提示消息的内容
     */
    private String oppContent;

    /**
     * 单图文
     */
    private YYMessagePubContent messagePubContent;

    /**
     * 多图文
     */
    private List<YYMessagePubContent> pubContentMap;

    /**
     * 音视频会议分享
     */
    private YYVoipShareContent yyVoipShareContent;

    /**
     * 音视频会议通知（公共号与2048类消息）
     */
    private YYVoipPubAccountContent yyVoipPubAccountContent;

    /**
     * Leaves type and dateline at 0. The JSON parser can create instances through it.
     */
    public YYMessageContent() {
    }

    /**
     * Stamps dateline with the current time in milliseconds when the body is created.
     */
    public YYMessageContent(int type) {
        this.type = type;
        this.dateline = System.currentTimeMillis();
    }

    public YYMessageContent(String content, int type) {
        this(type);
        this.content = content;
    }

    /**
     * 内容体转成消息的JSON
     */
    public static String parseContent(YYMessageContent content) {
        // Writes the fields through the shared field-based config.
        return JSON.toJSONString(content, SERIALIZE_CONFIG);
    }

    /**
     * 解析消息的JSON；不是JSON对象时整串作为文本
     */
    public static YYMessageContent parseMessage(String message, int type) {
        // Example: "hello" is not a JSON object, so parseObject throws, and the body becomes
        // content "hello" with dateline set to now.
        YYMessageContent content;
        try {
            content = JSON.parseObject(message, YYMessageContent.class, PARSER_CONFIG);
        } catch (RuntimeException e) {
            content = null;
        }
        // Also covers a null result from parseObject, not only a parse error.
        if (content == null) {
            content = new YYMessageContent(message, type);
        }
        // The caller's type always replaces any type found in the JSON.
        content.type = type;
        return content;
    }

    /**
     * 文本
     */
    public String getMessage() {
        // Returns the field mapped to the "content" key.
        return content;
    }

    /**
     * 2048类消息的会议通知，与公共号会议通知同一结构
     */
    public YYVoipPubAccountContent getYyVoipNotifyContent() {
        // Returns the same field as getYyVoipPubAccountContent.
        return yyVoipPubAccountContent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public List<String> getAtUser() {
        return atUser;
    }

    public void setAtUser(List<String> atUser) {
        this.atUser = atUser;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public void setCustomMap(Map<?, ?> customMap) {
        this.customMap = customMap;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public void setOperHand(String operHand) {
        this.operHand = operHand;
    }

    public void setOppContent(String oppContent) {
        this.oppContent = oppContent;
    }

    public YYMessagePubContent getMessagePubContent() {
        return messagePubContent;
    }

    public List<YYMessagePubContent> getPubContentMap() {
        return pubContentMap;
    }

    public void setYyVoipShareContent(YYVoipShareContent yyVoipShareContent) {
        this.yyVoipShareContent = yyVoipShareContent;
    }

    public YYVoipPubAccountContent getYyVoipPubAccountContent() {
        return yyVoipPubAccountContent;
    }
}
