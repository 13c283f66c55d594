/*
 * Decodes wire JSON back into packets: decode reads a page's counters and runs decodePacket on
 * each element of packets, and decodePacket loads the class named by the packet key under
 * PACKET_PACKAGE and maps the object's fields onto it. Decoder has no fields, so one shared
 * instance serves every caller.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议包解码：长连接上的每一行与REST消息列表中的每一项都是一个带包名 "packet" 的JSON对象
 * （格式见 org.jump.JUMPConnection）。
 */
public class ParserFactory {

	private static final Decoder DEFAULT_DECODER = new Decoder();

	public static Decoder getDefaultDecoder() {
		return DEFAULT_DECODER;
	}

	public static class Decoder {

		/**
		 * REST消息列表：{"count","start","size","version","packets":[包,...]}
		 */
		public PacketList decode(String json) {
			JSONObject root = JSON.parseObject(json);
			PacketList list = new PacketList();
			// getIntValue and getLongValue give 0 for a missing key, so an absent counter reads as
			// 0.
			list.setCount(root.getIntValue("count"));
			list.setStart(root.getIntValue("start"));
			list.setSize(root.getIntValue("size"));
			list.setVersion(root.getLongValue("version"));
			JSONArray items = root.getJSONArray("packets");
			// Without a packets array the list's packets stay null; elements that decode to null
			// are skipped, so three elements with one unknown name give two packets.
			if (items != null) {
				List<JumpPacket> packets = new ArrayList<JumpPacket>();
				for (int i = 0; i < items.size(); i++) {
					JumpPacket packet = decodePacket(items.getJSONObject(i));
					if (packet != null) {
						packets.add(packet);
					}
				}
				list.setPackets(packets);
			}
			return list;
		}

		/**
		 * 按包名还原协议包；包名未知时返回null
		 */
		public JumpPacket decodePacket(JSONObject json) {
			String name = json.getString("packet");
			try {
				Class<?> packetClass = Class.forName(JumpPacket.PACKET_PACKAGE + name);
				// Rejects names that resolve to a class that is not a packet, such as
				// attachment.entity.AttachmentItem.
				if (!JumpPacket.class.isAssignableFrom(packetClass)) {
					return null;
				}
				// Only a missing class becomes null; an error while mapping fields reaches the
				// caller and stops the whole decode.
				return (JumpPacket) json.toJavaObject(packetClass);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}
}
