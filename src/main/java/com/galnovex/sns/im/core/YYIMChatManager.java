/*
 * Serves as the single front door of the IM client for sending messages, managing chat groups,
 * users and public accounts, reading the local message store, browsing organization data, working
 * with cloud-disk files, and logging in or out. Each operation takes one of three routes: it
 * builds a YYMessageContent and hands it to MessageSendManage, sends a protocol packet over the
 * JUMPManager connection and waits for the reply, or reads and writes local tables through
 * YYIMChatDBUtil. Network work usually runs on a new Thread and reports through a YYIMCallBack
 * with numeric error codes, so callbacks arrive off the calling thread. The static list of
 * PacketHandler objects is shared state: init or addPacketListeners registers them, and logout or
 * simpleLogout cancels them before shutting down the send and upload pools and stopping
 * YYIMService. afterLogin reads the session's user id, so it belongs after a successful login.
 */
package com.galnovex.sns.im.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.core.manager.deliver.DeliverHandler;
import com.galnovex.sns.im.core.manager.deliver.DeliverOffer;
import com.galnovex.sns.im.core.manager.message.DeliveryReceiptHandler;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.core.manager.message.MessageOffer;
import com.galnovex.sns.im.core.manager.message.MessageSendManage;
import com.galnovex.sns.im.core.manager.message.MessageUploadManage;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.core.manager.muc.ChatGroupOffer;
import com.galnovex.sns.im.core.manager.pubaccount.PubAccountHandler;
import com.galnovex.sns.im.core.manager.pubaccount.PubAccountOffer;
import com.galnovex.sns.im.core.manager.user.UserHandler;
import com.galnovex.sns.im.core.manager.voip.YYIMVoipManage;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYChatGroupMemberList;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.YYVideo;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.entity.content.YYVoipShareContent;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCollectPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;
import org.jump.util.StringUtils;

/**
 * 实现IM自定义消息的发送，联系人资料的管理等功能
 */
public class YYIMChatManager {

    /**
     * Log tag used by the YYIMLogger calls in this class that take a tag.
     */
    private static final String TAG = "YYIMChatManager";

    /**
     * Packet handlers shared by every caller of the class; addPacketListeners calls monitor() on
     * each and removePacketListeners calls cancelMonitor() on each, in list order.
     */
    private static List<PacketHandler> managers = new ArrayList<PacketHandler>();
    /**
     * Created eagerly when the class loads, so getInstance never returns null and no lazy creation
     * is needed even though getInstance is synchronized.
     */
    private static YYIMChatManager instance = new YYIMChatManager();

    static {
        // This order is the order in which monitor() and cancelMonitor() are later invoked.
        // Handlers taken from getInstance are shared objects, while UserHandler and
        // DeliveryReceiptHandler are created new just for this list.
        managers.add(ChatGroupHandler.getInstance());
        managers.add(PubAccountHandler.getInstance());
        managers.add(MessageHandler.getInstance());
        managers.add(DeliverHandler.getInstance());
        managers.add(new UserHandler());
        managers.add(new DeliveryReceiptHandler());
        try {
            // Class.forName throws instead of returning null, so the null test never decides
            // anything; if the VoIP class cannot be loaded, ClassNotFoundException is swallowed
            // and the list keeps only the six other handlers.
            if (Class.forName("com.galnovex.sns.im.core.manager.voip.YYIMVoipManage") != null) {
                managers.add(YYIMVoipManage.getInstance());
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Private so the eagerly created instance stays the only object; callers go through
     * getInstance.
     */
    private YYIMChatManager() {
    }

    public static synchronized YYIMChatManager getInstance() {
        return instance;
    }

    /**
     * 业务初始化
     */
    void init() {

        // A missing manager or connection object is a caller error: IllegalArgumentException is
        // thrown before any listener is registered.
        JUMPManager connectionManager = JUMPManager.getInstance();
        if (connectionManager == null || connectionManager.getConnection() == null) {
            //业务调用不当
            YYIMLogger.d(TAG, "connection is null!");
            throw new IllegalArgumentException("connection is null!");
        }

        // Listeners are registered only while the connection is not yet both connected and
        // authenticated; an already authenticated connection skips registration here.
        if (!connectionManager.isConnected() || !connectionManager.isAuthenticated()) {
            addPacketListeners();
        }
    }

    /**
     * 启用所有的监听
     */
    void addPacketListeners() {
        // 负责注册各类监听器
        try {
            // One try wraps the whole loop, so an exception from one monitor() call is logged and
            // the handlers after it in the list stay unregistered.
            for (PacketHandler manager : managers) {
                manager.monitor();
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 发送文本消息
     *
     * @param id       可能是用户id、公共账号的id或群组id
     * @param text     文本内容
     * @param chatType 聊天类型
     */
    public void sendTextMessage(String id, String text, String chatType) {
        // Delegates with a null callback, so the caller hears nothing about the send result.
        sendTextMessage(id, text, chatType, null);
    }

    /**
     * 发送文本消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param text       文本内容
     * @param chatType   聊天类型
     * @param ymCallBack 回调
     */
    public void sendTextMessage(final String id, final String text, final String chatType, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        // Null or empty text sends nothing and never calls the callback.
        if (!TextUtils.isEmpty(text)) {
            YYMessageContent messageContent = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送文本消息时在消息体中加入@XXX
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param text       文本内容
     * @param chatType   消息类型
     * @param atUser     文本内容中所@的用户id集合
     * @param ymCallBack 回调
     */
    public void sendTextMessage(String id, String text, String chatType, List<String> atUser, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        if (!TextUtils.isEmpty(text)) {
            YYMessageContent messageContent = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
            // The @ list is attached only when it holds at least one id; a null or empty list
            // sends plain text.
            if (atUser != null && atUser.size() > 0) {
                messageContent.setAtUser(atUser);
            }
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送文本消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param text       文本内容
     * @param chatType   聊天类型
     * @param extend     扩展字段
     * @param ymCallBack 回调
     */
    public void sendTextMessage(String id, String text, String chatType, String extend, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        if (!TextUtils.isEmpty(text)) {
            YYMessageContent messageContent = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
            // An empty extend string leaves the content's extend field unset.
            if (!TextUtils.isEmpty(extend)) {
                messageContent.setExtend(extend);
            }
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送图片消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param imagePaths 图片文件列表,为全路径
     * @param chatType   聊天类型
     */
    public void sendImageMessage(String id, String[] imagePaths, String chatType) {
        sendImageMessage(id, imagePaths, chatType, null);
    }

    public void sendImageMessage(String id, String[] imagePaths, String chatType, boolean isOriginal) {
        sendImageMessage(id, imagePaths, chatType, isOriginal, null);
    }

    /**
     * 发送图片消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param ymCallBack 回调
     * @param chatType   聊天类型
     * @param imagePaths 图片文件列表
     */
    public void sendImageMessage(String id, String[] imagePaths, String chatType, YYIMCallBack ymCallBack) {
        // Defaults to a compressed image, with isOriginal false.
        sendImageMessage(id, imagePaths, chatType, false, ymCallBack);
    }

    /**
     * 发送图片消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param ymCallBack 回调
     * @param chatType   聊天类型
     * @param imagePaths 图片文件列表
     * @param isOriginal 是否是原图
     */
    public void sendImageMessage(String id, String[] imagePaths, String chatType, boolean isOriginal, YYIMCallBack ymCallBack) {
        // Passes an empty extend string, which the full overload stores on each image it sends.
        sendImageMessage(id, imagePaths, chatType, isOriginal, "", ymCallBack);
    }

    /**
     * 发送图片消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param imagePaths 图片文件列表,为全路径
     * @param chatType   聊天类型
     * @param isOriginal 是否是原图
     * @param ymCallBack 回调
     * @param extend     扩展字段
     */

    public void sendImageMessage(final String id, final String[] imagePaths, final String chatType, final boolean isOriginal, final String extend, final YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendImageMessage");
        // A null or empty array sends nothing. One background thread handles the images in array
        // order, so the method returns before any image is copied, compressed or sent.
        if (imagePaths != null && imagePaths.length > 0) {
            new Thread() {
                public void run() {
                    for (int i = 0; i < imagePaths.length; i++) {
                        String imagePath = imagePaths[i];

                        // Empty entries are skipped, but their index still counts in the dateline
                        // offset below.
                        if (!TextUtils.isEmpty(imagePath)) {
                            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_IMAGE);
                            // Adding the array index keeps the datelines of one batch distinct and
                            // rising: with base time T, entries at index 0, 1 and 2 get T, T+1 and
                            // T+2, so their order survives sorting by dateline.
                            messageContent.setDateline(messageContent.getDateline() + i);
                            messageContent.setOriginal(isOriginal ? 1 : 0);

                            if (isOriginal) {

                                // The copy keeps the source extension, so for /sdcard/DCIM/a.jpg
                                // the index lands past the last dot and the suffix is jpg. The
                                // copy is named with a random UUID in the app's image directory,
                                // so sending one file twice makes two separate copies.
                                int index = imagePath.lastIndexOf(".") + 1;
                                String suffix = imagePath.substring(index);
                                //原图直接复制到缓存目录
                                File curImageFile = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
                                // The original bytes are copied unchanged, and the message points
                                // at the copy rather than at the caller's file.
                                FileUtils.copyFile(imagePath, curImageFile.getPath());
                                messageContent.setLocalFilePath(curImageFile.getPath());
                                messageContent.setOriginal(1);
                            } else {
                                int index = imagePath.lastIndexOf(".") + 1;
                                String suffix = imagePath.substring(index);
                                //压缩图片，存入缓存中
                                File curImageFile = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix); // 保存至sd卡image相关目录

                                // The source is decoded with 640 and 640 passed as the bounds; a
                                // null bitmap skips this image with only a log line, and the
                                // callback is not told.
                                Bitmap curImageBitmap = LocalBigImageUtil.getBitmapFromFile(imagePath, 640, 640);
                                if (curImageBitmap == null) {
                                    YYIMLogger.d(TAG, " LocalBigImageUtil.getBitmapFromFile()图片加载失败:" + imagePath);
                                    continue;
                                }

                                // The rotation is read from the source file, because the
                                // compressed copy is a separate file; a degree of 0 leaves the
                                // bitmap as decoded.
                                int degree = LocalBigImageUtil.readPictureDegree(imagePath);
                                if (degree > 0) {
                                    //图片需要旋转
                                    curImageBitmap = LocalBigImageUtil.rotateBitmap(curImageBitmap, degree);
                                }
                                // The bitmap is recycled right after it is written out, because
                                // nothing later in the loop uses it.
                                FileUtils.compressBmpToFile(curImageBitmap, curImageFile);
                                if (curImageBitmap != null) {
                                    curImageBitmap.recycle();
                                }

                                messageContent.setLocalFilePath(curImageFile.getPath());
                                messageContent.setOriginal(0);
                            }
                            // Extend is set in both branches, even when it is null or empty.
                            messageContent.setExtend(extend);
                            sendMessage(id, chatType, messageContent, ymCallBack);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 发送视频消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param ymCallBack 回调
     * @param chatType   聊天类型
     * @param yyVideo    视频Video对象
     */
    public void sendVideoMessage(final String id, final String chatType, final YYVideo yyVideo, final YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendVideoMessage");
        // yyVideo must be non-null, since its path is read before any check. An empty path sends
        // nothing and never calls the callback.
        final String videoPath = yyVideo.getVideoPath();

        //上传资源为空则不发送
        if (!TextUtils.isEmpty(videoPath)) {
            new Thread() {
                public void run() {
                    YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_MICROVIDEO);
                    messageContent.setType(YYMessage.CONTENT_MICROVIDEO);
                    messageContent.setLocalFilePath(videoPath);
                    messageContent.setThumbFilePath(yyVideo.getThumbPath());

                    //做取整处理
                    int duration = (int) Math.ceil(yyVideo.getDuration() / 1000L);
                    // A duration of zero or less reports error 1002 through the callback, when one
                    // is given, and nothing is sent.
                    if (duration <= 0) {
                        //录制时间太短
                        if (ymCallBack != null)
                            ymCallBack.onError(1002, "too short!");
                    } else {
                        messageContent.setDuration(duration);
                        sendMessage(id, chatType, messageContent, ymCallBack);
                    }
                }
            }.start();
        }
    }

    /**
     * 发送音频消息
     *
     * @param id        可能是用户id、公共账号的id或群组id
     * @param audioPath 音频的文件的全路径
     * @param chatType  聊天类型
     */
    public void sendAudioMessage(String id, String audioPath, String chatType) {
        sendAudioMessage(id, audioPath, chatType, null);
    }

    /**
     * 发送音频消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param audioPath  音频的文件的全路径
     * @param chatType   聊天类型
     * @param ymCallBack 回调
     */
    public void sendAudioMessage(String id, String audioPath, String chatType, YYIMCallBack ymCallBack) {
        sendAudioMessage(id, audioPath, chatType, "", ymCallBack);
    }


    /**
     * 发送音频消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param audioPath  音频的文件的全路径
     * @param chatType   聊天类型
     * @param ymCallBack 回调
     * @param extend     扩展字段
     */
    public void sendAudioMessage(String id, String audioPath, String chatType, String extend, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendAudioMessage");
        // An empty path sends nothing and does not call the callback.
        if (!TextUtils.isEmpty(audioPath)) {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_AUDIO);
            messageContent.setLocalFilePath(audioPath);
            MediaPlayer player = null;
            try {
                // The MediaPlayer is prepared synchronously on the calling thread only to read the
                // clip's length; it never plays.
                player = new MediaPlayer();
                player.setDataSource(audioPath);
                player.prepare();

                // getDuration returns milliseconds, which are rounded up to whole seconds. For
                // example, 2500 ms becomes 3 s, and a zero length is rejected with error 1002.
                int duration = (int) Math.ceil(player.getDuration() / 1000.0);
                if (duration <= 0) {
                    //时间太短
                    if (ymCallBack != null)
                        ymCallBack.onError(1002, "too short!");
                    return;
                } else {
                    messageContent.setDuration(duration);
                }
            } catch (Exception e) {
                // Any failure reading the file, such as an unreadable path, is logged and the send
                // is dropped without calling the callback.
                YYIMLogger.d(TAG, e);
                return;
            } finally {
                // The player is released on every path, including the early return for a clip that
                // is too short.
                if (player != null)
                    player.release();
            }
            messageContent.setExtend(extend);
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送位置消息
     *
     * @param id           可能是用户id、公共账号的id或群组id
     * @param latitude     纬度
     * @param locationPath 位置缩率图的全路径, 如/sdcard/images/xxx.jpg
     * @param address      地址
     * @param longitude    经度
     * @param chatType     聊天类型
     */
    public void sendLocationMessage(String id, String locationPath, String address, Double latitude, Double longitude, String chatType) {
        sendLocationMessage(id, locationPath, address, latitude, longitude, chatType, null);
    }

    /**
     * 发送位置消息
     *
     * @param id           可能是用户id、公共账号的id或群组id
     * @param latitude     纬度
     * @param locationPath locationPath 位置缩率图的全路径, 如/sdcard/images/xxx.jpg
     * @param address      地址
     * @param longitude    经度
     * @param chatType     聊天类型
     * @param ymCallBack   回调
     */
    public void sendLocationMessage(String id, String locationPath, String address, Double latitude, Double longitude, String chatType, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendLocationMessage");
        // The thumbnail path is the only requirement; without it nothing is sent, even when
        // coordinates are given. The address and coordinates may be null and are stored as passed.
        if (!StringUtils.isEmpty(locationPath)) {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_LOCATION);
            messageContent.setLocalFilePath(locationPath);
            messageContent.setAddress(address);
            messageContent.setLatitude(latitude);
            messageContent.setLongitude(longitude);
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送文件消息
     *
     * @param id       可能是用户id、公共账号的id或群组id
     * @param filePath 要发送的文件的全路径，如/sdcard/files/xxx.xxx
     * @param chatType 聊天类型
     */
    public void sendFileMessage(String id, String filePath, String chatType) {
        sendFileMessage(id, filePath, chatType, null);
    }

    /**
     * 发送文件消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param filePath   要发送的文件的全路径，如/sdcard/files/xxx.xxx
     * @param chatType   聊天类型
     * @param ymCallBack 回调
     */
    public void sendFileMessage(String id, String filePath, String chatType, YYIMCallBack ymCallBack) {
        sendFileMessage(id, filePath, chatType, "", ymCallBack);
    }


    /**
     * 发送文件消息
     *
     * @param id         可能是用户id、公共账号的id或群组id
     * @param filePath   要发送的文件的全路径，如/sdcard/files/xxx.xxx
     * @param chatType   聊天类型
     * @param ymCallBack 回调
     * @param extend     扩展字段
     */
    public void sendFileMessage(String id, String filePath, String chatType, String extend, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendFileMessage");
        // An empty path sends nothing; whether the file exists is not checked here.
        if (!TextUtils.isEmpty(filePath)) {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_FILE);
            messageContent.setLocalFilePath(filePath);
            messageContent.setExtend(extend);
            sendMessage(id, chatType, messageContent, ymCallBack);
        }
    }

    /**
     * 发送分享消息
     *
     * @param id          可能是用户id、公共账号的id或群组id
     * @param chatType    聊天类型
     * @param shareTitle  标题
     * @param shareDesc   描述
     * @param shareImgUrl 图片
     * @param shareUrl    链接
     * @param extend      扩展字段
     */
    public void sendShareMessage(String id, String chatType, String shareTitle,
                                 String shareDesc, String shareImgUrl, String shareUrl, String extend) {
        sendShareMessage(id, chatType, shareTitle, shareDesc, shareImgUrl, shareUrl, extend, null);
    }

    /**
     * 发送分享消息
     *
     * @param id          可能是用户id、公共账号的id或群组id
     * @param chatType    聊天类型
     * @param shareTitle  标题
     * @param shareDesc   描述
     * @param shareImgUrl 图片
     * @param shareUrl    链接
     * @param extend      扩展字段
     * @param yyimCallBack
     */
    public void sendShareMessage(String id, String chatType, String shareTitle,
                                 String shareDesc, String shareImgUrl, String shareUrl, String extend,
                                 YYIMCallBack yyimCallBack) {

        // Only the link is required; an empty one reports -1 when a callback is given. Title,
        // description, image and extend may be empty.
        if (TextUtils.isEmpty(shareUrl)) {
            if (yyimCallBack != null)
                yyimCallBack.onError(-1, "分享的链接不能为空");
        } else {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_SHARE);

            messageContent.setShareDesc(shareDesc);
            messageContent.setExtend(extend);
            messageContent.setShareImageUrl(shareImgUrl);
            messageContent.setShareTitle(shareTitle);
            messageContent.setShareUrl(shareUrl);

            sendMessage(id, chatType, messageContent, yyimCallBack);
        }

    }

    public void sendVoipMessage(String id, String chatType, String channelId, String topic, String host, YYVoipMember.Type type, long
            createTime) {
        sendVoipMessage(id, chatType, channelId, topic, host, type, createTime, null);
    }


    /**
     * 发送网络会议消息，错误通过回调送出
     *
     * @param chatType  聊天类型
     * @param channelId 会议ID
     * @param topic     会议主题
     * @param host      会议主持人
     * @param type      会议类型
     */
    public void sendVoipMessage(String id, String chatType, String channelId, String topic, String host, YYVoipMember.Type type, long createTime, YYIMCallBack yyimCallBack) {
        //检验会议ID
        if (TextUtils.isEmpty(channelId)) {
            // Only the channel id is validated; type must be non-null, because its toString is
            // taken below.
            if (yyimCallBack != null)
                yyimCallBack.onError(-1, "会议id不能为空");
        } else {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_VOIP);

            //组装网络会议消息
            YYVoipShareContent yyVoipShareContent = new YYVoipShareContent();
            // The conference details sit in a share-content entity attached to the message
            // content, and the host is stored as the operator.
            YYVoipShareContent.ContentEntity contentEntity = new YYVoipShareContent.ContentEntity();
            contentEntity.setTopic(topic);
            contentEntity.setChannelId(channelId);
            contentEntity.setConferenceType(type.toString());
            contentEntity.setOperator(host);
            contentEntity.setCreateTime(createTime);
            contentEntity.setMessageType(3);
            yyVoipShareContent.setContent(contentEntity);

            messageContent.setYyVoipShareContent(yyVoipShareContent);

            sendMessage(id, chatType, messageContent, yyimCallBack);
        }
    }

    /**
     * 发送自定义消息
     *
     * @param id       可能是用户id、公共账号的id或群组id
     * @param chatType 聊天类型
     * @param values   自定义map消息
     * @param cusType  自定义type代号
     */
    public void sendCustomMessage(String id, String chatType, Map<?, ?> values, int cusType) {
        // values must be non-null; an empty map sends nothing. This overload sends without a
        // callback.
        if (values.size() > 0) {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_CUSTOM);
            messageContent.setCustomMap(values);
            messageContent.setCustomType(cusType);
            sendMessage(id, chatType, messageContent);
        }
    }

    /**
     * 发送自定义消息
     *
     * @param id           可能是用户id、公共账号的id或群组id
     * @param chatType     聊天类型
     * @param values       自定义map消息
     * @param cusType      自定义type代号
     * @param yyimCallBack 回调
     */
    public void sendCustomMessage(String id, String chatType, Map<?, ?> values, int cusType, YYIMCallBack yyimCallBack) {
        // Same as the overload above, but an empty map returns without calling the callback.
        if (values.size() > 0) {
            YYMessageContent messageContent = new YYMessageContent(YYMessage.CONTENT_CUSTOM);
            messageContent.setCustomMap(values);
            messageContent.setCustomType(cusType);
            sendMessage(id, chatType, messageContent, yyimCallBack);
        }
    }

    /**
     * 发送消息
     *
     * @param chatType 聊天类型
     * @param type     消息内容
     */
    public void sendMessage(String id, String chatType, YYMessageContent type) {
        // The content object is passed through unchanged, with a null callback.
        sendMessage(id, chatType, type, null);
    }

    /**
     * 发送类型消息
     *
     * @param id           可能是用户id、公共账号的id或群组id
     * @param chatType     聊天类型
     * @param messageTypes 消息内容
     * @param ymCallBack   回调
     */
    public void sendMessage(String id, String chatType, YYMessageContent messageTypes, YYIMCallBack ymCallBack) {
        // Every typed send method above ends here; MessageSendManage.send takes over the rest of
        // the delivery for the given id, content and chat type.
        MessageSendManage messageSendManage = MessageSendManage.getInstance();
        messageSendManage.send(id, messageTypes, chatType, ymCallBack);
    }

    /**
     * @param msgid 重发消息
     */
    public void resendMessage(Integer msgid) {
        YYIMLogger.v(TAG, "resendMessage");
        // A null id, or an id with no stored message, is ignored silently; otherwise the stored
        // message is handed back to MessageSendManage.resend.
        if (msgid != null) {
            YYMessage chat = YYIMChatDBUtil.queryMessageById(msgid);
            if (chat != null) {
                MessageSendManage.getInstance().resend(chat);
            }
        }
    }

    /**
     * 根据设定发送回执反馈
     * 业务中使用，避免未登录导致回执未发送
     *
     * @param yyMessage
     */
    public void sendReceiptReaded(YYMessage yyMessage) {
        // A read receipt goes out only for a received single-chat message still in STATE_NEW;
        // group messages, sent messages and already read ones are skipped. yyMessage must be
        // non-null.
        if ("chat".equals(yyMessage.getChat_type())//单聊
                && yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE//接收
                && yyMessage.getStatus() == YYMessage.STATE_NEW
                ) {
            //发送已读回执
            getInstance().sendReceiptReaded(yyMessage.getPid(), yyMessage.getOppoId());
        }
    }

    /**
     * 发送回执
     *
     * @param pid
     * @param toJid 对方id
     */
    private void sendReceiptReaded(final String pid, final String toJid) {
        // The receipt goes out on its own thread, so callers such as the getMessage queries do not
        // wait on the network; send failures are only logged.
        new Thread() {
            @Override
            public void run() {
                // The peer id is converted with processUserId before it is used as the address;
                // the second argument is passed as null.
                MessageReceiptsPacket packet = new MessageReceiptsPacket(pid, null, JUMPHelper.processUserId(toJid), MessageReceiptsPacket.STATE_READED);
                try {
                    //发送回执
                    JUMPManager.getInstance().getConnection().sendPacket(packet);
                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        }.start();
    }

    /**
     * 创建群聊
     *
     * @param chatGroupName 群聊名称
     * @return 群聊的id
     */
    public String createChatGroup(String chatGroupName) {
        YYIMLogger.v(TAG, "createChatGroup");
        // A one-element array lets the anonymous callback write a value that this method can read.
        // The method returns whatever the array holds right after addChatGroup returns: the new id
        // if onSuccess ran during that call, otherwise the empty string. An error leaves it empty.
        final String[] chatGroupId = {""};
        YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(chatGroupName, new ArrayList<String>(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                chatGroupId[0] = (String) object;
            }

            @Override
            public void onError(int errno, String errmsg) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        return chatGroupId[0];
    }


    /**
     * 创建群聊，并邀请用户
     *
     * @param chatGroupName 群聊名称
     * @param invites       待邀请用户的id列表
     * @param yyimCallBack
     */
    public void createChatGroupAndInvite(final String chatGroupName, final List<String> invites, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // Both checks run on the background thread, so even a validation error arrives
                // asynchronously, with code 5001.
                if (TextUtils.isEmpty(chatGroupName)) {
                    if (yyimCallBack != null) {
                        //房间名称为空
                        yyimCallBack.onError(5001, "房间名字不能为空");
                    }
                    return;
                }

                // invites must be non-null; an empty list is rejected with the same code as a
                // missing name.
                if (invites.size() <= 0) {
                    if (yyimCallBack != null) {
                        //邀请列表不能为空
                        yyimCallBack.onError(5001, "邀请列表不能为空");
                    }
                    return;
                }

                YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(chatGroupName, invites, yyimCallBack);
            }
        }.start();
    }

    /**
     * 修改群名称
     *
     * @param chatGroupId  群ID
     * @param name         群名称
     * @param yyimCallBack 回调
     */

    public void renameChatGroup(final String chatGroupId, final String name, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                YYIMLogger.v(TAG, "renameChatGroup");
                // reNameChatGroup blocks until the server replies or throws, and the exception
                // type picks the code: 2000 for no response, 4001 for not connected, and 0 with
                // the exception message for anything else.
                try {
                    YYIMProviderHandler.getInstance().getChatGroupProvider().reNameChatGroup(chatGroupId, name);
                    if (yyimCallBack != null)
                        yyimCallBack.onSuccess(null);
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 邀请用户加入群聊
     *
     * @param chatGroupId  群聊id
     * @param userIds      待邀请的用户的id列表
     * @param inviteMsgStr 邀请提示语
     * @return 邀请是否成功
     */
    public boolean invitationUser(String chatGroupId, List<String> userIds, String inviteMsgStr) {
        YYIMLogger.v(TAG, "invitationUser");
        // Starts false and becomes true only if onSuccess runs before addGroupMember returns; a
        // result delivered later does not change the value returned.
        final boolean[] isSuccess = {false};
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(userIds, chatGroupId, new YYIMCallBack() {
            @Override
            public void onSuccess(Object object) {
                isSuccess[0] = true;
            }

            @Override
            public void onError(int errno, String errmsg) {
                isSuccess[0] = false;
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        return isSuccess[0];
    }


    /**
     * 邀请用户加入群聊
     *
     * @param chatGroupId  群聊id
     * @param userIds      待邀请的用户的id列表
     * @param yyimCallBack 成功失败回调
     */
    public void invitationUser(String chatGroupId, List<String> userIds, final YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread; asyInvitatUser wraps this same call in a new thread.
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(userIds, chatGroupId, yyimCallBack);
    }


    /**
     * 异步邀请用户加入群聊
     *
     * @param chatGroupId   群聊id
     * @param userIds       待邀请的用户的id列表
     * @param inviteMsgStr  邀请提示语
     * @param yyimCallBack  回调
     */
    public void asyInvitatUser(final String chatGroupId, final List<String> userIds, final String inviteMsgStr, final YYIMCallBack yyimCallBack) {
        new Thread() {

            @Override
            public void run() {
                // Delegates to the callback form of invitationUser on the new thread.
                invitationUser(chatGroupId, userIds, yyimCallBack);
            }


        }.start();
    }


    /**
     * 离开群聊
     *
     * @param chatGroupId  群聊id
     * @param yyimCallBack 回调
     */
    public void leaveChatGroup(final String chatGroupId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "leaveChatGroup");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The boolean from deleteChatGroup maps to success or error 5002. The super.run()
                // above does nothing, because a plain Thread subclass has no Runnable target.
                if (YYIMProviderHandler.getInstance().getChatGroupProvider().deleteChatGroup(chatGroupId)) {
                    if (yyimCallBack != null)
                        yyimCallBack.onSuccess(null);
                } else {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(5002, "离开房间失败");
                }
            }
        }.start();
    }

    /**
     * 删除群成员
     *
     * @param memberId
     * @param yyimCallBack
     */
    public void kickMember(final String chatgourpId, final String memberId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // A false result from deleteGroupMember reports 5007.
                if (YYIMProviderHandler.getInstance().getChatGroupMemberProvider().deleteGroupMember(chatgourpId, memberId)) {
                    if (yyimCallBack != null)
                        yyimCallBack.onSuccess(null);
                } else {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(5007, "移除成员失败");
                }
            }
        }.start();
    }

    /**
     * 转移群主
     *
     * @param chatGroupId  群组id
     * @param newOwner     新的群主的id
     * @param yyimCallBack
     */
    public void changeGroupOwner(final String chatGroupId, final String newOwner, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // changeGroupOwner reports through the callback itself; this method only moves the
                // call off the caller's thread.
                YYIMProviderHandler.getInstance().getChatGroupProvider().changeGroupOwner(chatGroupId, newOwner, yyimCallBack);
            }
        }.start();
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     * @return 用户的实体
     */
    public YYUser queryUser(String userId) {
        // Reads through the user provider on the calling thread, with no callback.
        return YYIMProviderHandler.getInstance().getUserProvider().queryUser(userId);
    }

    /**
     * 获取用户信息
     *
     * @param userId     用户id
     * @param yyimCallBack
     * @return 用户的实体
     */
    public YYUser loadUser(String userId, YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "loadUser:" + userId);
        // Returns what the provider returns at once, and also passes it the callback.
        return YYIMProviderHandler.getInstance().getUserProvider().loadUser(userId, yyimCallBack);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     */
    public void loadUser(String userId) {
        YYIMLogger.v(TAG, "loadUser:" + userId);
        YYIMProviderHandler.getInstance().getUserProvider().loadUser(userId);
    }


    /**
     * 通过关键字查询联系人
     *
     * @param key          查询关键字
     * @param yyimCallBack 回调
     */
    public void searchUserByKey(final String key, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "searchUserByKey");

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<YYSearchEntity> searchEntities = YYIMProviderHandler.getInstance().getUserProvider().searchUserByKey(key);
                    // The null-callback test sends a missing callback into the first branch, so
                    // the else branch, which calls onError without its own check, runs only when a
                    // callback exists. A null or empty result there reports 1010.
                    if (searchEntities != null && searchEntities.size() > 0 || null == yyimCallBack) {
                        if (null != yyimCallBack)
                            yyimCallBack.onSuccess(searchEntities);
                    } else {
                        yyimCallBack.onError(1010, "未查到数据");
                    }
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 更新用户信息
     *
     * @param user
     * @param yyimCallBack
     */
    public void updateUser(final YYUser user, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "updateUser");

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Success is reported as soon as updateUser returns without throwing; the
                    // exception types map to 2000, 4001 and 0, as in the other provider calls.
                    YYIMProviderHandler.getInstance().getUserProvider().updateUser(user);

                    if (null != yyimCallBack)
                        yyimCallBack.onSuccess(null);

                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 查询所有的群聊列表
     */
    public void loadChatGroups() {
        YYIMLogger.v(TAG, "loadChatGroups");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The group list is not handed back to the caller; what happens to it is left to
                // the provider.
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
            }
        }.start();
    }

    /**
     * 查询消息
     *
     * @param chatType 聊天类型
     */
    public List<YYMessage> getMessage(String id, String chatType) {
        // Loads every stored message for the peer, then, for one-to-one chats, sends a read
        // receipt for the newest unread received message.
        List<YYMessage> yyMessageList = YYIMChatDBUtil.queryMessages(id);

        //非群聊、系统消息、公共账号
        if (!"groupchat".equals(chatType)
                && !"systemchat".equals(chatType)
                && !"pubaccountchat".equals(chatType)
                ) {
            //取最后一条接收消息
            if (yyMessageList != null && yyMessageList.size() > 0) {
                // Scanning from the end finds the newest match first, and the loop sends one
                // receipt and stops at the first hit. For example, with statuses read, new, new
                // from oldest to newest, only the last message gets a receipt.
                for (int i = yyMessageList.size() - 1; i >= 0; i--) {
                    YYMessage yyMessage = yyMessageList.get(i);
                    if (yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE &&
                            (YYMessage.STATE_FAILD != yyMessage.getStatus()) &&
                            (yyMessage.getStatus() == YYMessage.STATE_NEW)) {
                        sendReceiptReaded(yyMessage.getPid(), yyMessage.getOppoId());
                        break;
                    }
                }
            }
        }

        return yyMessageList;
    }

    /**
     * 根据时间查询消息列表
     *
     * @param id        对方ID
     * @param chatType  对话类型; 群聊，系统消息，公共账号，普通聊天
     * @param timestemp 时间戳; 该时间戳之前的时间
     * @return
     */
    public List<YYMessage> getMessage(String id, String chatType, long timestemp) {
        // Same receipt rule as the id-only overload, applied only to the messages returned for
        // before the timestamp.
        List<YYMessage> yyMessageList = YYIMChatDBUtil.queryMessages(id, timestemp);

        //非群聊、系统消息、公共账号
        if (!"groupchat".equals(chatType)
                && !"systemchat".equals(chatType)
                && !"pubaccountchat".equals(chatType)
                ) {
            //取最后一条接收消息
            if (yyMessageList != null && yyMessageList.size() > 0) {
                for (int i = yyMessageList.size() - 1; i >= 0; i--) {

                    YYMessage yyMessage = yyMessageList.get(i);
                    if (yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE &&
                            (YYMessage.STATE_FAILD != yyMessage.getStatus()) &&
                            (yyMessage.getStatus() == YYMessage.STATE_NEW)
                            ) {
                        sendReceiptReaded(yyMessage.getPid(), yyMessage.getOppoId());
                        break;
                    }
                }
            }
        }

        return yyMessageList;
    }

    /**
     * 图片消息列表
     *
     * @param chatId
     * @return
     */
    public List<YYMessage> getImageMessage(String chatId) {
        return YYIMChatDBUtil.queryImageMessage(chatId);
    }

    /**
     * 查询网络会议记录
     *
     * @param chatId
     * @param pageNum
     * @param count
     * @return
     */
    public List<YYVoipPubAccountContent> getVoipNotifyMessage(String chatId, int pageNum, int count) {
        return YYIMChatDBUtil.queryNetMeetingRecords(chatId, pageNum, count);
    }

    /**
     * 清空网络会议记录
     *
     * @return
     */
    public int delVoipNotifyMessage() {
        return YYIMChatDBUtil.delVoipNotifyMessage();
    }

    /**
     * 查询消息
     *
     * @param chatType  聊天类型
     * @param pageNum:  页码
     * @param pageCount 每页数目
     */
    public List<YYMessage> getMessage(String id, String chatType, int pageNum, int pageCount) {
        // Paged variant; only the returned page is scanned, so a newer unread message outside the
        // page gets no receipt from this call.
        List<YYMessage> yyMessageList = YYIMChatDBUtil.queryMessages(id, pageNum, pageCount);

        //非群聊、系统消息、公共账号
        if (!"groupchat".equals(chatType)
                && !"systemchat".equals(chatType)
                && !"pubaccountchat".equals(chatType)
                ) {
            //取最后一条接收消息
            if (yyMessageList != null && yyMessageList.size() > 0) {
                for (int i = yyMessageList.size() - 1; i >= 0; i--) {

                    YYMessage yyMessage = yyMessageList.get(i);
                    if (yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE &&
                            (YYMessage.STATE_FAILD != yyMessage.getStatus()) &&
                            (yyMessage.getStatus() == YYMessage.STATE_NEW)
                            ) {
                        sendReceiptReaded(yyMessage.getPid(), yyMessage.getOppoId());
                        break;
                    }
                }
            }
        }

        return yyMessageList;
    }

    /**
     * 我接收的文件
     */
    public List<YYFile> getMineReceiveFile() {
        return YYIMChatDBUtil.queryFileByType(0);
    }

    /**
     * 我发送的文件
     */
    public List<YYFile> getMineSendFile() {
        return YYIMChatDBUtil.queryFileByType(1);
    }

    /**
     * 根据文件表的ID删除文件记录
     */
    public int deleteFileById(int id) {
        // Returns the number of file rows removed, as reported by deleteFileById.
        return YYIMChatDBUtil.deleteFileById(id);
    }

    /**
     * 获取所有未读消息数
     *
     * @return
     */
    public int getUnreadMsgsCount() {
        return YYIMChatDBUtil.queryNewMessageCount();
    }

    /**
     * 获取对方ID未读消息数
     *
     * @return
     */
    public int getUnreadMsgsCount(String oppId) {
        return YYIMChatDBUtil.queryNewMessageCount(oppId);
    }

    /**
     * 获取@或@ALL未读消息
     *
     * @return
     */
    public int getOwnUnreadMsgsCount() {
        return YYIMChatDBUtil.queryOwnNewMsgCount();
    }


    /**
     * 验证信息
     *
     * @return
     */
    public int getNewFriendsCount() {
        // Reads the same query as getOwnUnreadMsgsCount.
        return YYIMChatDBUtil.queryOwnNewMsgCount();
    }

    /**
     * @功能描述 :取消PacketListener的注册
     * @参数类型 :
     * @返回值类型: void
     */
    private void removePacketListeners() {
        try {
            // Handlers are cancelled only while a connection object exists, and the roster
            // listener is removed either way. One try covers both steps, so an exception stops
            // whatever remains.
            if (JUMPManager.getInstance().getConnection() != null) {
                // 取消各类监听器
                for (PacketHandler manager : managers) {
                    manager.cancelMonitor();
                }
            }
            YYIMRosterManager.getInstance().removeRosterListener();
        } catch (Exception ignore) {
            YYIMLogger.d(TAG, ignore);
        }
    }

    /**
     * 注销登陆操作
     */
    public void logout() {
        YYIMLogger.v(TAG, "logout");
        try {

            // Listeners go first, then the send pool, then the upload pool; an exception in any of
            // them skips the rest of this block but not the session logout below.
            removePacketListeners();
            //关闭线程池;
            MessageSendManage.getInstance().shunDown();
            //云盘文件的上传关闭
            MessageUploadManage.getInstance().shunDown();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }

        try {

            // The session logout has its own try, so a failure above cannot skip it; the service
            // is stopped afterwards whether or not either block failed.
            YYIMSessionManager.getInstance().logout();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }

        doStopService();
    }


    /**
     * 注销登陆操作
     */
    protected void simpleLogout() {
        // Unlike logout, this does not call the session manager's logout; it releases the
        // connection manager and removes the IS_EVER_LOGIN_SUCCESS preference instead.
        YYIMLogger.v(TAG, "simpleLogout");
        try {
            removePacketListeners();
            //关闭线程池;
            MessageSendManage.getInstance().shunDown();
            //云盘文件的上传关闭
            MessageUploadManage.getInstance().shunDown();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }

        try {
            // Release and preference removal share one try, so a failing release also leaves the
            // preference in place.
            JUMPManager.getInstance().release();
            YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }

        doStopService();
    }

    /**
     * 获得最近的聊天记录
     */
    public List<YYRecentChat> getRecentChat() {
        return YYIMChatDBUtil.queryRecentChat();
    }

    /**
     * 设置语音文件已读状态
     *
     * @param _id 消息主键id
     */
    public int updateAudioReaded(int _id) {
        // Sets only specific_status on the row at the message's content URI and returns the
        // updated row count.
        ContentValues values = new ContentValues();
        values.put("specific_status", YYMessage.SPECIFIC_AUDIO_READ);
        return YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(_id), values);
    }

    /**
     * 更新特殊状态
     *
     * @param _id 消息主键id
     * @param re  状态
     */
    public int updateSpecificState(int _id, int re) {
        ContentValues values = new ContentValues();
        values.put("specific_status", re);
        return YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(_id), values);
    }

    /**
     * 根据_id更新消息的状态
     *
     * @param id      消息主键id
     * @param msgType 设置消息状态
     * @return 更新消息数目
     */
    public int updateMessageState(final Integer id, final Integer msgType) {
        // Turns the local id into its content URI and reuses the private status update.
        return updateMessageState(MessageDBTable.getContentURI(id), msgType);
    }

    /**
     * 根据消息的pid更新消息的状态
     *
     * @param pid      消息Pid
     * @param msgType  设置消息状态
     */
    public int updateMessgageState(String pid, final Integer msgType, boolean isNotify) {
        final ContentValues values = new ContentValues();
        values.put("status", msgType);
        String selfId = YYIMSessionManager.getInstance().getUserId();
        // Rows are matched by pid and by the full id of the signed-in user, so another account's
        // copy of the same pid is left untouched.
        int row = YYIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI, values, "pid =? and self_id =?", new String[]{
                pid, JUMPHelper.getFullId(selfId)});
        // Observers are told about the message change only when isNotify is true.
        if (isNotify) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }

        //更新recentchat未读消息
        if (msgType == YYMessage.STATE_SENT_OR_READ) {
            // Only marking a message read touches the recent-chat counter: the row matched by self
            // id and pid loses one unread message.
            Cursor cursor = null;
            try {
                cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS, "self_id =? and pid =?", new String[]{JUMPHelper.getFullId(selfId), pid}, null);
                // With no matching recent-chat row, counts stay as they are and no recent-chat
                // notification is sent.
                if (cursor.moveToFirst()) {
                    //cursor有数据
                    YYRecentChat yyChat = new YYRecentChat(cursor);
                    ContentValues contentValues = new ContentValues();
                    // Floored at zero, so a count of 0 stays 0.
                    contentValues.put("newmsg_count", yyChat.getNewmsg_count() > 0 ? yyChat.getNewmsg_count() - 1 : 0);
                    YYIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI, contentValues, "self_id =? and pid =?", new String[]{JUMPHelper.getFullId(selfId), pid});
                    if (isNotify)
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

        return row;
    }

    /**
     * 根据聊天对象id更新的消息状态
     * 注：群聊使用
     *
     * @param chatId  聊天Id
     * @param msgType 设置消息状态
     */
    public int batchUpdateMessageState(final String chatId, final Integer msgType) {
        // Only received messages of this group that are still STATE_NEW for this user change; read
        // or sent messages keep their status.
        final String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues values = new ContentValues();
        values.put("status", msgType);
        int cout = YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "group_chat_id =? and status=? and "
                        + "self_id = ? and direction =?",
                new String[]{JUMPHelper.getFullId(chatId), String.valueOf(YYMessage.STATE_NEW), userId, String.valueOf(YYMessage.DIRECTION_RECEIVE)});
        //更新recentchat未读消息
        if (msgType == YYMessage.STATE_SENT_OR_READ) {
            // Marking read clears both the unread count and the ISAT flag on the group's
            // recent-chat row in one update, and always notifies, with no isNotify switch.
            ContentValues contentValues = new ContentValues();
            contentValues.put("newmsg_count", 0);
            contentValues.put("ISAT", 0);
            YYIMChatDBUtil.updateRecentChat(chatId, contentValues);
            //通知recentchat更新
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
        return cout;
    }


    /**
     * Shared by updateMessageState; returns how many rows the URI matched.
     */
    private int updateMessageState(final Uri uri, final Integer msgType) {
        final ContentValues values = new ContentValues();
        values.put("status", msgType);
        final int row = YYIMChatDBUtil.updateMessage(uri, values);
        return row;
    }

    /**
     * 根据聊天对象id，删除聊天记录
     *
     * @param chatId 聊天对象id
     */
    public int deleteChatById(String chatId) {
        return YYIMChatDBUtil.deleteChat(chatId);
    }

    /**
     * 删除消息，和聊天
     */
    private int deleteChatByOppId(String oppId) {
        // Private; used by delUnExistUserMessage once the server reports the user as missing.
        return YYIMChatDBUtil.deleteChatByOppId(oppId);
    }

    /**
     * 根据聊天记录的Id删除聊天记录
     *
     * @param _ids 聊天记录
     */
    public int deleteSingleChatById(String _ids) {
        return YYIMChatDBUtil.deleteSingleChat(_ids);
    }


    /**
     * 删除聊天
     */
    public int deleteAllChat() {
        return YYIMChatDBUtil.deleteAllChat();
    }


    /**
     * 获得群聊列表
     */
    public List<YYChatGroup> getChatGroups() {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroups();
    }

    /**
     * 根据chatGroupId获得一个群聊
     */
    public YYChatGroup getChatGroupById(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroup(chatGroupId);
    }

    /**
     * 根据群id获取群成员，按照affiliation,id升序排列
     *
     * @param chatGropId 群id
     */
    public List<YYChatGroupMember> getChatGroupMemberByid(String chatGropId) {
        return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMembers(chatGropId);
    }


    /**
     * 查询群组成员
     *
     * @param chatGropId
     * @param size
     * @return 群成员
     */
    public YYChatGroupMemberList getChatGroupMemberByid(String chatGropId, int size) {
        // memberList stays null if the query throws before it is created; a later failure returns
        // it with whatever was already set.
        YYChatGroupMemberList memberList = null;
        Cursor cursor = null;
        try {
            String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
            // The selection matches both the group id and the signed-in user's id, sorted by
            // affiliation and then id.
            cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI, ChatGroupMemberDBTable.ALL_COLUMNS,
                    ChatGroupMemberDBTable.tableColumn("chat_group_id") + "=? and " +
                            ChatGroupMemberDBTable.tableColumn("user_id") + "=?",
                    new String[]{JUMPHelper.getFullId(chatGropId), userId},
                    ChatGroupMemberDBTable.tableColumn("affiliation") + "," +
                            ChatGroupMemberDBTable.tableColumn("id"));
            List<YYChatGroupMember> list = new ArrayList<YYChatGroupMember>();
            memberList = new YYChatGroupMemberList();
            // Size holds the full cursor count while the list is capped by size: with 10 rows and
            // size 3, getSize is 10 and the list has 3 entries. A size of 0 or less gives an empty
            // list.
            memberList.setSize(cursor.getCount());
            while (cursor.moveToNext() && size > 0) {
                YYChatGroupMember groupMember = new YYChatGroupMember(cursor);
                list.add(groupMember);
                size--;
            }
            memberList.setList(list);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return memberList;
    }


    /**
     * 根据关键字模糊查询群聊
     *
     * @return 模糊查询结果
     */
    public List<YYChatGroup> getChatGroupsByKey(String key, int limit) {
        return YYIMChatDBUtil.getChatGroupByKey(key, limit);
    }


    /**
     * 根据关键字模糊查询消息
     *
     * @param key 关键字
     * @return 模糊查询结果
     */
    public List<YYMessage> getMessagesByKey(String key) {
        return YYIMChatDBUtil.queryMessageBykey(key);
    }

    /**
     * 根据关键字模糊查询消息
     *
     * @param key   关键字
     * @param limit 数量限制
     * @return 模糊查询结果
     */
    public List<YYMessage> getMessageByKey(String key, int limit) {
        return YYIMChatDBUtil.queryMessageBykey(key, limit);
    }

    /**
     * 根据关键字模糊查询消息
     *
     * @param key
     * @param oppId
     * @return 模糊查询结果
     */
    public List<YYMessage> getMessagesByKey(String oppId, String key) {
        return YYIMChatDBUtil.queryMessageBykey(oppId, key);
    }


    /**
     * 消息转发
     *
     * @param fromId       转发的消息ID
     * @param toId         被接收的ID
     * @param chatType     聊天类型
     * @param yyimCallBack
     */
    public void forwardMessage(final String fromId, final String toId, final String chatType, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // forwardMessage runs on the new thread and reports through the callback; this
                // method returns at once.
                MessageOffer.getInstance().forwardMessage(fromId, toId, chatType, yyimCallBack);
            }
        }.start();
    }

    /**
     * 将云盘的文件转发对方
     *
     * @param toId    发送对象
     * @param chatType
     * @param attachId
     * @param file
     */
    public void forwardCloudFile(final String toId, final String chatType, final String attachId, final File file) {
        new Thread() {
            @Override
            public void run() {
                // Builds the file message by hand instead of through MessageSendManage: the cloud
                // attach id goes straight into the content, and the resource status is set to
                // success below.
                YYMessageContent messageContext = new YYMessageContent(YYMessage.CONTENT_FILE);
                messageContext.setFileExtension(FileUtils.getExt(file.getName()));
                messageContext.setFileName(file.getName());
                messageContext.setFileSize(file.length());
                messageContext.setAttachId(attachId);
                messageContext.setLocalFilePath(file.getPath());

                YYMessage yyMessage = new YYMessage();
                yyMessage.setToId(toId);
                // The sender is the signed-in user, and the pid comes fresh from IDMaker for this
                // message.
                yyMessage.setFromId(YYIMSessionManager.getInstance().getUserId());
                yyMessage.setMessage(YYMessageContent.parseContent(messageContext));
                yyMessage.setStatus(YYMessage.STATE_NEW);
                yyMessage.setRes_status(YYMessage.RESSTATE_SUCCESS);
                yyMessage.setPid(IDMaker.makeId());
                yyMessage.setChat_type(chatType);
                yyMessage.setDirection(YYMessage.DIRECTION_SEND);
                yyMessage.setType(YYMessage.CONTENT_FILE);
                yyMessage.setRes_local(file.getPath());
                yyMessage.setDate(System.currentTimeMillis());
                yyMessage.setRes("android-v2.7");
                // For a group chat the opposite id is the sender's own id; for a single chat it is
                // the recipient.
                if(yyMessage.isGroupChat()){
                    yyMessage.setOppoId(YYIMSessionManager.getInstance().getUserId());
                }else {
                    yyMessage.setOppoId(toId);
                }
                //记录到数据库
                Uri messageuri = YYIMChatDBUtil.addMessageToDB(yyMessage);
                //生成的是文件类型的消息
                if (yyMessage.getChatContent().getType() == YYMessage.CONTENT_FILE) {
                    //添加数据库
                    YYFile yyFile = new YYFile(yyMessage);
                    // The message row and the file table entry are both written before the packet
                    // goes out, so a failed send can still be marked on the stored row.
                    YYIMChatDBUtil.insertFile(yyFile);
                }
                try {
                    // Any send exception marks the stored message STATE_FAILD; a successful send
                    // leaves it in the STATE_NEW set above.
                    JUMPManager.getInstance().getConnection().sendPacket(JUMPHelper.combineToMessagePacket(yyMessage));
                } catch (Exception e) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("status", YYMessage.STATE_FAILD);
                    YYIMChatDBUtil.updateMessage(messageuri, contentValues);
                }

            }
        }.start();
    }

    /**
     * 登录，默认自动绑定用户设备
     *
     * @param userName 用户名
     * @param ymCallBack 回调
     */
    public void login(String userName, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "login");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());
        // The session manager does the login with the true flag, and the result arrives through
        // ymCallBack.
        YYIMSessionManager.getInstance().login(userName, true, ymCallBack);
    }

    /**
     * 匿名登录，默认自动绑定用户设备
     *
     * @param ymCallBack 回调
     */
    public void loginAnonymously(YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "loginAnonymously");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());
        YYIMSessionManager.getInstance().loginAnonymously(true, ymCallBack);
    }

    /**
     * 向服务器同步新增和删除的群聊
     *
     * @param addChatGroups 添加的群聊
     * @param delChatGroups 待删除的群聊
     */
    public void sendSyncChatGroupPacket(List<YYChatGroup> addChatGroups, List<YYChatGroup> delChatGroups) {
        YYIMLogger.v(TAG, "sendSyncChatGroupPacket");
        // Nothing is sent when both lists are null or empty; otherwise one packet carries every
        // addition, with id and name, and every removal, by id.
        if (!((addChatGroups == null || addChatGroups.size() <= 0) && (delChatGroups == null || delChatGroups.size() <= 0))) {
            MUCIncrementalSyncPacket mucIncrementalSyncPacket = new MUCIncrementalSyncPacket();
            if (addChatGroups != null && addChatGroups.size() > 0) {
                // 同步群聊的ids和名字

                for (YYChatGroup yyChatGroup : addChatGroups) {
                    MUCSyncItem mucSyncItem = new MUCSyncItem();
                    mucSyncItem.setId(yyChatGroup.getChatGroupId());
                    mucSyncItem.setName(yyChatGroup.getChatGroupName());
                    mucIncrementalSyncPacket.addItem(mucSyncItem);
                }
            }

            // 删除的群聊id
            if (delChatGroups != null && delChatGroups.size() > 0) {

                for (YYChatGroup yyChatGroup : delChatGroups) {
                    mucIncrementalSyncPacket.addRemove(yyChatGroup.getChatGroupId());
                }
            }

            // Send failures are only logged; the caller gets no result.
            try {
                JUMPManager.getInstance().getConnection().sendPacket(mucIncrementalSyncPacket);
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
    }

    /**
     * 登陆成功之后
     */
    void afterLogin() {
        // Pending sends are marked failed synchronously, before the background thread starts
        // loading.
        updateFaildMessages();
        // Runs in order on one named thread: the own user profile, public accounts, the group
        // list, then offline messages through loadOffLineMessage(0).
        new Thread(" login business thread") {
            @Override
            public void run() {
                // 缓存自身信息
                YYIMProviderHandler.getInstance().getUserProvider().loadUser(YYIMSessionManager.getInstance().getUserId(), null);
                //加载公共账号
                PubAccountOffer.getInstance().loadPubAccountList(null);
                //获取群列表
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
                //下载离线消息。
                MessageHandler.getInstance().loadOffLineMessage(0);
            }
        }.start();
    }

    /**
     * 重新登录前将未发送完成的消息更新为发送失败
     */
    private void updateFaildMessages() {
        // Every outgoing message of the current user still in STATE_NEW becomes STATE_FAILD, so it
        // shows as failed and can go through resendMessage.
        String userId = YYIMSessionManager.getInstance().getUserId();
        ContentValues values = new ContentValues();
        values.put("status", YYMessage.STATE_FAILD);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "self_id=? and direction=? and status=?", new String[]{
                JUMPHelper.getFullId(userId), String.valueOf(YYMessage.DIRECTION_SEND), String.valueOf(YYMessage.STATE_NEW)});
    }

    /**
     * 获取相关设置
     */
    public YYIMSettings getYmSettings() {
        return YYIMSettings.getInstance();
    }

    /**
     * 开启IM服务service
     */
    void doStartService() {
        try {
            // Uses the application context held by YYIMChat; a failure to start the service is
            // only logged.
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
            YYIMChat.getInstance().getAppContext().startService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 停服IM服务service
     */
    void doStopService() {
       try {
           // Mirror of doStartService: failures to stop are logged and swallowed.
           Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
           YYIMChat.getInstance().getAppContext().stopService(intent);
       }catch (Exception e){
           YYIMLogger.d(TAG, e);
       }
    }

    /**
     * 判断单聊是否置顶
     *
     * @param chatId 对方id
     * @return true = 置顶; false = 未置顶
     */
    public boolean IsChatMsgTop(String chatId) {
        YYChatExtra yyChatExtra = YYIMChatDBUtil.queryChatExtra(chatId);
        // No settings row means not pinned.
        return yyChatExtra != null && yyChatExtra.getChatTop() == YYChatExtra.SETTING_ON;
    }

    /**
     * 判断单聊是否免打扰
     *
     * @param chatId 对方id
     * @return true = 免打扰; false = 不免打扰
     */
    public boolean IsChatMsgNoDistub(String chatId) {
        YYChatExtra yyChatExtra = YYIMChatDBUtil.queryChatExtra(chatId);
        // No settings row means notifications are not muted.
        return yyChatExtra != null && yyChatExtra.getChatDisturb() == YYChatExtra.SETTING_ON;
    }

    /**
     * 是否静音模式
     *
     * @return true 静音模式;false 默认模式
     */
    public boolean isSilenceMode() {
        return getYmSettings().isSilenceMode();
    }

    /**
     * 判断群聊是否置顶
     *
     * @param chatId 群聊id
     * @return true = 置顶;false = 未置顶
     */
    public boolean IsChatGroupMsgTop(String chatId) {
        YYChatGroupExtra yyChatGroupExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        // No group settings row means not pinned.
        return yyChatGroupExtra != null && yyChatGroupExtra.getChatTop() == YYChatGroupExtra.SETTING_ON;
    }

    /**
     * 判断群聊是否免打扰
     *
     * @param chatId 群聊id
     * @return true = 免打扰; false = 不免打扰
     */
    public boolean IsChatGroupMsgNoDistub(String chatId) {
        YYChatGroupExtra yyChatGroupExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        // No group settings row means not muted.
        return yyChatGroupExtra != null && yyChatGroupExtra.getChatDisturb() == YYChatGroupExtra.SETTING_ON;
    }

    /**
     * 判断群聊的是否显示成员名
     *
     * @param chatId 群聊id
     * @return true = 显示成员名; false = 不显示成员名
     */
    public boolean IsChatGroupMsgshowName(String chatId) {
        YYChatGroupExtra yyChatGroupExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        // The opposite default from the other checks: with no settings row, member names are
        // shown.
        return yyChatGroupExtra == null || yyChatGroupExtra.getShowMemberName() == YYChatGroupExtra.SETTING_ON;
    }

    /**
     * 对单聊中的消息会话框进行置顶
     *
     * @param chatId       对方id
     * @param type         对话类型
     * @param isChatTop    true = 置顶; false = 不置顶
     * @param yyimCallBack 回调
     */
    public void setChatMsgTop(String chatId, String type, boolean isChatTop, YYIMCallBack yyimCallBack) {
        // Pinning goes through DeliverOffer, which reports through the callback; this method does
        // not touch the local table read by IsChatMsgTop.
        if (isChatTop)
            DeliverOffer.getInstance().setProfileStick(chatId, type, yyimCallBack);
        else
            DeliverOffer.getInstance().cancelProfileStick(chatId, type, yyimCallBack);
    }

    /**
     * 对单聊中的消息会话框进行免打扰设置
     *
     * @param chatId       对方id
     * @param type         对话类型
     * @param isNoDistub   true = 免打扰; false = 不免打扰
     * @param yyimCallBack 回调
     */
    public void setChatMsgDisturb(String chatId, String type, boolean isNoDistub, YYIMCallBack yyimCallBack) {
        // Same routing as setChatMsgTop, for the mute switch.
        if (isNoDistub)
            DeliverOffer.getInstance().setProfileMute(chatId, type, yyimCallBack);
        else
            DeliverOffer.getInstance().cancelProfileMute(chatId, type, yyimCallBack);
    }

    /**
     * 对群聊中的成员显示进行开关
     *
     * @param chatId           群聊id
     * @param isShowMemberName true = 开启用户名; false = 不开启用户名
     */
    public void setChatGroupMsgShowName(String chatId, boolean isShowMemberName) {
        YYChatGroupExtra yyChatGroupExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        // A missing row is created for this group so the switch can be saved, and then it is
        // inserted or updated.
        if (yyChatGroupExtra == null) {
            yyChatGroupExtra = new YYChatGroupExtra(chatId);
        }
        yyChatGroupExtra.setShowMemberName(isShowMemberName ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(yyChatGroupExtra);
    }

    /**
     * 群聊中搜索
     *
     * @param key          搜索结果
     * @param yyimCallBack 回调
     */
    public void searchChatGroupByKey(final String key, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<YYChatGroup> searchEntities = YYIMProviderHandler.getInstance().getChatGroupProvider().searchChatGroupsByKey(key);
                    // Same null-callback routing as searchUserByKey: an empty result gives 1010
                    // only when a callback exists.
                    if (searchEntities != null && searchEntities.size() > 0 || null == yyimCallBack) {
                        if (null != yyimCallBack)
                            yyimCallBack.onSuccess(searchEntities);
                    } else {
                        yyimCallBack.onError(1010, "未搜索到数据");
                    }
                } catch (JUMPException.NoResponseException e) {
                    //没有返回
                    if (yyimCallBack != null)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    //未连接
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 群聊审核，加群功能
     *
     * @param chatGroupId  房间ID
     * @param yyimCallBack 回调
     */
    public void joinChatGroup(final String chatGroupId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupProvider().joinChatGroups(chatGroupId, yyimCallBack);
            }
        }.start();
    }

    /**
     * 通过关键字查询公众号
     *
     * @param keyWord
     * @param yyimCallBack
     */
    public void searchPubAccountByKey(final String keyWord, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // The list starts empty, so a null result packet falls through to the no-data
                // error 1010.
                List<YYPubAccount> pubAccountList = new ArrayList<YYPubAccount>();

                //构造packet
                PubaccountSearchRequestPacket packet = new PubaccountSearchRequestPacket(keyWord);
                try {
                    // Blocks this thread until the reply arrives or nextResultOrThrow throws; the
                    // exception type picks the error code below.
                    PubaccountSearchResultPacket result = (PubaccountSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                    //开始映射
                    if (result != null) {
                        for (PubaccountItem pubaccountItem : result.getItems()) {
                            YYPubAccount pubAccount = new YYPubAccount(pubaccountItem);
                            pubAccountList.add(pubAccount);
                        }
                    }
                    // Without a callback, the empty and non-empty cases both end with no call.
                    if (pubAccountList.size() <= 0 && yyimCallBack != null) {
                        yyimCallBack.onError(1010, "未查到数据");
                    } else if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(pubAccountList);
                    }
                } catch (JUMPException.NoResponseException e) {
                    //没有返回
                    if (yyimCallBack != null)
                        yyimCallBack.onError(2000, "服务器未响应");
                } catch (JUMPException.NotConnectedException e) {
                    //未连接
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }

            }
        }.start();
    }

    /**
     * 关注指定的公众号
     *
     * @param pubAccountId
     * @param yyimCallBack
     */
    public void followPubAccount(final String pubAccountId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                PresencePacket presencePacket = new PresencePacket();
                presencePacket.setType(PresencePacket.Type.subscribe);
                // The public account id is converted with processPubAccountId before addressing
                // the subscribe presence.
                presencePacket.setTo(JUMPHelper.processPubAccountId(pubAccountId));
                try {
                    PresencePacket result = (PresencePacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(presencePacket).nextResultOrThrow();
                    // Success requires the reply's type to be subscribed.
                    if (result.getType().equals(PresencePacket.Type.subscribed) && yyimCallBack != null) {
                        yyimCallBack.onSuccess("关注成功");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4001, "未连接");
                } catch (Exception e) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 查询全部的公众号
     *
     */
    public List<YYPubAccount> queryPubAccounts() {
        return YYIMChatDBUtil.queryPubAccounts();
    }


    /**
     * 查询指定的公众号
     *
     * @param pubAccountId
     */
    public YYPubAccount queryPubAccount(String pubAccountId) {
        return YYIMChatDBUtil.queryPubAccount(pubAccountId);
    }

    /**
     * 重新加载公共账号列表
     *
     * @param yyimCallBack
     */
    public void loadPubAccoutList(final YYIMCallBack yyimCallBack) {
        new Thread() {
            public void run() {
                PubAccountOffer.getInstance().loadPubAccountList(yyimCallBack);
            }
        }.start();
    }

    /**
     * 取消关注该公众号
     *
     * @param pubAccountId
     * @param yyimCallBack
     */
    public void removePubAccount(String pubAccountId, final YYIMCallBack yyimCallBack) {
        // Unlike followPubAccount, this runs on the calling thread and blocks until the reply or
        // an exception; an unsubscribed reply is success, and any other type gives 7001.
        String pubAccountJid = JUMPHelper.processPubAccountId(pubAccountId);
        try {
            PresencePacket presencePacket = new PresencePacket(pubAccountJid, PresencePacket.Type.unsubscribe);
            PresencePacket result = (PresencePacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(presencePacket).nextResultOrThrow();
            if (result.getType().equals(PresencePacket.Type.unsubscribed)) {
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(null);
            } else {
                if (yyimCallBack != null)
                    yyimCallBack.onError(7001, "取消关注失败");
            }
        } catch (JUMPException.NoResponseException e) {
            //没有返回
            if (yyimCallBack != null)
                yyimCallBack.onError(2000, "服务器未响应");
        } catch (JUMPException.NotConnectedException e) {
            //未连接
            if (yyimCallBack != null)
                yyimCallBack.onError(4001, "未连接");
        } catch (Exception e) {
            if (yyimCallBack != null)
                yyimCallBack.onError(0, e.getMessage());
        }
    }


    /**
     * 发起网络会议
     *
     * @param callerId        发起网络会议者的id
     * @param invitePhoneList 所有被邀请人的手机号
     * @param yyimCallBack    网络会议id的回调
     */
    public void startConference(String callerId, String invitePhoneList, final YYIMCallBack yyimCallBack) {
        // The caller's profile comes from the local store. Without a stored user, a mobile number,
        // a caller id or a phone list, the call fails with 6002 before any request is made.
        YYUser yyUser = queryUser(JUMPHelper.getBareId(callerId));
        if (yyUser == null || TextUtils.isEmpty(yyUser.getMobile()) || TextUtils.isEmpty(callerId) || TextUtils.isEmpty(invitePhoneList)) {
            if (yyimCallBack != null)
                yyimCallBack.onError(6002, "电话为空，会议失败");
        } else {

            String url =getYmSettings().getConferenceUrl();
            // The same millisecond timestamp goes into the timestamp parameter and into the signed
            // string account_identify + appkeyTemp + timestamp.
            String t = String.valueOf(System.currentTimeMillis());
            String account_identify = getYmSettings().getAccountIdentify();
            String appkeyTemp = getYmSettings().getAppkeyTemp();
            StringBuffer sb = new StringBuffer(url);
            // Query parameters are appended in the order caller mobile, phones, account_identify,
            // userId, timestamp and sign.
            sb.append("?caller=").append(yyUser.getMobile());
            sb.append("&phones=").append(invitePhoneList);
            sb.append("&account_identify=").append(account_identify);
            sb.append("&userId=").append(callerId);
            sb.append("&timestamp=").append(t);
            sb.append("&sign=").append(MD5Util.encode("SHA1",account_identify + appkeyTemp + t));
            BaseBuilder builder = YYHttpClient.get().url(sb.toString());

            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Throwable e) {
                    // HTTP failures report 6001 with the exception message, or a generic text when
                    // that is empty.
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(6001, TextUtils.isEmpty(e.getMessage()) ? "发起会议失败" : e.getMessage());
                    }
                }

                @Override
                public void onSuccess(String content) {
                    // Only a result of 0 counts as success and yields sessionId; any other result,
                    // or a body that is not JSON, returns the raw body with 6001.
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int result = jsonObject.optInt("result");
                        String sessionId = jsonObject.optString("sessionId");
                        if (result == 0) {
                            if (yyimCallBack != null)
                                yyimCallBack.onSuccess(sessionId);
                        } else {
                            if (yyimCallBack != null)
                                yyimCallBack.onError(6001, content);
                        }
                    } catch (JSONException e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(6001, content);
                    }
                }
            });
        }
    }


    /**
     * 发起网络会议(新)
     *
     * @param callerId        发起网络会议者的id
     * @param invitePhoneList 所有被邀请人的手机号
     * @param yyimCallBack    网络会议id的回调
     */
    public void makeConference(final String callerId, final String invitePhoneList, final YYIMCallBack yyimCallBack) {
        YYUser yyUser = queryUser(JUMPHelper.getBareId(callerId));
        // Same preconditions as startConference, still code 6002 but with a different message.
        if (yyUser == null || TextUtils.isEmpty(yyUser.getMobile()) || TextUtils.isEmpty(callerId) || TextUtils.isEmpty(invitePhoneList)) {
            if (yyimCallBack != null)
                yyimCallBack.onError(6002, "发起人手机号未设置");
        } else {

            final YYUser user = yyUser;
            // A token is fetched first; the conference request is sent only from the token
            // callback, and a token failure reports 4003.
            YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    String url =getYmSettings().getIMConferenceUrl();
                    StringBuffer sb = new StringBuffer(url);
                    // The token goes in the query string, and the request details go as a JSON
                    // body.
                    sb.append("?token=").append(data);
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("username", callerId);
                        // The comma list is turned into array text first: "138,139" splits into
                        // two items, Arrays.toString gives "[138, 139]", and JSONArray parses that
                        // text.
                        jsonObject.put("phones", new JSONArray(Arrays.toString(invitePhoneList.split(","))));
                        jsonObject.put("caller", user.getMobile());
                        jsonObject.put("etpId", getYmSettings().getEtpKey());
                        jsonObject.put("appId", getYmSettings().getAppKey());
                    } catch (JSONException e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(6001, "发起会议失败");
                        return;
                    }

            // A JSON build failure has already returned with 6001, so this request is sent only
            // with a complete body.
            PostStringBuilder builder = YYHttpClient.postString()
                    .content(jsonObject.toString())
                    .mediaType(PostStringBuilder.JSON_MEDIA_TYPE);

            builder.url(sb.toString()).build().execute(new StringCallback() {
                @Override
                public void onError(Request request, Throwable e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(6001, TextUtils.isEmpty(e.getMessage()) ? "发起会议失败" : e.getMessage());
                    }
                }

                @Override
                public void onSuccess(String content) {
                    // Unlike startConference, no result field is checked here: any JSON body is
                    // success, with its sessionId, or an empty string if that key is absent.
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String sessionId = jsonObject.optString("sessionId");
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(sessionId);
                    } catch (JSONException e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(6001, content);
                    }
                }
            });
        }

                @Override
                public void onError(int errno, String errmsg) {
                    // Token failures are reported as 4003 with the session manager's message.
                    if (yyimCallBack != null)
                        yyimCallBack.onError(4003, errmsg);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });

        }
    }


    /**
     * 获取组织结构的根节点
     * @param yyimCallBack
     */
    public void getRoot(YYIMCallBack yyimCallBack) {
        // The root is fetched by passing the fixed parent id "1" to getOrgStruct.
        getOrgStruct("1", yyimCallBack);
    }


    /**
     * 获取组织结构
     * @param yyimCallBack
     */
    public void getOrgStruct(final String pid, final YYIMCallBack yyimCallBack) {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                // The request blocks this thread until the reply arrives; the parent and every
                // child are written to the local organization table before the callback runs.
                OrgItemsRequestPacket requestPacket = new OrgItemsRequestPacket(pid);
                try {
                    OrgItemsResultPacket resultPacket = (OrgItemsResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();
                    YYOrgStruct root = null;
                    // A parent entry is stored only when the reply carries a parent name.
                    if (!TextUtils.isEmpty(resultPacket.getParentName())) {
                        root = new YYOrgStruct();
                        root.setId(resultPacket.getParentId());
                        root.setName(resultPacket.getParentName());
                        //插入数据库
                        YYIMChatDBUtil.insertOrUpdateStruct(root);
                    }
                    if (resultPacket.getOrgItems() != null) {
                        // Organization units and users are both stored as YYOrgStruct rows under
                        // the reply's parent id.
                        for (OrgItemEntity items : resultPacket.getOrgItems()) {
                            //插入组织
                            YYOrgStruct struct = new YYOrgStruct(items, resultPacket.getParentId());
                            //插入数据库
                            YYIMChatDBUtil.insertOrUpdateStruct(struct);
                        }
                    }

                    if (resultPacket.getUserItems() != null) {
                        for (UserItem items : resultPacket.getUserItems()) {
                            //插入用户
                            YYOrgStruct struct = new YYOrgStruct(items, resultPacket.getParentId());
                            //插入数据库
                            YYIMChatDBUtil.insertOrUpdateStruct(struct);
                        }
                    }
                    if (yyimCallBack != null) {
                        // The callback list holds the parent first, when there is one, followed by
                        // the local rows for pid, so rows cached from earlier replies are included
                        // as well.
                        List<YYOrgStruct> rootList = new ArrayList<>();
                        if (root != null) {
                            rootList.add(root);
                        }
                        rootList.addAll(YYIMChatDBUtil.queryStruct(pid));

                        yyimCallBack.onSuccess(rootList);
                    }
                } catch (Exception e) {
                    // Any failure, including a missing field in the reply, reports code 0 with the
                    // exception message.
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(0, e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 按关键字查询组织结构
     * @param key
     * @return
     */
    public List<YYOrgStruct> queryStructByKey(String key) {
        return YYIMChatDBUtil.queryStructByKey(key);
    }

    /**
     * 查询组织结构
     * @param pid
     * @return
     */
    public List<YYOrgStruct> queryStruct(String pid) {
        return YYIMChatDBUtil.queryStruct(pid);
    }

    /**
     * 获取云盘公共文件列表
     */
    public void loadPubCloudFile(String dirId) {
        // Makes sure a root directory row exists for the public disk before listing; a new root
        // starts with modify date 0.
        String owner = "cloud_disk_pub_owner";
        //判断是否存在;
        YYCloudFile yyCloudFile = YYIMChatDBUtil.queryCloudFile("root", owner);

        long time = 0;
        if (yyCloudFile == null) {
            yyCloudFile = new YYCloudFile();
            yyCloudFile.setId("root");
            yyCloudFile.setParentOwner(owner);
            yyCloudFile.setDir(true);
            yyCloudFile.setParentDirId("");
            yyCloudFile.setName("root");
            yyCloudFile.setModifyDate(time);

            YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);
        } else {
            time = yyCloudFile.getModifyDate();
        }

        // The fetch runs on its own thread, so this method returns before the list is refreshed.
        loadCloudFile(dirId, owner);
    }

    /**
     * 获取云盘群组列表
     */
    public void loadGroupCloudFile(String id, String dirId) {
        //判断是否存在;
        YYCloudFile yyCloudFile = YYIMChatDBUtil.queryCloudFile("root", id);

        // Same root setup as the public disk, but the owner is the group id passed in.
        long time = 0;
        if (yyCloudFile == null) {
            yyCloudFile = new YYCloudFile();
            yyCloudFile.setId("root");
            yyCloudFile.setParentOwner(id);
            yyCloudFile.setDir(true);
            yyCloudFile.setParentDirId("");
            yyCloudFile.setName("root");
            yyCloudFile.setModifyDate(time);


            YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);
        } else {
            time = yyCloudFile.getModifyDate();
        }

        loadCloudFile(dirId, id);
    }

    /**
     * 获取云盘个人文件列表
     */
    public void loadPersonCloudFile(String dirId) {
        //判断是否存在;
        YYCloudFile yyCloudFile = YYIMChatDBUtil.queryCloudFile("root", "cloud_disk_person_owner");

        // Same root setup, for the personal disk owner.
        long time = 0;
        if (yyCloudFile == null) {
            yyCloudFile = new YYCloudFile();
            yyCloudFile.setId("root");
            yyCloudFile.setParentOwner("cloud_disk_person_owner");
            yyCloudFile.setDir(true);
            yyCloudFile.setParentDirId("");
            yyCloudFile.setName("root");
            yyCloudFile.setModifyDate(time);

            YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);
        }
        else {
            time = yyCloudFile.getModifyDate();
        }

        loadCloudFile(dirId, "cloud_disk_person_owner");
    }

    /**
     * 查询云盘列表
     *
     * @param dirId
     * @param owner
     */
    public void loadCloudFile(final String dirId, final String owner) {
        new Thread() {
            @Override
            public void run() {
                try {
                    //判断是否存在;
                    YYCloudFile yyCloudFile = YYIMChatDBUtil.queryCloudFile(dirId, owner);
                    // The directory's stored modify date is sent as ts, so a directory never
                    // listed before sends 0.
                    long time = 0;
                    if (yyCloudFile != null) {
                        time = yyCloudFile.getModifyDate();
                    }
                    //拉取文件
                    AttachmentRequestPacket packet = new AttachmentRequestPacket(0, 1000, JUMPHelper.getCloudDiskOwner(owner));
                    // The owner is converted with getCloudDiskOwner before the request; the other
                    // constructor arguments are passed as given.
                    packet.setTs(time);
                    packet.setDirId(dirId);
                    // Blocks until the reply arrives. The local children of the directory named in
                    // the reply are then loaded; each item in the reply is removed from that list,
                    // and whatever remains is treated as deleted on the server. A null reply
                    // directory id is looked up as the empty string.
                    AttachmentResultPacket result = (AttachmentResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                    //更新列表，当成功获取到更新数据的时候，才进行比对删除
                    List<YYCloudFile> localCloudFileList = YYIMChatDBUtil.queryCloudFiles(result.getDirId() == null ? "" : result.getDirId(), owner);

                    //公共盘需记录当前用户是否为管理员
                    if (owner.equals("cloud_disk_pub_owner")) {
                        // For the public disk, the reply's admin flag, or 0 when absent, is stored
                        // for the current user; createCloudFile and the other write operations
                        // check this mark.
                        YYIMChatManager.this.getYmSettings().setCloudDiskPublicManagerMark(result.getAdmin() == null ? 0 : result.getAdmin(), YYIMSessionManager.getInstance().getUserId());
                    }


                    if (result.getAttachs() != null) {

                        // Each returned file is upserted, then its local copy is dropped from the
                        // pending-delete list when id, parent directory and owner all match.
                        // Example: local a, b, c and a reply with a and c leave only b in the
                        // list.
                        for (AttachmentItem attachmentItem : result.getAttachs()) {

                            //插入文件
                            YYCloudFile newYYCloudFile = new YYCloudFile(result.getDirId(), result.getOwner(), attachmentItem);
                            //插入数据库
                            YYIMChatDBUtil.insertOrUpdateCloudFile(newYYCloudFile);

                            for (int i = 0; i < localCloudFileList.size(); i++) {
                                YYCloudFile localCloudFile = localCloudFileList.get(i);
                                if ((localCloudFile.getId().equals(newYYCloudFile.getId())
                                        && localCloudFile.getParentDirId().equals(newYYCloudFile.getParentDirId())
                                        && localCloudFile.getParentOwner().equals(newYYCloudFile.getParentOwner()))
                                        ) {
                                    //如果一致，那么在查找列表中删除，
                                    localCloudFileList.remove(i);
                                    break;
                                }
                            }

                        }
                    }
                    if (result.getDirs() != null) {

                        // Directories follow the same match-and-remove rule, and they also carry
                        // the reply's ts, or 0 when absent.
                        for (DirectoryItem directoryItem : result.getDirs()) {

                            //插入目录
                            YYCloudFile newYYCloudFile = new YYCloudFile(result.getTs() == null ? 0 : result.getTs(), result.getDirId(), result.getOwner(), directoryItem);
                            //插入数据库
                            YYIMChatDBUtil.insertOrUpdateCloudFile(newYYCloudFile);

                            for (int i = 0; i < localCloudFileList.size(); i++) {
                                YYCloudFile localCloudFile = localCloudFileList.get(i);
                                if ((localCloudFile.getId().equals(newYYCloudFile.getId())
                                        && localCloudFile.getParentDirId().equals(newYYCloudFile.getParentDirId())
                                        && localCloudFile.getParentOwner().equals(newYYCloudFile.getParentOwner()))
                                        ) {
                                    //如果一致，那么在查找列表中删除，
                                    localCloudFileList.remove(i);
                                    break;
                                }
                            }

                        }
                    }

                    // The directory's modify date becomes the reply's ts, which is what the next
                    // listing of this directory sends.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(YYCloudFile.MODIFY_DATE, result.getTs());
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                    // Local leftovers are deleted only when the reply code is 200; otherwise stale
                    // rows stay until a later successful listing.
                    if (result.getCode() == 200) {
                        //刨除已被删除的数据
                        for (YYCloudFile delYYCloudFile : localCloudFileList) {
                            YYIMChatDBUtil.deleteCloudFile(delYYCloudFile.getId(), delYYCloudFile.getParentDirId(), delYYCloudFile.getParentOwner());
                        }
                    }

                } catch (Exception e) {
                    // Errors, including a missing reply, are only logged, since this method has no
                    // callback.
                    YYIMLogger.d(TAG, "getCloudFile", e);
                }
            }
        }.start();
    }

    /**
     * 查询顶级记录
     *
     * @param dirId
     * @param owner
     */
    public List<YYCloudFile> queryCloudFile(String dirId, String owner) {
        return queryCloudFile(dirId, owner, false);
    }

    /**
     * 查询顶级记录
     *
     * @param dirId
     * @param owner
     */
    public List<YYCloudFile> queryCloudDirFile(String dirId, String owner) {
        return queryCloudFile(dirId, owner, true);
    }

    /**
     * 按目录查询列表
     *
     * @param fileId
     * @param owner
     * @return
     */
    public List<YYCloudFile> queryCloudFile(String fileId, String owner, boolean isDir) {
        // Files and directories are read by different queries, and isDir picks which one runs.
        if (isDir) {
            return YYIMChatDBUtil.queryCloudDirFiles(fileId, owner);
        }
        return YYIMChatDBUtil.queryCloudFiles(fileId, owner);
    }


    /**
     * @param name
     * @param owner
     * @param yyimCallBack
     * @功能描述 增加目录
     * @参数类型 :
     * @返回值类型: void
     */
    public void createCloudFile(final String name, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    // Public-disk writes need the admin mark that loadCloudFile recorded for this
                    // user; without it the call ends with 8006 and no packet is sent.
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    DirectoryOperationPacket packet = new DirectoryOperationPacket();
                    packet.setOperation(OperationPacket.Operation.create);
                    packet.setName(name);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setNewDirId(newDirId);
                    try {
                        //客户端将通过结果来对对方请求的文件列表进行修改
                        OperationResultPacket result = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                        // The new directory row takes its id and name from the reply and its
                        // parent from newDirId; the parent's modify date is then set to the
                        // reply's ts.
                        YYCloudFile yyCloudFile = new YYCloudFile();
                        yyCloudFile.setName(result.getDirectory().getName());
                        yyCloudFile.setParentOwner(owner);
                        yyCloudFile.setParentDirId(newDirId);
                        yyCloudFile.setId(result.getDirectory().getDirId());
                        yyCloudFile.setDir(true);
                        yyCloudFile.setModifyDate(result.getTs());
                        yyCloudFile.setCreatorDate(result.getDirectory().getCreateDate());
                        YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(YYCloudFile.MODIFY_DATE, result.getTs());
                        YYIMChatDBUtil.updateCloudDirFile(newDirId, owner, contentValues);

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    } catch (Exception e) {
                        // Any failure reports 8007, and the log keeps the exception message.
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8007, "创建文件夹失败");
                        YYIMLogger.d(TAG, "createCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "创建文件夹失败" : e.getMessage()));
                    }
                }
            }
        }.start();
    }

    public void uploadCloudFileWithRes(final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // The upload runs on MessageSendManage's pool; if addRunnable refuses it, 8008 is
                // reported and nothing is uploaded.
                if (!MessageSendManage.getInstance().addRunnable(new sendCloudFileThread(localPath, owner, parentDirId, yyimCallBack))) {
                    if (null != yyimCallBack)
                        yyimCallBack.onError(8008, "上传达到最大限制");
                }
            }
        }.start();
    }

    /**
     * Runnable queued by uploadCloudFileWithRes: it uploads the local file, then registers the
     * returned attach id in the cloud disk through syncCloudFile.
     */
    private class sendCloudFileThread implements Runnable {

        private String localPath;
        private String owner;
        private String parentDirId;
        private YYIMCallBack yyimCallBack;

        public sendCloudFileThread(String localPath, String owner, String parentDirId, YYIMCallBack yyimCallBack) {
            this.localPath = localPath;
            this.owner = owner;
            this.parentDirId = parentDirId;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            // localPath must name a readable file; the File is not checked before upload.
            File file = new File(localPath);
            MessageResUploadTask uploadTask = new MessageResUploadTask();
            ResHttpCallBack.ResUploadCallBack resUploadCallBack = new ResHttpCallBack.ResUploadCallBack() {
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                }

                @Override
                public void onSuccess(final String resAttachId) {
                    // syncCloudFile registers the attachment and reports through a forwarding
                    // callback, so the caller receives one result, carrying the attach id on success.
                    YYIMChatManager.this.syncCloudFile(resAttachId, owner, parentDirId, localPath, new YYIMCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            if (yyimCallBack != null)
                                yyimCallBack.onSuccess(resAttachId);
                        }

                        @Override
                        public void onError(int errno, String errmsg) {
                            if (yyimCallBack != null)
                                yyimCallBack.onError(errno, errmsg);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });
                }

                @Override
                public void onFailure(Request request, Throwable throwable) {
                    // An upload failure reports 8008 and skips the registration step.
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8008, "上传资源失败");
                }
            };

            // The other upload arguments are passed as empty strings, 0 and false, and upload
            // progress is not forwarded to the caller.
            uploadTask.upload(file, "", "", 0, false, false, resUploadCallBack);
        }
    }

    /**
     * 上传文件，更新记录表;
     *
     * @param owner
     * @param parentDirId
     * @param attachId
     * @param localPath
     * @param yyimCallBack
     */
    public void uploadCloudFileWithoutRes(final String attachId, final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // For a file already uploaded: only the attach id is registered, on a new thread.
                YYIMChatManager.this.syncCloudFile(attachId, owner, parentDirId, localPath, yyimCallBack);
            }
        }.start();
    }

    /**
     * 同步文件
     *
     * @param attachId
     * @param owner
     * @param parentDirId
     * @param localPath
     * @param yyimCallBack
     */
    private void syncCloudFile(final String attachId, final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        //判断当前文件目录，public下，只允许管理员操作
        if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
            // Same admin gate as the other cloud-disk writes, with code 8006.
            if (yyimCallBack != null)
                yyimCallBack.onError(8006, "您没有权限操作");
        } else {

            // The create operation places attachId under parentDirId. The file row is then built
            // from the reply's name, size and ts, plus local values: the current user as creator,
            // the current time as creation date, a download count of 0 and the local path.
            AttachmentOperationPacket packet = new AttachmentOperationPacket();
            packet.setOperation(OperationPacket.Operation.create);
            packet.setAttachId(attachId);
            packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
            packet.setNewDirId(parentDirId);
            try {
                //客户端将通过结果来对对方请求的文件列表进行修改
                OperationResultPacket operationResultPacket = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                YYCloudFile yyCloudFile = new YYCloudFile();

                yyCloudFile.setDir(false);
                yyCloudFile.setParentDirId(parentDirId);
                yyCloudFile.setDownloadCounts(0L);
                yyCloudFile.setCreator(YYIMSessionManager.getInstance().getUserId());
                yyCloudFile.setCreatorDate(System.currentTimeMillis());


                yyCloudFile.setName(operationResultPacket.getAttach().getName());
                yyCloudFile.setId(attachId);
                yyCloudFile.setParentOwner(owner);
                yyCloudFile.setModifyDate(operationResultPacket.getTs());
                yyCloudFile.setSize(operationResultPacket.getAttach().getSize());
                yyCloudFile.setLocalPath(localPath);
                YYIMChatDBUtil.insertOrUpdateCloudFile(yyCloudFile);

                ContentValues contentValues = new ContentValues();
                contentValues.put(YYCloudFile.MODIFY_DATE, operationResultPacket.getTs());
                YYIMChatDBUtil.updateCloudDirFile(parentDirId, owner, contentValues);

                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(null);
            } catch (Exception e) {
                YYIMLogger.d(TAG, "uploadCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage()));
                if (yyimCallBack != null) {
                    // A failure whose message contains 4001 is reported as 8002, file already
                    // exists; a message without it keeps code 0, and an empty message gets a
                    // generic text.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("4001")) {
                        yyimCallBack.onError(8002, "文件已存在");
                    } else {
                        yyimCallBack.onError(0, TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * @param attachId
     * @param owner
     * @param yyimCallBack
     * @功能描述 附件删除
     * @参数类型 :
     * @返回值类型: void
     */
    public void deleteCloudFile(final String attachId, final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    // Deletes by attach id inside dirId; on success the local row is removed and
                    // the directory's modify date is set to the reply's ts.
                    AttachmentOperationPacket packet = new AttachmentOperationPacket();
                    packet.setAttachId(attachId);
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setOperation(OperationPacket.Operation.delete);
                    try {
                        OperationResultPacket result = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                        //成功删除
                        //删除本地数据库
                        YYIMChatDBUtil.deleteCloudFile(attachId, dirId, owner);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(YYCloudFile.MODIFY_DATE, result.getTs());
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "deleteCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage()));
                        // Failures report 8004 with the exception message, or a generic text when
                        // that is empty.
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 附件移动
     *
     * @param owner        所有者
     * @param yyimCallBack
     */
    public void moveCloudFile(final String attachId, final String dirId, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    AttachmentOperationPacket packet = new AttachmentOperationPacket();
                    packet.setAttachId(attachId);
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setOperation(OperationPacket.Operation.move);
                    packet.setNewDirId(newDirId);
                    try {
                        OperationResultPacket result = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                        //开始更新
                        YYCloudFile updateYYCloudFile = new YYCloudFile(dirId, JUMPHelper.getCloudDiskOwner(owner), result.getAttach());

                        // The updated row is built from the reply's attachment under dirId with
                        // the converted owner, then moved to newDirId by updateCloudFile.
                        YYIMChatDBUtil.updateCloudFile(updateYYCloudFile, newDirId);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(YYCloudFile.MODIFY_DATE, result.getTs());
                        // The same ContentValues set the new ts on both the destination and the
                        // source directory.
                        YYIMChatDBUtil.updateCloudDirFile(newDirId, owner, contentValues);

                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                        //通知更新
                        YYIMDBNotifier.getInstance().notifyCloudFile();

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "moveCloudFile : " + (TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage()));
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 搜索云盘文件
     *
     * @param owner
     * @param keyWord
     * @param yyimCallBack
     */
    public void searchCloudFile(final String owner, final String keyWord, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                AttachmentSearchPacket attachmentSearchPacket = new AttachmentSearchPacket();
                attachmentSearchPacket.setKeyword(keyWord);
                attachmentSearchPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                try {
                    AttachmentSearchResultPacket resultPacket = (AttachmentSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentSearchPacket).nextResultOrThrow();

                    //返回附件列表
                    if (yyimCallBack != null) {
                        List<YYCloudFile> yyCloudFiles = new ArrayList<>();
                        // A null attachment list reports 8003; a list that is present but empty is
                        // a success with an empty result.
                        if (resultPacket.getAttachs() != null) {
                            for (AttachmentItem attachmentItem : resultPacket.getAttachs()) {
                                // Search results carry an empty parent directory id.
                                yyCloudFiles.add(new YYCloudFile("", JUMPHelper.getCloudDiskOwner(owner), attachmentItem));
                            }
                            yyimCallBack.onSuccess(yyCloudFiles);
                        }

                        else if (yyimCallBack != null) {
                            yyimCallBack.onError(8003, "搜索文件为空");
                        }

                    }

                } catch (Exception e) {
                    YYIMLogger.d(TAG, "searchCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage()));
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8003, TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage());
                }
            }
        }.start();
    }

    /**
     * @param name
     * @param yyimCallBack
     * @功能描述 重命名
     * @参数类型 :
     * @返回值类型: void
     */
    public void reNameCloudFile(final String attachId, final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    AttachmentOperationPacket packet = new AttachmentOperationPacket();
                    packet.setAttachId(attachId);
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setName(name);
                    packet.setOperation(OperationPacket.Operation.rename);
                    try {
                        OperationResultPacket resultPacket = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();

                        //更新本地数据库列表
                        ContentValues contentValues = new ContentValues();
                        // The values object is reused in this order: first only the modify date
                        // goes to the directory row, then the name is added and both go to the
                        // file row. Putting the name in first would also rename the directory.
                        contentValues.put(YYCloudFile.MODIFY_DATE, resultPacket.getTs());
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                        contentValues.put(YYCloudFile.NAME, resultPacket.getAttach().getName());
                        YYIMChatDBUtil.updateCloudFile(attachId, dirId, owner, contentValues);

                        //通知
                        YYIMDBNotifier.getInstance().notifyCloudFile();

                        // Success returns the requested name, not the name in the reply.
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(name);
                    } catch (Exception e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 重命名文件夹
     *
     * @param name
     * @param yyimCallBack
     */
    public void reNameCloudDirFile(final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    DirectoryOperationPacket packet = new DirectoryOperationPacket();
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setName(name);
                    packet.setOperation(OperationPacket.Operation.rename);
                    try {
                        OperationResultPacket resultPacket = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();


                        //更新本地数据库列表
                        ContentValues contentValues = new ContentValues();
                        // The directory's own row gets both the new ts and the name from the
                        // reply.
                        contentValues.put(YYCloudFile.MODIFY_DATE, resultPacket.getTs());
                        contentValues.put(YYCloudFile.NAME, resultPacket.getDirectory().getName());
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                        //通知
                        YYIMDBNotifier.getInstance().notifyCloudFile();

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(name);
                    } catch (Exception e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 删除目录
     *
     * @param dirId
     * @param owner
     * @param yyimCallBack
     */
    public void deleteCloudDirFile(final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    DirectoryOperationPacket packet = new DirectoryOperationPacket();
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setOperation(OperationPacket.Operation.delete);
                    try {
                        // Once the server accepts the delete, deleteBelongToCloudDirFile clears
                        // the local entries tied to dirId.
                        JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                        //更新本地数据库列表
                        YYIMChatDBUtil.deleteBelongToCloudDirFile(dirId, owner);

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    } catch (Exception e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "删除文件夹失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 移动目录
     *
     * @param yyimCallBack
     */
    public void moveCloudDirFile(final String dirId, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                //判断当前文件目录，public下，只允许管理员操作
                if (owner.equals("cloud_disk_pub_owner") && !YYIMChatManager.this.getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null)
                        yyimCallBack.onError(8006, "您没有权限操作");
                } else {
                    DirectoryOperationPacket packet = new DirectoryOperationPacket();
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setNewDirId(newDirId);
                    packet.setOperation(OperationPacket.Operation.move);
                    try {
                        JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();

                        //更新本地数据库列表
                        ContentValues contentValues = new ContentValues();
                        // Only the parent id of the directory row changes locally; no modify dates
                        // are updated here.
                        contentValues.put(YYCloudFile.PARENTDIRID, newDirId);
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, contentValues);

                        //通知
                        YYIMDBNotifier.getInstance().notifyCloudFile();

                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    } catch (Exception e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "移动文件夹失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 下载文件后更新下载地址
     *
     * @param id
     * @param localPath
     */
    public int updateCloudFileLocalPath(String id, String dirId, String owner, String localPath) {

        return YYIMChatDBUtil.updateCloudFile(id, dirId, owner, localPath);
    }

    /**
     * 下载文件
     *
     * @param id
     * @param dirId
     */
    public void downLoadCloudFile(final String id, final String dirId, final String owner, final String fileAttachId, String ext, final YYIMCallBack yyimCallBack) {

        //开始下载
        MessageResDownloadTask downloadTask = new MessageResDownloadTask();
        // On success, the downloaded path is stored on the cloud file row keyed by id, dirId and
        // owner before success is reported.
        ResHttpCallBack.ResDownloadCallBack resDownloadCallBack = new ResHttpCallBack.ResDownloadCallBack() {
            @Override
            public void onSuccess(String localPath) {
                //更新本地数据库中的下载路径
                YYIMChatDBUtil.updateCloudFile(id, dirId, owner, localPath);
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(null);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Progress is a percentage in long arithmetic: 512 of 2048 bytes gives 25. Using
                // 100L keeps bytesWritten * 100 from overflowing int once bytesWritten passes
                // about 21 million; a total of 0 or less reports nothing.
                if (yyimCallBack != null)
                    if (totalSize > 0)
                        yyimCallBack.onProgress((int) (bytesWritten * 100L / totalSize), "");
            }

            @Override
            public void onFailure(Request request, Throwable throwable) {
                // Download failures report 2002 with the throwable's message.
                if (yyimCallBack != null)
                    yyimCallBack.onError(2002, throwable.getMessage());
            }
        };

        downloadTask.downLoad(YYIMChat.getInstance().getAppContext(),
                fileAttachId, ext, 4, 0,
                resDownloadCallBack
        );
    }

    /**
     * 清除通知
     */
    public void cancelNotifier() {
        // The settings flag picks which kind of notification is cancelled, preview or default.
        if (getYmSettings().isNewmsgPreview()) {
            //消息预览，即悬浮通知方式
            YYIMNotifier.getInstance().cancelNotificaton();
        } else {
            //传统通知方式
            YYIMNotifier.getInstance().cancelDefaultNotification();
        }
    }

    /**
     * 修改用户密码
     *
     * @param password
     */
    public void modifyPassword(final String password, final YYIMCallBack yyimCallBack) {
        //1.获取token
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                //2.调用http修改密码
                String etpId = getYmSettings().getEtpKey();
                String appkey = getYmSettings().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                // The password URL is built as servlet/etpId/appkey/userId/password, and the token
                // and password go as PUT parameters.
                String url = getYmSettings().getModifyPasswordServlet() + "/"
                        + etpId + "/"
                        + appkey + "/"
                        + userId + "/password";
                //put请求
                BaseBuilder builder = YYHttpClient.put().url(url);
                builder.addParams("token", token).addParams("password", password);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(9001, TextUtils.isEmpty(e.getMessage()) ? "修改密码失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Any HTTP success counts as success and hands back the new password; the
                        // response body is not read.
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(password);
                    }
                });
            }

            @Override
            public void onError(int errno, String errmsg) {
                // The progress forwarder calls the callback without a null check, unlike the rest
                // of the method.
                if (yyimCallBack != null)
                    yyimCallBack.onError(errno, errmsg);
            }

            @Override
            public void onProgress(int progress, String status) {
                yyimCallBack.onProgress(progress, status);
            }
        });

    }

    /**
     * 解散群
     *
     * @param chatGroupId
     * @param yyimCallBack
     */
    public void dismissChatGroup(final String chatGroupId, final YYIMCallBack yyimCallBack) {

        new Thread() {
            @Override
            public void run() {
                // dismissChatGroup reports through the callback; this method only moves the call
                // off the caller's thread.
                YYIMProviderHandler.getInstance().getChatGroupProvider().dismissChatGroup(chatGroupId, yyimCallBack);
            }
        }.start();
    }

    /**
     * 是否和服务连接
     *
     * @return true = 已连接; false = 未连接
     */
    public boolean isConnected() {
        // Both flags are needed: a connected but unauthenticated session counts as not connected.
        return JUMPManager.getInstance().isConnected() && JUMPManager.getInstance().isAuthenticated();
    }

    /**
     * 判断网络是否可用，请放在在activity中调用
     *
     * @param activity
     * @return
     */
    public boolean isNetworkAvailable(Activity activity) {
        // Uses the activity's application context. Returns true as soon as any network reports
        // CONNECTED, and false when the service or the network list is missing.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 收藏房间
     *
     * @param chatgroupId
     */
    public void addCollectChatGroup(final String chatgroupId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                MUCCollectPacket mucCollectPacket = new MUCCollectPacket();
                mucCollectPacket.setType(MUCCollectPacket.Type.add);
                // The group id is converted with processChatGroupId; the local type changes to
                // COLLECT_TYPE only after the server replies.
                mucCollectPacket.setTo(JUMPHelper.processChatGroupId(chatgroupId));

                try {
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucCollectPacket).nextResultOrThrow();
                    //更新本地数据库
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("chat_group_type", YYChatGroup.COLLECT_TYPE);
                    YYIMChatDBUtil.updateChatGroup(chatgroupId, contentValues);

                    if (yyimCallBack != null)
                        yyimCallBack.onSuccess(null);
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    // Any failure reports 5008, and the local type stays as it was.
                    if (yyimCallBack != null)
                        yyimCallBack.onError(5008, "收藏房间失败");
                }
            }
        }.start();
    }

    /**
     * 取消收藏
     *
     * @param chatgroupId
     */
    public void removeCollectChatGroup(final String chatgroupId, final YYIMCallBack yyimCallBack) {

        new Thread() {
            @Override
            public void run() {
                MUCCollectPacket mucCollectPacket = new MUCCollectPacket();
                mucCollectPacket.setType(MUCCollectPacket.Type.remove);
                mucCollectPacket.setTo(JUMPHelper.processChatGroupId(chatgroupId));

                try {
                    JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucCollectPacket).nextResultOrThrow();

                    //更新本地数据库
                    ContentValues contentValues = new ContentValues();
                    // Reverts the local type to COMMON_TYPE only after the server accepts the
                    // removal; failures also use 5008.
                    contentValues.put("chat_group_type", YYChatGroup.COMMON_TYPE);
                    YYIMChatDBUtil.updateChatGroup(chatgroupId, contentValues);

                    if (yyimCallBack != null)
                        yyimCallBack.onSuccess(null);
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null)
                        yyimCallBack.onError(5008, "移除房间失败");
                }
            }
        }.start();
    }

    /**
     * 是否收藏群，true=收藏;false=未收藏
     *
     * @param chatGroupId
     * @return true=收藏;false=未收藏
     */
    public boolean isCollectedChatGroup(String chatGroupId) {
        // Looks up a collected group by the bare form of the id; any row found means collected.
        YYChatGroup yyChatGroup = YYIMChatDBUtil.queryCollectChatgroup(JUMPHelper.getBareId(chatGroupId));
        return yyChatGroup != null;
    }

    /**
     * 获取全部收藏的群
     */
    public List<YYChatGroup> getCollectChatGroups() {
        return YYIMChatDBUtil.queryCollectChatGroups();
    }

    /**
     * 删除最近联系人中已不存在用户的聊天记录
     */
    public void delAllUnExistUserMessage() {
        // Starts one check thread per recent roster entry, all at once.
        List<YYRoster> rosters = YYIMRosterManager.getInstance().getRecentRosters();
        for (YYRoster yyRoster : rosters) {
            delUnExistUserMessage(yyRoster.getId());
        }
    }

    /**
     * 用户已不存在时删除其聊天记录
     *
     * @param userId
     */
    public void delUnExistUserMessage(final String userId) {
        new Thread() {
            @Override
            public void run() {
                // Requests the user's vCard; a reply code of 404 deletes that user's messages and
                // chats locally, while other codes and failures leave the data alone.
                VCardPacket ret = new VCardPacket();

                try {
                    ret.setTo(JUMPHelper.processUserId(userId));
                    ret = (VCardPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(ret).nextResultOrThrow();
                    if (ret.getCode() == 404) {
                        //删除消息和聊天记录
                        YYIMChatManager.this.deleteChatByOppId(userId);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        }.start();
    }

    /**
     * 消息撤销
     *
     * @param fromId           聊天人的id
     * @param chatType         聊天类型
     * @param pid              消息的id
     * @param YYIMSimpleCallBack 成功的和失败的接口
     */
    public void revokeMessage(String fromId, String chatType, String pid, YYIMCallBack YYIMSimpleCallBack) {
        // chatType must be non-null; only "groupchat" goes to the group revoke, and every other
        // type uses the single-chat revoke.
        if (chatType.equals("groupchat")) {
            MessageOffer.getInstance().revokeGroupMessage(fromId, pid, YYIMSimpleCallBack);
        } else {
            MessageOffer.getInstance().revokeMessage(fromId, pid, YYIMSimpleCallBack);
        }
    }

    /**
     * 发起面对面建群
     * @param cipher       口令
     * @param longitude    经度
     * @param latitude     纬度
     * @param distance     建群范围
     * @param expireTime   有效期
     * @param yyimCallBack 发起回调
     */
    public void participatFaceToFaceChatGroup(final String cipher,final double longitude,final double latitude,final int distance,final long expireTime
            ,final YYIMCallBack<YYFaceToFaceChatGroup> yyimCallBack){
        new Thread(){
            @Override
            public void run() {
                // super.run() does nothing for a Thread created without a Runnable; the
                // face-to-face request goes to ChatGroupOffer on this new thread.
                super.run();
                ChatGroupOffer.getInstance().participatFaceToFaceChatGroup(cipher,longitude,latitude,distance,expireTime,yyimCallBack);
            }
        }.start();
    }

    /**
     * 加入面对面建群
     * @param cipher    口令
     * @param mucId     群ID
     * @param yyimCallBack 加入回调
     */
    public void joinFaceToFaceChatGroup(final String cipher,final String mucId,final YYIMCallBack<YYChatGroup> yyimCallBack){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Runs the join on a new thread; ChatGroupOffer reports through the callback.
                ChatGroupOffer.getInstance().joinFaceToFaceChatGroup(cipher, mucId, yyimCallBack);
            }
        }.start();
    }

    /**
     * 退出面对面建群
     * @param cipher    口令
     * @param mucId     群ID
     * @param yyimCallBack 退出回调
     */
    public void exitFaceToFaceChatGroup(final String cipher,final String mucId,final YYIMCallBack<YYFaceToFaceChatGroup> yyimCallBack){
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Runs the exit on a new thread; ChatGroupOffer reports through the callback.
                ChatGroupOffer.getInstance().exitFaceToFaceChatGroup(cipher,mucId,yyimCallBack);
            }
        }.start();
    }


    /**
     * 设置群公告
     *
     * @param chatgrouptId 群id
     * @param content      群公告内容
     * @param yyimCallBack 回调
     */
    public void editChatGroupAnnouncement(String chatgrouptId, String content, YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread, and the handler reports through the callback.
        ChatGroupHandler.getInstance().editChatGroupAnnouncement(chatgrouptId, content, yyimCallBack);
    }

    /**
     * @param chatgroupId  群id
     * @param admins       管理员
     * @param yyimCallBack 回调
     */
    public void delChatGroupAdmin(String chatgroupId, List<String> admins, YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread, and the handler reports through the callback.
        ChatGroupHandler.getInstance().delChatGroupAdmin(chatgroupId, admins, yyimCallBack);
    }

    /**
     * @param chatgroupId  群id
     * @param admins       管理员
     * @param yyimCallBack 回调
     */
    public void assignChatGroupAdmin(String chatgroupId, List<String> admins, YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread, and the handler reports through the callback.
        ChatGroupHandler.getInstance().assignChatGroupAdmin(chatgroupId, admins, yyimCallBack);
    }


    /**
     * 静音模式设置
     * @param noInterruption
     * @param yyimCallBack
     */
    public void setSilenceMode(final boolean noInterruption, final YYIMCallBack yyimCallBack) {
        DeliverOffer.getInstance().setSilenceMode(noInterruption, yyimCallBack);
    }

    /**
     * 执行SQL并返回cursor
     * @param sql
     * @return
     */
    public Cursor execSQL(String sql){
        // Returns an open Cursor for the raw SQL; the caller owns it and must close it.
        return YYIMChatDBUtil.querySQL(sql);
    }

    /**
     * @param noDisturb    开启关闭
     * @param startTimeH   免打扰开始时
     * @param startTimeM   免打扰开始分
     * @param endTimeH     免打扰结束时
     * @param endTimeM     免打扰结束分
     * @param yyimCallBack 回调
     */
    public void setNoDisturb(final boolean noDisturb, final int startTimeH, final int startTimeM, final int endTimeH, final int endTimeM, final YYIMCallBack yyimCallBack) {
        // Turning the feature off ignores every time argument and only closes the window.
        if (!noDisturb) {
            DeliverOffer.getInstance().closeNoInterrption(yyimCallBack);
            return;
        }
        // Out-of-range fields fall back one by one: an hour outside 0..23 becomes 23 for the start
        // and 7 for the end, and a minute outside 0..59 becomes 0. Example: 25:70 to 6:30 is sent
        // as 23:00 to 6:30.
        int startH = (startTimeH < 0 || startTimeH > 23) ? 23 : startTimeH;
        int endH = (endTimeH < 0 || endTimeH > 23) ? 7 : endTimeH;
        int startM = (startTimeM < 0 || startTimeM > 59) ? 0 : startTimeM;
        int endM = (endTimeM < 0 || endTimeM > 59) ? 0 : endTimeM;

        DeliverOffer.getInstance().setNoInterruptionTime(startH, startM, endH, endM, yyimCallBack);
    }

    public boolean isNoDisturb() {
        // The window applies only while the no-interruption setting is on; otherwise the answer is
        // false.
        if (YYIMChatManager.getInstance().getYmSettings().isNoInterrption()) {
            // The current local time is formatted as HH:mm and split back into hour and minute; a
            // parse failure prints the stack trace and returns false.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date date = new Date(System.currentTimeMillis());
            String sDate = sdf.format(date);
            int h = 0;
            int m = 0;
            int sh = 0;
            int em = 0;
            int bh = 0;
            int bm = 0;
            try {
                h = Integer.parseInt(sDate.split(":")[0]);
                m = Integer.parseInt(sDate.split(":")[1]);
                // sh and bm hold the start hour and minute, and bh and em hold the end hour and
                // minute.
                sh = YYIMChatManager.getInstance().getYmSettings().getNoInterrptionStartTimeH();
                bm = YYIMChatManager.getInstance().getYmSettings().getNoInterrptionStartTimeM();
                bh = YYIMChatManager.getInstance().getYmSettings().getNoInterrptionEndTimeH();
                em = YYIMChatManager.getInstance().getYmSettings().getNoInterrptionEndTimeM();
                // The window is compared in minutes of the day. When the start is after the end,
                // the window runs overnight. For example, with a 9 to 18 window, 12:30 is inside
                // and 18:10 is outside.
                int now = h * 60 + m;
                int start = sh * 60 + bm;
                int end = bh * 60 + em;
                // An overnight window from 23:00 to 07:00 gives a start of 1380 and an end of 420;
                // at 01:30, now is 90, which is below the end, so it is inside. Equal start and
                // end match neither branch, so that window never applies.
                if ((start < end && now >= start && now < end) || (start > end && (now >= start || now < end))) {
                    return true;
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //获取用户配置信息
    public void getUserProfile(YYIMCallBack yyimCallback) {
        // Delegates to DeliverOffer; the profile arrives through the callback.
        DeliverOffer.getInstance().getUserProfile(yyimCallback);
    }
}
