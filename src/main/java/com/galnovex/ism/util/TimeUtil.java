/*
 * Formats, parses and compares times in the yyyy-MM-dd HH:mm:ss pattern. Each call creates its own
 * SimpleDateFormat with Locale.CHINA, so no formatter is shared between threads.
 */
package com.galnovex.ism.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间：服务器和会话里的时间都是 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtil {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentTime() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/** 显示用的时间 MM-dd HH:mm；不是服务器格式的时间原样返回 */
	public static String formatTime(String time) {
		try {
			// Null or unparseable input throws and is returned unchanged. parse reads from the
			// start of the string, so text after the seconds is ignored.
			Date date = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time);
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** 过期时间已过时为真；读不出的时间抛出异常 */
	public static boolean isExpired(String expireTime) throws ParseException {
		// Compares against the device clock in the default time zone; a time exactly equal to now
		// is not expired.
		return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(expireTime)
				.before(new Date());
	}
}
