package net.deepos.android.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the
 * active network's type ("none" when offline), as JSON.
 */
public class Net {

    private final JSONObject json;

    public Net(JSONObject json) {
        this.json = json;
    }

    public static Net getInstance(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        try {
            return new Net(new JSONObject().put("type",
                    info != null && info.isConnected() ? info.getTypeName() : "none"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
