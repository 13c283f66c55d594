package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the JUMP client library: accepts the packets of one packet class (given as the class or
 * as a sample packet).
 */
public class JumpReplyFilter<T extends JumpPacket> implements JumpPacketFilter {

    private final Class<?> packetClass;

    public JumpReplyFilter(Class<T> packetClass) {
        this.packetClass = packetClass;
    }

    public JumpReplyFilter(T samplePacket) {
        this.packetClass = samplePacket.getClass();
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return packetClass.isInstance(packet);
    }
}
