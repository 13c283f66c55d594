/*
 * Saves vCard replies into the local user table. Each get-type reply that carries a vCard stores
 * its field list, which limits this save and later ones. The user row is then inserted or updated
 * by jid, and user observers are notified.
 */
package com.galnovex.sns.im.core.manager.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 名片：保存服务器应答的名片（异步加载的名片也经此监听保存）
 */
public class UserHandler extends PacketHandler implements PacketListener {

    /**
     * 服务器允许保存的用户表列；为空时保存全部
     */
    private List<String> allowFields;

    @Override
    public void monitor() {
        // Any earlier registration of this listener is removed before it is added with a reply
        // filter on VCardPacket.
        getConnect().removePacketListener(this);
        getConnect().addPacketListener(this, new JumpReplyFilter<VCardPacket>(VCardPacket.class));
    }

    @Override
    public void cancelMonitor() {
        getConnect().removePacketListener(this);
    }

    @Override
    public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        VCardPacket vCard = (VCardPacket) packet;
        // Other types and empty vCards are ignored, and the field list is left unchanged.
        if (vCard.getType() == VCardPacket.Type.get && vCard.getVcard() != null) {
            // Set before saving, and kept for later insertOrUpdateUser calls until another packet
            // replaces it.
            setAllowField(vCard.getEnableFields());
            insertOrUpdateUser(new YYUser(vCard));
        }
    }

    public void setAllowField(List<String> allowFields) {
        this.allowFields = allowFields;
    }

    /**
     * 按jid插入或更新名片
     */
    public void insertOrUpdateUser(YYUser user) {
        ContentValues values = user.toContentValues();
        // A null or empty list keeps every column; otherwise jid and date always stay. With
        // allowFields ["name"], a row with jid, date, name and photo loses only photo.
        if (allowFields != null && !allowFields.isEmpty()) {
            // The keys come from a second toContentValues call, so removing entries from values
            // does not change the set being iterated.
            for (String column : user.toContentValues().keySet()) {
                if (!"jid".equals(column) && !"date".equals(column) && !allowFields.contains(column)) {
                    values.remove(column);
                }
            }
        }
        String jid = values.getAsString("jid");
        // Only _id is fetched. An existing row for the jid is updated in place; otherwise a new
        // row is inserted.
        Cursor cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, new String[]{"_id"}, "jid=?", new String[]{jid}, null);
        try {
            if (cursor.moveToFirst()) {
                YYIMDBHandler.getInstance().update(UserDBTable.CONTENT_URI, values, "jid=?", new String[]{jid});
            } else {
                YYIMDBHandler.getInstance().insert(UserDBTable.CONTENT_URI, values);
            }
        } finally {
            cursor.close();
        }
        // Observers are notified after either branch, once the cursor is closed.
        YYIMDBNotifier.getInstance().notifyUser();
    }
}
