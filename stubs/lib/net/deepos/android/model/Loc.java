package net.deepos.android.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the deepos Android library (net.deepos.android is served by no registry): the last
 * known location of any provider (empty when none is known or allowed), as JSON.
 */
public class Loc {

    private final JSONObject json;

    public Loc(JSONObject json) {
        this.json = json;
    }

    public static Loc getInstance(Context context) {
        JSONObject json = new JSONObject();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    json.put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
                    break;
                }
            }
        } catch (SecurityException e) {
            // no location permission: the location stays empty
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return new Loc(json);
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
