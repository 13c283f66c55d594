/*
 * Typed reads and writes on one private SharedPreferences file, reached through the context that
 * YYIMChat saved. Each setter commits at once, and getInt also accepts a number stored as text.
 */
package com.galnovex.sns.im.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovex.sns.im.core.YYIMChat;

/**
 * IM配置与会话信息，存于应用的SharedPreferences（YYIMChat.init 之后可用）
 */
public class YYIMPreferenceConfig {

    private static final String PREFERENCE_NAME = "yyim_preference";
    private static YYIMPreferenceConfig instance = new YYIMPreferenceConfig();

    private YYIMPreferenceConfig() {
    }

    public static YYIMPreferenceConfig getInstance() {
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so it uses whatever context YYIMChat holds at
     * that moment.
     */
    private SharedPreferences getPreferences() {
        return YYIMChat.getInstance().getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit writes to storage synchronously on the calling thread before it returns.
        getPreferences().edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * A number stored as a string (the Cordova plugin stores the ports so) is read as that number.
     */
    public int getInt(String key, int defValue) {
        // getAll is read to see the stored type, since getInt throws on a String value.
        Object value = getPreferences().getAll().get(key);
        if (value instanceof String) {
            // Trimmed first, so " 8443" gives 8443.
            return Integer.parseInt(((String) value).trim());
        }
        // Reached for an int value or an absent key; an absent key returns defValue.
        return getPreferences().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
