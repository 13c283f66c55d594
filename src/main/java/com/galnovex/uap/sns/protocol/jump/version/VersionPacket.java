/*
 * Contract for packets that carry a packet version and a session version, each with a getter and a
 * setter.
 */
package com.galnovex.uap.sns.protocol.jump.version;

/**
 * 带消息包版本号与会话版本号的协议包
 */
public interface VersionPacket {

	long getPacketVersion();

	void setPacketVersion(long packetVersion);

	long getSessionVersion();

	void setSessionVersion(long sessionVersion);
}
