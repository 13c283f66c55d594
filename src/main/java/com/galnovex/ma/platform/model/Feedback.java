/*
 * Holds one feedback entry as four public strings and converts it to and from JSON for the list
 * kept in preferences.
 */
package com.galnovex.ma.platform.model;

import org.json.JSONObject;

/**
 * 
 * <ul>
 * <li>一条反馈：编号、内容、联系方式和时间</li>
 * </ul>
 * 
 */
public class Feedback {

	public String fbid;

	public String content;

	public String contact;

	public String time;

	public Feedback(String fbid, String content, String contact, String time) {
		this.fbid = fbid;
		this.content = content;
		this.contact = contact;
		this.time = time;
	}

	public Feedback(JSONObject json) {
		// optString turns any missing key into an empty string, so fields read from JSON are never
		// null.
		this(json.optString("fbid"), json.optString("content"), json.optString("contact"), json.optString("time"));
	}

	public String getFbid() {
		return fbid;
	}

	public JSONObject toJSONObject() throws org.json.JSONException {
		// A null field is left out of the object, and reading it back gives an empty string.
		return new JSONObject().put("fbid", fbid).put("content", content).put("contact", contact).put("time", time);
	}
}
