/*
 * Loads the full public-account list from the server on the calling thread: it sends a request
 * packet, waits for the matching reply and passes it to PubAccountHandler, which rewrites local
 * storage. The caller's callback then gets success with null or an error.
 */
package com.galnovex.sns.im.core.manager.pubaccount;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.PacketOffer;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;

public class PubAccountOffer extends PacketOffer {

    private static PubAccountOffer instance;

    private static final String TAG = PubAccountOffer.class.getSimpleName();

    private PubAccountHandler handler = PubAccountHandler.getInstance();

    private PubAccountOffer() {
    }

    public static PubAccountOffer getInstance() {
        if(instance==null){
            instance = new PubAccountOffer();
        }
        return instance;
    }

    public void loadPubAccountList(YYIMCallBack yyimCallBack){

        try {
            // nextResultOrThrow blocks until the reply arrives or an exception is thrown; any
            // exception, including a failed cast, lands in the catch below.
            PubaccountItemsResultPacket resultPacket = (PubaccountItemsResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(new PubaccountItemsRequestPacket()).nextResultOrThrow();
            handler.processPubAccountListPacket(resultPacket);
            if (yyimCallBack!=null) {
                yyimCallBack.onSuccess(null);
            }
        } catch (Exception e) {
            if (yyimCallBack!=null) {
                // Failures report code 0 with the exception message and are also logged.
                yyimCallBack.onError(0, e.getMessage());
            }
            YYIMLogger.d(TAG,e);
        }
    }

}
