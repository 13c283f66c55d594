/*
 * Static, stateless helpers that read the app's own version from the package manager, the OS API
 * level, screen size in pixels, telephony and build fields, and convert between
 * density-independent pixels and physical pixels. The Activity overloads measure through the
 * window manager's default display, while the Context overloads read the resource display metrics
 * and so work without an Activity.
 */
package com.galnovex.ism.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtil {
	/**
	 * The fully qualified class name serves as the log tag for the lookup errors below.
	 */
	private static final String TAG = DeviceInfoUtil.class.getName();

	/**
	 * Get APP version code , in AndroidManifest.xml
	 */
	public static int getAppVersion(Context context) {
		// -1 is what the caller gets when the package lookup throws NameNotFoundException, which
		// keeps a failed lookup apart from a real version code.
		int versionCode = -1;
		try {
			// The app looks up its own package name, and flag 0 asks for the basic PackageInfo
			// with no extra sections.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return versionCode;
	}

	/**
	 * Get APP version name , in AndroidManifest.xml
	 */
	public static String getAppVersionName(Context context) {
		// Null is returned on failure, and because the catch takes any Exception, not only
		// NameNotFoundException, every exception during the lookup ends in null.
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return versionName;
	}

	/**
	 * This is the API level of the OS the app runs on, not the level the app was built against.
	 */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * get screen height pixels.
	 */
	public static int getHeightPixels(Activity activity) {
		// A fresh DisplayMetrics is filled from the default display of the activity's window
		// manager on each call.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}

	/**
	 * get screen width pixels.
	 */
	public static int getWidthPixels(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	/**
	 * This overload needs only a Context, such as a Service or the Application, because it reads
	 * the metrics held by the resources.
	 */
	public static int getHeightPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		return height;
	}

	public static int getWidthPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	public static void showDeviceDetailInfo(Activity activity) {
		// Telephony values and then Build constants are gathered into one list, and each entry is
		// logged at error level under the tag PhoneInfo. Several getters here need the phone-state
		// permission, and nothing is caught, so a SecurityException from them reaches the caller.
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		List<String> infos = new ArrayList<String>();

		infos.add("DeviceID = " + tm.getDeviceId());
		infos.add("DeviceSoftwareVer = " + tm.getDeviceSoftwareVersion());
		infos.add("Line1Number = " + tm.getLine1Number());
		infos.add("NetworkCountryIso = " + tm.getNetworkCountryIso());
		infos.add("NetworkOperator = " + tm.getNetworkOperator());
		infos.add("NetworkOperatorName = " + tm.getNetworkOperatorName());
		infos.add("NetworkType = " + tm.getNetworkType());
		infos.add("PhoneType = " + tm.getPhoneType());
		infos.add("SimCountryIso = " + tm.getSimCountryIso());
		infos.add("SimOperator = " + tm.getSimOperator());
		infos.add("SimOperatorName = " + tm.getSimOperatorName());
		infos.add("SimSerialNumber = " + tm.getSimSerialNumber());
		infos.add("SimState = " + tm.getSimState());
		infos.add("SubscriberId = " + tm.getSubscriberId());
		infos.add("VoiceMailAlphaTag = " + tm.getVoiceMailAlphaTag());
		infos.add("VoiceMailNumber = " + tm.getVoiceMailNumber());
		// The dashed entry separates the telephony values from the Build constants in the log
		// output.
		infos.add("----------------------------------------------------------------");

		infos.add("Build.VERSION.Codename = " + Build.VERSION.CODENAME);
		infos.add("Build.VERSION.Incremental = " + Build.VERSION.INCREMENTAL);
		infos.add("Build.VERSION.Release = " + Build.VERSION.RELEASE);
		infos.add("Build.VERSION.SdkInt = " + Build.VERSION.SDK_INT);
		infos.add("Build.Device = " + Build.DEVICE);
		infos.add("Build.Display = " + Build.DISPLAY);
		infos.add("Build.Fingerprint = " + Build.FINGERPRINT);
		infos.add("Build.Hardware = " + Build.HARDWARE);
		infos.add("Build.Host = " + Build.HOST);
		infos.add("Build.ID = " + Build.ID);
		infos.add("Build.Manufacturer = " + Build.MANUFACTURER);
		infos.add("Build.Model = " + Build.MODEL);
		infos.add("Build.Product = " + Build.PRODUCT);
		infos.add("Build.Type = " + Build.TYPE);
		infos.add("Build.User = " + Build.USER);

		for (String info : infos) {
			Log.e("PhoneInfo", info);
		}
	}
	
	/**
	 * Returns "MANUFACTURER MODEL" in the original case, unless the lowercased model already
	 * starts with the lowercased manufacturer. For example, manufacturer Acme with model Z2 gives
	 * "Acme Z2", but with model Acme X1 it gives "acme x1".
	 */
	public static String getBuildModel() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL.toLowerCase();
        String build_model = Build.MANUFACTURER + " " + Build.MODEL;
        // An indexOf of 0 means a prefix match, and in that case the lowercased model replaces the
        // joined string.
        if(model.indexOf(manufacturer) == 0)
            build_model = model;
        return build_model;
    }

    public static float dip2px(Context context, float dip){
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    	float density = displayMetrics.density;
    	// The 0.5 is added before the int cast truncates, which rounds to the nearest whole pixel.
    	// For example, 11 dip at density 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17, and the
    	// result is returned as a whole-number float.
    	int px = (int) ((dip * density) + 0.5f);
    	return px;
    }

    public static float px2dip(Activity activity, float pix){
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	float density = displayMetrics.density;
    	// This is the inverse of dip2px with the same rounding. For example, 33 px at density 1.5
    	// gives 22 + 0.5 = 22.5, which truncates to 22.
    	int dip = (int) ((pix / density) + 0.5f);
    	return dip;
    }
}
