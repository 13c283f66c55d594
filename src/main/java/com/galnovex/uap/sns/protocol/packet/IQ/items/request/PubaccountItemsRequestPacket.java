/*
 * Request packet with no fields of its own; the id and receipts flag come from BasicJumpPacket.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * 请求已关注的公共号列表
 */
public class PubaccountItemsRequestPacket extends BasicJumpPacket {

	private static final long serialVersionUID = 1L;
}
