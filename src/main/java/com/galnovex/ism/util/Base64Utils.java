/*
 * Decodes Base64 text into bytes with Android's DEFAULT flags.
 */
package com.galnovex.ism.util;

import android.util.Base64;

/**
 * Base64 解码（服务器传来的图片）
 */
public class Base64Utils {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
