/*
 * Hosts the main screen, where a radio group switches among five fragments held in a fixed list
 * and shows the title bar with the same index. On creation it reads session values, picks the home
 * title by tab mode, shows the home fragment and starts a thread that records the user's first
 * polling version. For login type "2" it also reports the login and copies the session into
 * WebView cookies on a background thread. Back must be pressed twice within exitIntervalMs to
 * leave, which clears image caches and cookies before ending all activities.
 */
package com.galnovex.ism;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.ResourceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.LoginLogVO;
import com.galnovex.ism.vo.TerminalInfoVO;

import java.util.ArrayList;

/**
 * 主页面Activity
 */
public class MainTabActivity extends FragmentActivity implements OnCheckedChangeListener{
    
    /**
     * 日志标记
     */
    static final String logTag = MainTabActivity.class.getName();	
	private RadioGroup mainTabGroup;
    private HomeAppFragment homeFragment;
    private View searchField;
    private TextView titleName;
    /**
     * Order matters: onCheckedChanged maps the tab ids to indices 0 to 4 in this list.
     */
    private ArrayList fragments;
    private RequestTask apiClient = new RequestTask(1);
    /**
     * 应用 Application 类
     */
    private com.galnovex.ism.app.ISMApplication app;
    /*
     * 返回键退出间隔时间
     */
    long exitIntervalMs = 2000;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until the first press.
     */
    long lastBackPressTime = 0;
    
    private String tabMode;
    private String userName;
    private String loginType;
    
    /**
     * 更新 tab 标题栏状态
     */
    private void updateTabTitleBars(int i){
		// Title bars are looked up by the names tab_title_bar_0 to tab_title_bar_4, and all five
		// must exist in the layout. Only bar i stays visible; for example, i = 2 shows
		// tab_title_bar_2 and hides the other four.
		for(int j=0;j<=4;j++){
        	int resourceID = ResourceUtil.getId(this, "tab_title_bar_"+j);
        	View titleBar = findViewById(resourceID);
        	if(j != i){
        		if(titleBar.getVisibility() == View.VISIBLE){
        			titleBar.setVisibility(View.GONE);
        		}
        	}else{
        		if(titleBar.getVisibility() == View.GONE){
        			titleBar.setVisibility(View.VISIBLE);
        		}        		
        	}
        }    	
    }
    
	private void startSessionSync(){
		String jSession = UserSession.getToken();
		String accessToken = UserSession.getAccessToken();
		String currModule = UserSession.getCurrentModule();
		// Session values are read on the calling thread and handed to a new thread that writes the
		// cookies.
		new Thread(new SessionSyncTask(this,jSession,currModule,accessToken)).start();
	}	
	
    private void initFragments(){
        // Each fragment is created once and reused on every tab switch, and the home fragment is
        // shown first.
        fragments = new ArrayList<Fragment>();
        homeFragment = new HomeAppFragment();
        fragments.add(homeFragment);
        fragments.add(new MarketFragment());
        fragments.add(new TrendFragment());
        fragments.add(new MessageFragment());
        fragments.add(new UserFragment());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.tabSwitch, homeFragment);
        ft.commit();    	
    }

    private void startStartupTask(){
		StartupTask taskLoader = new StartupTask(MainTabActivity.this);
		taskLoader.start();    	
    }
    
    private void clearCookies(){
    	// 清空 Cookie 
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();    	
    }
    
    private void reportLogin(){
		// 上报登录日志
		String url = UrlBuilder.getLoginLogUrl(String.valueOf(DeviceUtil.getDeviceId(MainTabActivity.this)));
		// The target URL is set on the shared client before execute.
		apiClient.url = url;
		TerminalInfoVO terminalInfo = DeviceUtil.getTerminalInfo(app);
		LoginLogVO loginLog = new LoginLogVO();
		loginLog.setLoginUser(userName);
		loginLog.setLoginType(2);
		loginLog.setTerminalinfo(terminalInfo);
		// BlackholeHttpResponseHandler discards the reply, so the report's outcome is never
		// checked.
		apiClient.execute(new BlackholeHttpResponseHandler(), JsonUtil.toJson(loginLog), true, UserSession.getToken());
    }
    
    private void cancelNotifications(){
		// 清楚状态栏通知
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();    	
    }
    
    
    @Override
    public void onBackPressed() {
    	// For example, presses 1500 ms apart are under the 2000 ms interval, so the app exits.
    	// Presses 3500 ms apart show the toast again and restart the interval.
    	long curTimeMilis = System.currentTimeMillis();
    	if(curTimeMilis - lastBackPressTime < exitIntervalMs){
    		// Notifications are cleared only in tab mode "2".
    		if(tabMode != null && tabMode.equals("2")){
    			this.cancelNotifications();
    		}
    		ImageLoader.getInstance().clearMemoryCache();
    		ImageLoader.getInstance().clearDiskCache();
    		// finishAll ends the process, so the cookies are cleared before it.
    		clearCookies();
    		ISMApplication.getInstance().finishAll();
    	}else {
    		lastBackPressTime = curTimeMilis;
    		Toast.makeText(this, this.getString(R.string.exitBy2Click), Toast.LENGTH_SHORT).show();
    	}
    }    
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// An id not listed in the switch leaves index 0, which shows the home tab.
		int index = 0;
		switch(checkedId){
			case R.id.tab_home:
				index = 0;
				break;
			case R.id.tab_mall:
				index = 1;
				break;
			case R.id.tab_trend:
				index = 2;
				break;
			case R.id.tab_message:
				index = 3;
				break;
			case R.id.tab_me:
				index = 4;
				break;
		}
        // replace swaps the fragment shown in tabSwitch, and the title bar is then set to the same
        // index.
        ft.replace(R.id.tabSwitch, (Fragment) fragments.get(index));
        ft.commit();   
        updateTabTitleBars(index);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		app = (com.galnovex.ism.app.ISMApplication)MainTabActivity.this.getApplication();
		loginType = UserSession.getLoginType();
		userName = UserSession.getUserName();
		tabMode = UserSession.getTabMode();
        mainTabGroup = (RadioGroup) findViewById(R.id.main_tab);
        mainTabGroup.setOnCheckedChangeListener(this);
        searchField = findViewById(R.id.search_field_ll);
        searchField.setOnClickListener(new SearchBarClickListener(this));    
        titleName = (TextView) findViewById(R.id.title_name);
        // Tab mode "3" uses a different home title string.
        if(UserSession.getTabMode().equalsIgnoreCase("3")){
        	titleName.setText(getString(R.string.tab_title_bar_0_1));
        }else{
        	titleName.setText(getString(R.string.tab_title_bar_0));
        }
        initFragments();
        startStartupTask();
		// Only login type "2" reports the login and copies the session into cookies.
		if("2".equals(loginType)){
			this.reportLogin();
			startSessionSync();
		}
        
	}



	/**
	 * 搜索栏：打开输入关键字的搜索页
	 */
	static class SearchBarClickListener implements View.OnClickListener {
		private final MainTabActivity activity;

		SearchBarClickListener(MainTabActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, SearchKeywordActivity.class));
		}
	}

	/**
	 * 启动任务：为当前用户记下轮询服务单的起始版本（第一次进入主页的时间），
	 * 此后 PollingService 只通知更新的服务单
	 */
	static class StartupTask extends Thread {
		private final Context context;

		StartupTask(MainTabActivity activity) {
			// Keeps the application context, so the thread holds no reference to the activity.
			this.context = activity.getApplicationContext();
		}

		@Override
		public void run() {
			String userId = UserSession.getUserId();
			// A version is saved only when none exists for this user, so later starts keep the
			// first time.
			if (userId != null && UserSession.getVersion(userId) == null) {
				UserSession.saveVersion(userId, TimeUtil.getCurrentTime());
			}
		}
	}

	/**
	 * 会话同步：把登录得到的会话（令牌、访问令牌、当前模块）写进 WebView 的 Cookie，
	 * 内嵌网页（商城、客户服务）以同一会话打开
	 */
	static class SessionSyncTask implements Runnable {
		private final Context context;
		private final String jSession;
		private final String currModule;
		private final String accessToken;

		SessionSyncTask(MainTabActivity activity, String jSession, String currModule, String accessToken) {
			this.context = activity.getApplicationContext();
			this.jSession = jSession;
			this.currModule = currModule;
			this.accessToken = accessToken;
		}

		@Override
		public void run() {
			String server = ServerConfig.getServerAddress();
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			// Each cookie is set for the server address from ServerConfig, and sync then writes
			// them out so WebViews opened later send them.
			cookieManager.setCookie(server, "JSESSIONID=" + jSession);
			cookieManager.setCookie(server, "accesstoken=" + accessToken);
			cookieManager.setCookie(server, "module=" + currModule);
			CookieSyncManager.getInstance().sync();
		}
	}
}
