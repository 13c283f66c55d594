package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the JUMP client library: accepts a packet that either filter accepts.
 */
public class OrJumpFilter implements JumpPacketFilter {

    private final JumpPacketFilter first;
    private final JumpPacketFilter second;

    public OrJumpFilter(JumpPacketFilter first, JumpPacketFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return first.accept(packet) || second.accept(packet);
    }
}
