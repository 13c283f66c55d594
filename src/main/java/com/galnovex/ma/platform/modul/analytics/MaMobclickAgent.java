/*
 * Measures how long each activity or named page stays open and uploads stored records to an
 * analytics server. onResume pairs with onPause by Context, and onPageStart pairs with onPageEnd
 * by view name. Each start puts a new running MaTimer into a shared static map. Each end takes
 * that timer out, stops it and hands the elapsed time to a DBInsertInfoRunnable on a new thread.
 * Each start also calls youPlus, which posts the stored Info rows as one JSON batch and, on
 * success, passes the captured queriedUpTo value to deleteInfoList.
 */
package com.galnovex.ma.platform.modul.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.Info;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.ma.platform.runnable.DBInsertInfoRunnable;
import com.galnovex.ma.platform.server.UtilHttp;
import com.galnovex.ma.platform.timer.MaTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.deepos.android.http.HttpResponseListener;
import net.deepos.android.http.RequestParams;
import net.deepos.android.http.StringHttpResponseListener;
import net.deepos.android.model.App;
import net.deepos.android.model.Device;
import net.deepos.android.model.Loc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaMobclickAgent {

	/**
	 * This flag is shared by all contexts and pages. The first end event in the process is tagged
	 * "startup", and every later end event is tagged "view", because nothing here sets the flag
	 * back to true.
	 */
	static boolean isStartUp = true;
	/** 计时器集合 **/
	static Map<Context, MaTimer> timerMap = new HashMap<Context, MaTimer>();
	/**
	 * Timers are keyed by view name, so a second onPageStart with the same name before its
	 * onPageEnd replaces the first timer.
	 */
	static Map<String, MaTimer> timerMapView = new HashMap<String, MaTimer>();

	private static void addTimer(Context key, MaTimer value) {
		timerMap.put(key, value);
	}

	private static void addTimer(String key, MaTimer value) {
		timerMapView.put(key, value);
	}

	private static void removeTimer(Context key) {
		timerMap.remove(key);
	}

	private static void removeTimer(String key) {
		timerMapView.remove(key);
	}

	private static MaTimer getTimer(Context key) {
		return timerMap.get(key);
	}

	private static MaTimer getTimer(String key) {
		return timerMapView.get(key);
	}

	public static void onResume(Context context) {
		MaTimer timer = new MaTimer();
		timer.start();
		addTimer(context, timer);
		youPlus(context);
		Loc.getInstance(context);
	}

	public static void onPause(Context context) {
		// The view name defaults to the simple class name, for example "MainActivity" for an
		// activity of that class.
		onPause(context, context.getClass().getSimpleName());
	}

	public static void onPause(Context context, String viewName) {
		// onResume must have run for this same Context first; otherwise getTimer returns null and
		// stop() throws a NullPointerException.
		MaTimer timer = getTimer(context);
		timer.stop();
		removeTimer(context);
		MaTimer.Time time = timer.getTime();
		// The type is read before the flag is cleared, so it is the first end event that gets
		// "startup".
		String type = isStartUp ? "startup" : "view";
		if (isStartUp)
			isStartUp = false;
		// The database insert runs on its own thread, so the calling thread does not wait for it.
		Thread t = new Thread(new DBInsertInfoRunnable(context, DBOperator
				.getInstance(context), time, viewName, type));
		t.start();
	}

	public static void onPageStart(Context context, String viewName) {
		MaTimer timer = new MaTimer();
		timer.start();
		addTimer(viewName, timer);
		youPlus(context);
		Loc.getInstance(context);
	}

	public static void onPageEnd(Context context, String viewName) {
		// Same precondition as onPause, but the key is the view name: onPageStart must have run
		// with the same name first.
		MaTimer timer = getTimer(viewName);
		timer.stop();
		removeTimer(viewName);
		MaTimer.Time time = timer.getTime();
		String type = isStartUp ? "startup" : "view";
		if (isStartUp)
			isStartUp = false;

		Thread t = new Thread(new DBInsertInfoRunnable(context, DBOperator
				.getInstance(context), time, viewName, type));
		t.start();
	}


	/** 统计服务器的地址：设置文件 ma_config 的 analytics_host */
	public static final String KEY_ANALYTICS_HOST = "analytics_host";

	 static void youPlus(final Context mContext){	 
		 // The host comes from the preferences file named by MaUpdateAgent.PREFS_NAME under
		 // analytics_host, falls back to the built-in default, and has the submit path appended.
		 String url=mContext.getSharedPreferences(MaUpdateAgent.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_ANALYTICS_HOST, "http://mcloud.analytics.example") + "/feedback/submitInfo";
		 String json = infoJSON(mContext);
		 // The value is read right after infoJSON and kept in a final local, so the asynchronous
		 // success callback uses the value from the moment this batch was built.
		 final long sentUpTo = DBOperator.getInstance(mContext).queriedUpTo;
		 
		// A null JSON string means there were no stored rows, so no request is sent.
		if (json != null) {
			Log.i("map", url);
			Log.i("map", json);
			RequestParams params = new RequestParams();
			params.setDesGZip(true, true, true);
			params.setDesKey("CHANGEME");
			params.setEntityString(json);
			HttpResponseListener responseListener = new StringHttpResponseListener() {

				@Override
				public void onStart() {
					
				}

				@Override
				public void onSuccess(int statusCode, String content) {

					Log.i("map", "suc:" + statusCode + "\n" + content);
					DBOperator dbOper = DBOperator.getInstance(mContext);
					// Rows are removed only on success. onFailure only logs, so it deletes
					// nothing.
					dbOper.deleteInfoList(sentUpTo);
				}

				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					Log.i("map", "error:" + statusCode + "\n" + content);
				}

				@Override
				public void onFinish() {
					
				}

			};
			UtilHttp.post(mContext, url, params, responseListener);
		}	 
     }
	 
	 /**
	  * Builds {"action":"save","info":[...],"param":{corp_key,app_key,device_key}}, where each
	  * info entry holds device, net, loc, app, corp and viewaction objects. It returns null when
	  * the query gives null or an empty list.
	  */
	 static String infoJSON(Context mContext){
		DBOperator dbOper = DBOperator.getInstance(mContext);
    	List<Info> lists=dbOper.queryInfoList();
    	String jsonString=null;
    	if(lists!=null&&lists.size()!=0){
    		JSONObject jsonObj=new JSONObject();
    		try {
				jsonObj.putOpt("action", "save");
				JSONArray jsonArr =new JSONArray();
				int i=0;
			for(Info item:lists){
				// setObjs is called on each row before that row's nested objects are read, and
				// this order is kept.
				item.setObjs();
				JSONObject info=new JSONObject();
				 
				 JSONObject device=item.device.toJSONObject();
				 JSONObject net=item.net_2.toJSONObject();
				 JSONObject loc=item.loc.toJSONObject();
				 JSONObject app=item.app.toJSONObject();
				 JSONObject corp=item.corp.toJSONObject();
				 JSONObject viewaction=item.viewAction.toJSONObject();
				 info.putOpt("device", device);
				 info.putOpt("net", net);
				 info.putOpt("loc", loc);
				 info.putOpt("app", app);
				 info.putOpt("corp", corp);
				 info.putOpt("viewaction", viewaction);
				 // The index counts up from 0, so each entry sits at the same position as its row
				 // in the list.
				 jsonArr.put(i++, info);
			}
			jsonObj.putOpt("info", jsonArr);
			
			JSONObject parms=new JSONObject();			
			
			parms.putOpt("corp_key", App.getMetaDataValue(mContext, "GALNOVEX_CORPKEY"));
			parms.putOpt("app_key", App.getMetaDataValue(mContext, "GALNOVEX_APPKEY"));
			parms.putOpt("device_key", Device.getInstance(mContext).device_key);
			jsonObj.putOpt("param", parms);
			} catch (JSONException e) {

				// After a JSONException, the partly built object is still serialized, so the
				// string may lack info or param.
				e.printStackTrace();
			}
			jsonString = jsonObj.toString();
		}	
		 return jsonString;
	 }
	 
    /**
     * Reads the "usertype" value with a default of "1", and when it is "1" it writes "0" back. As
     * a result, the first read returns "1" and every read after that returns "0".
     */
    private static String readUserType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("usertype", Context.MODE_WORLD_WRITEABLE);
		String userType = sp.getString("usertype", "1");
		if("1".equals(userType)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("usertype", "0");
			editor.commit();
		}
		return userType;

	}
}
