package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the JUMP client library: receives the packets that its filter accepts.
 */
public interface PacketListener {

    void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException;
}
