/*
 * Keeps the locally stored public accounts in line with packets from the server. monitor registers
 * two listeners on the connection: one for public-account item results and one for presence
 * packets. A full list load through processPubAccountListPacket rewrites the stored set and then
 * sets a flag on the item listener; only after that does the listener treat later item results as
 * additions. Unsubscribed presence from a sender containing "pubaccount" deletes that account and
 * its chat. cancelMonitor clears the flag, so after monitoring resumes, item results are ignored
 * until another full list is processed.
 */
package com.galnovex.sns.im.core.manager.pubaccount;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

public class PubAccountHandler extends PacketHandler{

    /**
     * Lazily created by getInstance without synchronization.
     */
    private static PubAccountHandler instance;

    private final PubAccountListener pubAccountListerner = new PubAccountListener();

    private final PubAccountRemoveListener pubAccountRemoveListener = new PubAccountRemoveListener();

    private PubAccountHandler() {
    }

    @Override
    public void monitor() {
        // Both listeners are registered when monitoring starts, and cancelMonitor removes both.
        getConnect().addPacketListener(pubAccountListerner, new JumpReplyFilter<PubaccountItemsResultPacket>(PubaccountItemsResultPacket.class));
        getConnect().addPacketListener(pubAccountRemoveListener,new JumpReplyFilter<PresencePacket>(PresencePacket.class));
    }


    @Override
    public void cancelMonitor() {
        // Resetting the flag makes the item listener ignore results until a new full list has been
        // processed.
        pubAccountListerner.setIsLoadListOver(false);
        getConnect().removePacketListener(pubAccountListerner);
        getConnect().removePacketListener(pubAccountRemoveListener);
    }

    public static PubAccountHandler getInstance() {
        if(instance==null){
            instance = new PubAccountHandler();
        }
        return instance;
    }

    /**
     * Stores only items whose jid JUMPHelper accepts as a public account; it never deletes, and it
     * skips the database when no item qualifies.
     */
    private void processPubAccountAddPacket(PubaccountItemsResultPacket pack){
        List<YYPubAccount> addList = new ArrayList<YYPubAccount>();
        if(pack.getItems()!=null){
            for(PubaccountItem item : pack.getItems()){
                if(JUMPHelper.isPubAccountJid(item.getJid())){
                    addList.add(new YYPubAccount(item));
                }
            }
        }
        if(addList.size()>0) {
            YYIMChatDBUtil.bulkUpdatePubAccounts(addList);
        }
    }

    /**
     * Called by PubAccountOffer with the full server list: stored accounts missing from it are
     * deleted along with their chats, and every listed account is upserted.
     */
    void processPubAccountListPacket(PubaccountItemsResultPacket pack){
        List<YYPubAccount> addList = new ArrayList<YYPubAccount>();
        List<String> delList = new ArrayList<String>();
        if(pack.getItems()!=null){
            for(PubaccountItem item : pack.getItems()){
                addList.add(new YYPubAccount(item));
            }
        }

        // delList starts as every stored account id and ends as the ids the server no longer
        // lists; for example stored A, B, C and server list A, C leaves only B to delete.
        List<YYPubAccount> list = YYIMChatDBUtil.queryPubAccounts();
        for(YYPubAccount account : list){
            delList.add(account.getAccountId());
        }

        for(YYPubAccount account : addList){
            // Comparison uses the bare form of the new ids; List.remove drops only the first
            // matching entry.
            delList.remove(JUMPHelper.getBareId(account.getAccountId()));
        }

        if(addList.size()>0) {
            YYIMChatDBUtil.bulkUpdatePubAccounts(addList);
        }

        if(delList.size()>0){
            for(String id : delList){
                YYIMChatDBUtil.deletePubAccount(id);
                YYIMChatDBUtil.deleteChat(id);
            }
        }

        // From here on the item listener applies incremental additions.
        pubAccountListerner.setIsLoadListOver(true);
    }

    private void processPubAccountRemovePacket(PresencePacket pack){
        // The bare form of the sender address is used as the account id for both deletes.
        String pubAccountId = JUMPHelper.getBareId(pack.getFrom());
        YYIMChatDBUtil.deleteChat(pubAccountId);
        YYIMChatDBUtil.deletePubAccount(pubAccountId);
    }

    private class PubAccountListener implements PacketListener {

        private boolean isLoadListOver = false;

        public void setIsLoadListOver(boolean isLoadListOver) {
            this.isLoadListOver = isLoadListOver;
        }

        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            // Item results arriving before the full list is loaded are dropped rather than merged.
            if(isLoadListOver) {
                PubaccountItemsResultPacket pack = (PubaccountItemsResultPacket)packet;
                processPubAccountAddPacket(pack);
            }
        }
    }

    private class PubAccountRemoveListener implements PacketListener {
        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            PresencePacket pack = (PresencePacket)packet;
            // Both checks must hold: the sender must contain "pubaccount" and the presence type
            // must be unsubscribed.
            if(pack.getFrom().contains("pubaccount") && pack.getType().equals(PresencePacket.Type.unsubscribed)){
                processPubAccountRemovePacket(pack);
            }
        }
    }
}
