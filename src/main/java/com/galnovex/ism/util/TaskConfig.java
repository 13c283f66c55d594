/*
 * Both methods return the one shared ServerConfig, which parses replies by content without a
 * result class.
 */
package com.galnovex.ism.util;

/**
 * 请求的结果描述，见 ServerConfig。
 */
public class TaskConfig {

	public static ServerConfig defaultSetting() {
		return ServerConfig.getInstance();
	}

	public static ServerConfig followingPersonsSetting() {
		return ServerConfig.getInstance();
	}
}
