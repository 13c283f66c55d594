/*
 * Gives users' profile cards over the JUMP connection, with a local user table as a cache.
 * loadUser with a callback blocks for the server's vCard reply, notifies the callback, then saves
 * the card through UserHandler; loadUser without one only sends the request. queryUserNotLoad
 * reads only the local row. queryUser returns the local row at once and asks YYIMChatManager to
 * reload the card when the row is missing or more than a day old. searchUserByKey runs a server
 * search and flags each hit as a friend from the roster provider; updateUser sends a vCard of type
 * set.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.user.UserHandler;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jump.JUMPException;
import org.jump.util.StringUtils;

public class UserProvider extends IUserProvider {

    private final String TAG = "UserProvider";

    public UserProvider() {

    }

    @Override
    public YYUser loadUser(String userId, YYIMCallBack callBack) {

        VCardPacket le = new VCardPacket();
        YYUser user = null;
        try {
            // A null or empty userId falls back to the logged-in user's id, so loadUser(null, cb)
            // fetches the current user's own card.
            le.setTo(JUMPHelper.processUserId(StringUtils.isEmpty(userId) ? YYIMSessionManager.getInstance().getUserId() : userId));
            // Blocks until the matching reply arrives. An error reply or a timeout throws here and
            // reaches the generic catch, which reports code 0.
            VCardPacket iq = (VCardPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(le).nextResultOrThrow();
            UserHandler userHandler = new UserHandler();
            // The reply's enabled fields are set on the handler before the save, so
            // insertOrUpdateUser runs with them.
            userHandler.setAllowField(iq.getEnableFields());
            user = new YYUser(iq);
            // The callback hears of success before the local save. If the save then throws, the
            // catch below also calls onError and the method returns null.
            if (callBack != null) {
                callBack.onSuccess(user);
            }
            userHandler.insertOrUpdateUser(user);
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(TAG, e);
            if (callBack != null) {
                // 4001 marks a missing connection; every other failure is reported as 0.
                callBack.onError(4001, e.getMessage());
            }
            user = null;
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            if (callBack != null) {
                callBack.onError(0, e.getMessage());
            }
            user = null;
        }
        return user;
    }

    /**
     * 异步
     *
     * @param userId
     */
    @Override
    public void loadUser(String userId) {

        VCardPacket le = new VCardPacket();
        try {
            le.setTo(JUMPHelper.processUserId(StringUtils.isEmpty(userId) ? YYIMSessionManager.getInstance().getUserId() : userId));
            // Returns as soon as the request is sent and reads no reply here; a failure is only
            // logged.
            JUMPManager.getInstance().getConnection().sendPacket(le);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    @Override
    public YYUser queryUserNotLoad(String userId) {
        YYUser user = null;
        // A null or empty id returns null without touching the database.
        if (!TextUtils.isEmpty(userId)) {
            Cursor c = null;
            try {
                // Rows are keyed by the full-id form of userId in the jid column, and only the
                // first matching row is used.
                c = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS, "jid=?", new String[]{JUMPHelper.getFullId(userId)}, null);
                if (c.moveToFirst()) {
                    user = new YYUser(c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return user;
    }

    /**
     * 如果有过期，未更新完成，则尝试更新
     */
    @Override
    public YYUser queryUser(String userId) {
        YYUser user = null;
        Cursor c = null;
        try {
            if (!TextUtils.isEmpty(userId)) {
                c = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS, "jid=?", new String[]{JUMPHelper.getFullId(userId)}, null);
                if (c.moveToFirst()) {
                    user = new YYUser(c);
                }
                // user == null is tested first, so getDate is never called on null. For example, a
                // row saved 30 hours ago fails the one-day check, a reload is requested, and the
                // stale copy is still returned now.
                if (user == null || !isDateInOneDay(user.getDate()) || user == null) {
                    YYIMChatManager.getInstance().loadUser(userId);
                }
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return user;
    }

    /**
     * 判断是否交在24小时之内
     *
     * @param dateTime
     * @return
     */
    private boolean isDateInOneDay(long dateTime) {
        Date start = new Date(dateTime);
        Date end = new Date(System.currentTimeMillis());
        // Elapsed milliseconds from the stored time to now.
        long cha = end.getTime() - start.getTime();
        /**
         * 将毫秒差换算成小时数进行比较
         */
        return cha >= 0 && (cha * 1.0 / (1000 * 60 * 60)) <= 24;
    }

    @Override
    public List<YYSearchEntity> searchUserByKey(String keyString)
            throws Exception {
        List<YYSearchEntity> users = new ArrayList<>();
        UserSearchRequestPacket request = new UserSearchRequestPacket(keyString);
        // Blocks for the reply. A failure is not caught here and reaches the caller.
        UserSearchResultPacket response = (UserSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(request).nextResultOrThrow();
        YYSearchEntity entity;
        List<UserItem> dataList = response.getItems();
        if (dataList != null) {
            for (UserItem data : dataList) {
                entity = new YYSearchEntity(data);

                // A hit counts as a friend only when the roster has an entry for its bare id with
                // a non-empty roster id.
                YYRoster yyRoster = YYIMProviderHandler.getInstance()
                        .getRosterProvider().getRosterById(
                                JUMPHelper.getBareId(data.getJid()));

                if (yyRoster != null
                        && !TextUtils.isEmpty(yyRoster.getRosterId())) {
                    entity.setFriend(true);
                } else {
                    entity.setFriend(false);
                }

                // Results whose id equals the logged-in user's id are dropped, so the current user
                // never appears in their own search.
                if (!entity.getId().equals(
                        YYIMSessionManager.getInstance().getUserId())) {
                    users.add(entity);
                }

            }
        }
        return users;
    }

    @Override
    public void updateUser(YYUser user) throws Exception {
        VCardPacket vCard = new VCardPacket(user.toVcardEntity());
        // Type set makes the packet an update request. The reply is not awaited, and the local
        // user row is not changed here.
        vCard.setType(VCardPacket.Type.set);
        JUMPManager.getInstance().getConnection().sendPacket(vCard);

    }

}
