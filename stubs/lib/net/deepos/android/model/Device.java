package net.deepos.android.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the
 * device (its key is the ANDROID_ID), as JSON.
 */
public class Device {

    public String device_key;

    private final JSONObject json;

    public Device(JSONObject json) {
        this.json = json;
        device_key = json.optString("device_key");
    }

    public static Device getInstance(Context context) {
        try {
            return new Device(new JSONObject()
                    .put("device_key", Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID))
                    .put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
                    .put("os", "Android " + Build.VERSION.RELEASE));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
