/*
 * Both factory methods return the same shared ServerConfig, which parses replies by content
 * because it has no result class.
 */
package com.galnovex.ism.util;

/**
 * 列表回复的解析，见 ServerConfig。
 */
public class ParserFactory {

	public static ServerConfig billListParser() {
		return ServerConfig.getInstance();
	}

	public static ServerConfig userListParser() {
		return ServerConfig.getInstance();
	}
}
