/*
 * Keeps each part of an analytics record both as an object and as its JSON text. The setters fill
 * both, the database stores and loads only the text, and setObjs rebuilds the objects from that
 * text after a load. id is filled by the database on insert and on read.
 */
package com.galnovex.ma.platform.model;

import net.deepos.android.model.App;
import net.deepos.android.model.Device;
import net.deepos.android.model.Loc;
import net.deepos.android.model.Net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <ul>
 * <li>一条统计记录：设备、网络、位置、应用、企业和界面访问</li>
 * <li>存进数据库的是各部分的 JSON 文本（*Json），读出后 setObjs 再把它们变回对象</li>
 * </ul>
 * 
 */
public class Info {

	public long id;

	public Device device;
	public Net net_2;
	public Loc loc;
	public App app;
	public Corp corp;
	public ViewAction viewAction;

	public String deviceJson;
	public String netJson;
	public String locJson;
	public String appJson;
	public String corpJson;
	public String viewActionJson;

	public void setDevice(Device device) {
		this.device = device;
		// The text is made at once so the record can be inserted without further conversion; a
		// null argument throws here.
		deviceJson = device.toJSONObject().toString();
	}

	public void setNet(Net net) {
		this.net_2 = net;
		netJson = net.toJSONObject().toString();
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
		locJson = loc.toJSONObject().toString();
	}

	public void setApp(App app) {
		this.app = app;
		appJson = app.toJSONObject().toString();
	}

	public void setCorp(Corp corp) {
		this.corp = corp;
		corpJson = corp.toJSONObject().toString();
	}

	public void setActionView(ViewAction viewAction) {
		this.viewAction = viewAction;
		viewActionJson = viewAction.toJSONObject().toString();
	}

	/**
	 * 由各部分的 JSON 文本生成对象
	 */
	public void setObjs() {
		// Each text field must hold valid JSON; one bad part aborts with IllegalStateException,
		// leaving the parts before it rebuilt and the rest unchanged.
		try {
			device = new Device(new JSONObject(deviceJson));
			net_2 = new Net(new JSONObject(netJson));
			loc = new Loc(new JSONObject(locJson));
			app = new App(new JSONObject(appJson));
			corp = new Corp(new JSONObject(corpJson));
			viewAction = new ViewAction(new JSONObject(viewActionJson));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
