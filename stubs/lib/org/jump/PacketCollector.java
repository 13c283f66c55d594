package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the JUMP client library: waits for the answer to one request, matched by packet id.
 */
public class PacketCollector {

    private final JUMPConnection connection;
    private final String id;
    private final BlockingQueue<JumpPacket> results = new ArrayBlockingQueue<JumpPacket>(1);

    PacketCollector(JUMPConnection connection, String id) {
        this.connection = connection;
        this.id = id;
    }

    String getId() {
        return id;
    }

    void offer(JumpPacket packet) {
        results.offer(packet);
    }

    /**
     * The answer, or a JUMPException: NoResponseException after the reply timeout, NotConnectedException
     * when the connection closed meanwhile, or the answer's error text.
     */
    public JumpPacket nextResultOrThrow() throws JUMPException {
        JumpPacket result;
        try {
            result = results.poll(connection.getPacketReplyTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            result = null;
        } finally {
            connection.removeCollector(this);
        }
        if (result == null) {
            if (!connection.isConnected()) {
                throw new JUMPException.NotConnectedException();
            }
            throw new JUMPException.NoResponseException();
        }
        if (result.getError() != null) {
            throw new JUMPException(result.getError());
        }
        return result;
    }
}
