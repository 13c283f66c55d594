/*
 * Wraps one JSON object holding a corp's key, name, product, version and remark; getInstance
 * builds it from strings, and toJSONObject returns that same object.
 */
package com.galnovex.ma.platform.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <ul>
 * <li>统计记录的企业与产品</li>
 * </ul>
 * 
 */
public class Corp {

	private final JSONObject json;

	public Corp(JSONObject json) {
		this.json = json;
	}

	public static Corp getInstance(Context context, String corpKey, String corpName,
			String product, String productVersion, String remark) {
		try {
			// org.json drops a key whose value is null, so a null argument leaves that key out of
			// the object.
			return new Corp(new JSONObject().put("corp_key", corpKey).put("corp_name", corpName)
					.put("product", product).put("product_version", productVersion).put("remark", remark));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject toJSONObject() {
		return json;
	}
}
