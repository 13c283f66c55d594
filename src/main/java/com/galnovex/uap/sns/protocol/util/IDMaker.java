/*
 * Random UUID with its four hyphens removed, giving 32 hex characters.
 */
package com.galnovex.uap.sns.protocol.util;

import java.util.UUID;

/**
 * 生成包id
 */
public class IDMaker {

	public static String makeId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
