/*
 * Hosts the bundled web app in a Cordova activity. onCreate loads the configured launch URL and
 * registers the activity with the application object. onNewIntent reads a JSON notification
 * payload from an intent extra, and notifyViewLoad turns its extend.type and extend.pk into a hash
 * route under the bundled index.html, then loads that route into the existing web view.
 * checkVersion schedules an update check one second later. checkVersionNew gives the update agent
 * a listener that either offers the download URL in a dialog or logs the failure.
 */
package com.galnovex.ism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.application.ISMApplication;
import com.galnovex.ma.platform.modul.update.MaUpdateAgent;
import com.galnovex.ma.platform.modul.update.MaUpdateAgentListener;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    /**
     * Extra key under which notification intents carry the JSON message that onNewIntent reads.
     */
    public static final String INTENT_EXTRA_IM_MESSAGE="yymessage";
    private static final String TAG = MainActivity.class.getName();
    private ISMApplication application;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        application=(ISMApplication) getApplication();
        // Registers with the application object; WebViewActivity registers itself the same way.
        application.addActivity(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    
    
    /**
     * 校验版本
     */
    private void checkVersion() {
    	// The Handler binds to the calling thread's looper, so the check runs on that thread after
    	// 1000 ms. Any exception thrown while starting the check is only logged.
    	new Handler().postDelayed(new Runnable() {	        

			@Override
			public void run() {
				try{
					checkVersionNew();
				}catch(Exception e){
					Log.e(TAG,"版本自动更新校验发生异常："+e.getMessage());
				}
				
			}
        }, 1000);

    }

    
    private void checkVersionNew(){
        //1.集成sdk,设置appkey
        String appkey = getApplication().getPackageName();
        // The package name serves as the app key for the update agent.
        MaUpdateAgent.setAppKey(appkey);
        //2.检测版本监听
        MaUpdateAgentListener listener = new MaUpdateAgentListener() {
            @Override
            public void onSuccess(String versionName, String message, String url) {
                // Copied into a final local so the inner click listener can read it.
                final String download_url = url;
                // The positive button opens the download URL with an ACTION_VIEW intent, so
                // whichever app handles the URL does the download. The negative button only
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(MainActivity.this.getString(R.string.app_update))
                .setMessage(message)
                .setPositiveButton(MainActivity.this.getString(R.string.but_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(download_url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }).setNegativeButton(MainActivity.this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog ad = builder.create();
                ad.show();
                super.onSuccess(versionName,message, url);
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            	// error may be null, so its message is appended only when present.
            	if(error!=null){
            		Log.e(TAG,"版本更新校验失败:"+content+",error:"+error.getMessage());
            	}else{
            		Log.e(TAG,"版本更新校验失败:"+content);
            	}
                super.onFailure(statusCode, content, error);
            }
        };
        // The key and the listener are both set before updateVersion starts the check.
        MaUpdateAgent.setListener(listener);
        //3.开始检测
        MaUpdateAgent.updateVersion(MainActivity.this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
	public void onReceivedError(int errorCode, String description,
			String failingUrl) {
		// Load errors are only logged here; the base Cordova handler is not called.
		Log.e(TAG,"-----------onReceivedError():errorCode="+errorCode+"，description="+description+"，failingUrl="+failingUrl);
	}

	/**
	 * 处理即时聊天通知跳转
	 */
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final String yymessage =intent.getStringExtra(INTENT_EXTRA_IM_MESSAGE);
		// Only a non-blank extra leads to navigation. Posting defers the load until onNewIntent
		// has returned, and exceptions such as malformed JSON are only logged.
		if(yymessage!=null && yymessage.trim().length()>0){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try{
						notifyViewLoad(yymessage);
					}catch(Exception e){
						Log.e(TAG,"点击通知跳转发生异常："+e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * 通知页面，刷新
	 * @param yymessage
	 */
	private void notifyViewLoad(String yymessage){
		JSONObject msgJsonObject=JSON.parseObject(yymessage);
		// A null parse result, or a missing extend object, leaves msg_url null, so nothing is
		// loaded.
		if(msgJsonObject!=null){
			JSONObject extendJSONObj=msgJsonObject.getJSONObject("extend");
			String msg_url=null;
			if(extendJSONObj!=null){
				String pk=extendJSONObj.getString("pk");
				String type=extendJSONObj.getString("type");
				// Every target is a hash route appended to the bundled start page.
				String base_url="file:///android_asset/www/index.html";
				String type_url=null;
				
				//任务类型：1专业服务，2运营服务，3话题，4工作日志，5计划周报，6解决方案申请，n不跳转，其他跳转至系统通知列表
				if(type!=null&&type.trim().length()>0){
					if("1".equals(type.trim())){
						type_url="#ProServiceDetail?id=";
					}else if("2".equals(type.trim())){
						type_url="#YonyServiceDetail?id=";
					}else if("3".equals(type.trim())){
						type_url="#TopicDetail?pkofask=";
					}else if("4".equals(type.trim())){
						type_url="#LogWorkLogDetail?id=";
					}else if("5".equals(type.trim())){
						type_url="#LogWeeklyDetail?id=";
					}else if("6".equals(type.trim())){
						type_url="#ProServiceApplyDetail?id=";
					}else if("n".equals(type.trim())){
					}else{
						type_url="#MessageOneList?id=";
					}
					
					// A blank pk, a blank type or type n leaves msg_url null.
					if(pk!=null&&pk.trim().length()>0&&type_url!=null){
						msg_url=base_url+type_url+pk;
					}
				}
			}
			if(msg_url!=null&&msg_url.trim().length()>0){
				// appView is the web view that CordovaActivity manages; loading into it replaces
				// the current page instead of opening a new activity.
				appView.loadUrl(msg_url.trim());
			}
		}
	}
}
