package net.deepos.android.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the
 * installed app (key, channel, package and version, as JSON) and its manifest meta-data.
 */
public class App {

    private final JSONObject json;

    public App(JSONObject json) {
        this.json = json;
    }

    public static App getInstance(Context context, String appKey, String channel) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new App(new JSONObject().put("app_key", appKey).put("channel", channel)
                    .put("package", context.getPackageName()).put("version_name", info.versionName)
                    .put("version_code", info.versionCode));
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A meta-data value of the manifest's application element, or null. */
    public static String getMetaDataValue(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public JSONObject toJSONObject() {
        return json;
    }

    /**
     * Whether the given version name is newer than the installed one, comparing the dot-separated
     * numbers in turn ("1.10" is newer than "1.9"; a missing part counts as 0).
     */
    public static boolean isNeedUpdate(Context context, String versionName) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        String[] latest = versionName == null ? new String[0] : versionName.trim().split("\\.");
        String[] current = installed == null ? new String[0] : installed.trim().split("\\.");
        for (int i = 0; i < Math.max(latest.length, current.length); i++) {
            int difference = part(latest, i) - part(current, i);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
