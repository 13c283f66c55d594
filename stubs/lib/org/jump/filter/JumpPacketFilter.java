package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Stand-in for the JUMP client library: decides which packets a listener receives.
 */
public interface JumpPacketFilter {

    boolean accept(JumpPacket packet);
}
