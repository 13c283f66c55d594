/*
 * Reports whether the device's active network, taken from ConnectivityManager, exists and is
 * connected.
 */
package com.galnovex.ism.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

	/** 有连上的网络时为真 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the NetworkInfo is null, which counts as unavailable.
		return info != null && info.isConnected();
	}
}
