/*
 * Sets up the image loader and ServiceManager when the app starts, and keeps the running instance
 * in a static field. Screens register in one list that skips duplicates. finishAll finishes each
 * registered screen and then ends the process. addActivity and exit forward to that same list and
 * shutdown path.
 */
package com.galnovex.ism.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galnovex.ism.service.ServiceManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 全局上下文
 */
public class ISMApplication extends com.galnovex.ism.application.ISMApplication {
	
	private static final String TAG = ISMApplication.class.getName();
	
	private static ISMApplication instance;

	private List activities = new LinkedList();
	
	/**
	 * Returns the object stored by onCreate. If called before that, it constructs a plain
	 * ISMApplication and keeps it.
	 */
	public static ISMApplication getInstance() {
		if (instance == null)
			instance = new ISMApplication();
		return instance;
	}
	
	/**
	 * 初始化UIL
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false); // 关闭旧连接检查
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000); // 设置连接超时时间
		HttpConnectionParams.setSoTimeout(httpParams, 10000); // 设置数据流发送时的socket延时
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192); //设置socket缓存大小
		HttpClientParams.setRedirecting(httpParams, false); // 设置是否需要重定向Get和Post请求
		HttpProtocolParams.setUserAgent(httpParams, "some_randome_user_agent"); //设置UserAgent: 
		
		// 设置SchemeRegistry：
	    SchemeRegistry schemeRegistry = new SchemeRegistry();

	    schemeRegistry.register(new Scheme("http", 
	                 PlainSocketFactory.getSocketFactory(), 80));

	    schemeRegistry.register(new Scheme("https", 
	                 SSLSocketFactory.getSocketFactory(), 443));
		 
		// Uses an unlimited disk cache in the app cache directory and a weak-reference memory
		// cache. The shared ImageLoader needs this init before it can display images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.diskCache(new UnlimitedDiskCache(cacheDir)) // 设置sdcard上的缓存目录
				.memoryCache(new WeakMemoryCache())
				.build();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
	
	/**
	 * 注册活动
	 * @param activity
	 */
	@SuppressWarnings("unchecked")
	public void registerActivity(Activity activity) {
		// Both branches add. Only a non-empty list is checked for the activity, since an empty one
		// cannot hold it, so each activity appears at most once.
		if (activities != null && activities.size() > 0) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		} else {
			activities.add(activity);
		}
	}
	
	/** The Cordova generation's name of registerActivity: one list for both */
	@Override
	public void addActivity(Activity activity) {
		registerActivity(activity);
	}

	/** The Cordova generation's name of finishAll */
	@Override
	public void exit() {
		finishAll();
	}

	/**
	 * 登记过的活动
	 */
	public List getActivities() {
		// Returns the live list itself, so callers see, and can change, the registrations.
		return activities;
	}

	/**
	 * 终止应用
	 */
	public void finishAll() {
		// Finishes the registered activities in order. System.exit(0) in finally ends the process
		// even if a finish call throws; in that case the remaining activities are skipped and the
		// error is logged.
		try {
			if (activities != null && activities.size() > 0) {
				Iterator iterator = activities.iterator();
				Activity activity;
				while (iterator.hasNext()) {
					activity = (Activity) iterator.next();
					activity.finish();
				}
			} 
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		} finally {
			System.exit(0);
		}
	}
	
	@Override
	public void onCreate() {
		// init imageloader
		super.onCreate();
		// The image loader is set up before the instance is stored and before ServiceManager.init;
		// both setups receive the application context.
		initImageLoader(getApplicationContext());
		// 保存全局上下文
		instance = this;
		ServiceManager.getInstance().init(getApplicationContext());
	}
}
