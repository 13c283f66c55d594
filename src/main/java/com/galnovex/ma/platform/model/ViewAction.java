/*
 * Wraps the JSON object for one screen visit, built either from six strings or from a stored
 * object, and returns that same object from toJSONObject.
 */
package com.galnovex.ma.platform.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <ul>
 * <li>统计记录的界面访问：类型（startup、view）、界面、名称、开始和结束的时刻、时长</li>
 * </ul>
 * 
 */
public class ViewAction {

	private final JSONObject json;

	public ViewAction(JSONObject json) {
		this.json = json;
	}

	public ViewAction(String action, String activity, String view, String start, String stop,
			String duration) {
		try {
			// Null arguments drop their keys, and every time stays a string, so duration is not
			// computed here.
			json = new JSONObject().put("action", action).put("activity", activity).put("view", view)
					.put("start", start).put("stop", stop).put("duration", duration);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject toJSONObject() {
		return json;
	}
}
