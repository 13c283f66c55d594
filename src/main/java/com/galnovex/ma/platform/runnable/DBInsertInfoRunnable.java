/*
 * When run, it collects device, network, location, app and corp snapshots together with one
 * view-action timing record into an Info and inserts it through the given DBOperator. The
 * constructor only stores its arguments, and all gathering happens in run.
 */
package com.galnovex.ma.platform.runnable;

import android.content.Context;

import com.galnovex.ma.platform.common.UtilConstant;
import com.galnovex.ma.platform.db.DBOperator;
import com.galnovex.ma.platform.model.Corp;
import com.galnovex.ma.platform.model.Info;
import com.galnovex.ma.platform.model.ViewAction;
import com.galnovex.ma.platform.timer.MaTimer;

import net.deepos.android.model.App;
import net.deepos.android.model.Device;
import net.deepos.android.model.Loc;
import net.deepos.android.model.Net;

public class DBInsertInfoRunnable implements Runnable,UtilConstant{
	
	String viewAction;
	Context context;
	DBOperator dbOper;
	MaTimer.Time time;
	String viewName;
	
	public DBInsertInfoRunnable(Context context,DBOperator dbOper,MaTimer.Time time,String viewName,String viewAction) {
		this.context = context;
		this.dbOper = dbOper;
		this.time = time;
		this.viewName = viewName;
		this.viewAction = viewAction;
	}

	@Override
	public void run() {
		Device devide = Device.getInstance(context);
		Net net = Net.getInstance(context);
		Loc loc = Loc.getInstance(context);
		// The app key and corp key are read from the manifest meta-data entries GALNOVEX_APPKEY
		// and GALNOVEX_CORPKEY.
		App app = App.getInstance(context, App.getMetaDataValue(context, "GALNOVEX_APPKEY"), "");
		Corp corp = Corp.getInstance(context, App.getMetaDataValue(context, "GALNOVEX_CORPKEY"), "Example Corp", "NC57", "5.7", "");
		// The screen name is the simple class name of the given context, and the timer's start,
		// stop and duration are turned into strings by concatenation with "".
		ViewAction viewaction = new ViewAction(
				viewAction,
				context.getClass().getSimpleName(), 
				viewName,
				time.getStart()+"", 
				time.getStop()+"", 
				time.getDuration()+"");
		
		Info info = new Info();
		info.setDevice(devide);
		info.setNet(net);
		info.setLoc(loc);
		info.setApp(app);
		info.setCorp(corp);
		info.setActionView(viewaction);
		
		dbOper.insertInfo(info);
	}

}
