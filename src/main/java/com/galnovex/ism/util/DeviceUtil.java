/*
 * Supplies device identity for requests and login logs: the ANDROID_ID, a fixed Android device
 * type, the session's user id, and a TerminalInfoVO. The TerminalInfoVO is filled from the package
 * name, Build fields, and the inherited DeviceInfoUtil helpers for version, model and screen size.
 */
package com.galnovex.ism.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galnovex.ism.utils.DeviceInfoUtil;
import com.galnovex.ism.vo.TerminalInfoVO;

/**
 * 设备信息：设备标识、设备类型和登录日志的终端信息；版本号、屏幕和尺寸换算见 DeviceInfoUtil。
 */
public class DeviceUtil extends DeviceInfoUtil {

	/** Android 设备 */
	public static final int DEVICE_TYPE_ANDROID = 1;

	/** 设备标识（ANDROID_ID） */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** 登录用户的标识（UserSession 的 user id） */
	public static String getUserId(Context context) {
		// The context is not used; the id comes from UserSession and is null until a login has
		// stored it.
		return UserSession.getUserId();
	}

	public static int getDeviceType(Context context) {
		// Always 1, whatever the context.
		return DEVICE_TYPE_ANDROID;
	}

	/**
	 * Device type and OS type are both set through DEVICE_TYPE_ANDROID (1). The model is read from
	 * Build.MODEL directly, while the device name comes from the inherited getBuildModel.
	 */
	public static TerminalInfoVO getTerminalInfo(Context context) {
		TerminalInfoVO info = new TerminalInfoVO();
		info.setAppid(context.getPackageName());
		info.setAppVersionCode(getAppVersion(context));
		info.setAppVersionName(getAppVersionName(context));
		info.setDeviceid(getDeviceId(context));
		info.setDeviceModel(Build.MODEL);
		info.setDeviceName(getBuildModel());
		info.setManufacturer(Build.MANUFACTURER);
		info.setDmHeightPixels(getHeightPixels(context));
		info.setDmWidthPixels(getWidthPixels(context));
		info.setOsType(DEVICE_TYPE_ANDROID);
		info.setOsVersionCode(Build.VERSION.SDK_INT);
		info.setOsVersionName(Build.VERSION.RELEASE);
		return info;
	}
}
