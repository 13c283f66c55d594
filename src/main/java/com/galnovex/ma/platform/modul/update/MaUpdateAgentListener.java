/*
 * Base class with empty callbacks; subclass it, override only the events needed, and register the
 * instance with MaUpdateAgent.setListener.
 */
package com.galnovex.ma.platform.modul.update;

/**
 * 
 * <ul>
 * <li>注册监听</li>
 * </ul>
 * 
 */
public class MaUpdateAgentListener {
	private static final String TAG = "MaUpdateAgentListener";

	public void onSuccess(String versionName, String showInfo, String url) {
	}
	
	public void onFailure(int statusCode, String content, Throwable error) {
	}

}
