/*
 * Builds the home tab from a server menu list and fills the top slideshow with service progress
 * entries. onActivityCreated starts the menu and progress requests. The menu response goes through
 * MenuResponseListener to splitMenus, which sorts items by axis into three lists and posts message
 * 1 to MenuHandler. MenuHandler then fills the recommended row, both menu rows and the one-time
 * swipe hint. bindMenuClick gives each menu view its click listener by menu code, and binding a
 * 3002 item also attaches a badge and starts a badge request whose count BadgeResponseListener
 * writes back.
 */
package com.galnovex.ism;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ResourceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.BadgeView;
import com.galnovex.ism.view.SlideShowView;
import com.galnovex.ism.vo.UserMenuVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The three menu lists are filled by splitMenus and read only by the populate methods, so they
 * must be filled before message 1 reaches MenuHandler.
 */
public class HomeAppFragment extends Fragment {

	/**
	 * Menu items whose axis is "0". They are laid out side by side in one table row.
	 */
	private List recommendMenus;
	/**
	 * Items with axis "1" and axis "2", one list per horizontal menu row. Both stay null until the
	 * first menu response is split.
	 */
	private List menuList01,menuList02;
	private Handler handler;
	/**
	 * Each loader is tied to one response listener in onActivityCreated, so the loader passed to
	 * execute decides which listener receives the result.
	 */
	private RequestTask2 menuLoader;
	private RequestTask2 badgeLoader;
	private RequestTask2 progressLoader;
	/**
	 * Carries the menu request and also the badge request from loadBadgeCount. Its url field is
	 * overwritten just before each execute.
	 */
	private RequestTask menuTask = new RequestTask(0);
	private RequestTask progressTask = new RequestTask(1);
	static final String TAG = HomeAppFragment.class.getName();
	/**
	 * Set only when a 3002 item is bound. BadgeResponseListener uses it, and the badge request
	 * only starts after it has been assigned.
	 */
	BadgeView badgeView;
	/**
	 * Taken once in onActivityCreated and sent with every request URL.
	 */
	String userId;
	/**
	 * Screen width in pixels as text, passed to each URL builder.
	 */
	String screenWidth;

	/**
	 * Fixed first entry for user type "3", added ahead of the server items. It reuses the 1002
	 * icon, and its click builds the submit URL from userId at tap time.
	 */
	private void addSubmitServiceItem(LinearLayout menuLayout01) {
		LayoutInflater liInflater = LayoutInflater.from(getActivity());
		View menuItem = liInflater.inflate(R.layout.home_menuitem_h_view, null);
		ImageView menuLogo = (ImageView) menuItem.findViewById(R.id.iv_menu_logo);
		TextView menuTitle = (TextView) menuItem.findViewById(R.id.tv_menu_title);
		int resourceId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_1002");
		menuLogo.setImageDrawable(getActivity().getResources().getDrawable(resourceId));
		menuTitle.setText("提交服务单");
		menuItem.setOnClickListener(new SubmitServiceClickListener(HomeAppFragment.this));
		menuLayout01.addView(menuItem);
	}
	
	/**
	 * Opens the item's URL with its name as the action bar title, using the same zoom/fade
	 * transition as openScreen.
	 */
	private void openMenuItem(UserMenuVO item){
		Intent intent = new Intent(getActivity(),CustomerServiceViewActivity.class);
		intent.putExtra("url", item.getUrl());
		intent.putExtra("actionbar_title", item.getName());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
	}
	
	/**
	 * Chooses the listener by menu code. A code not listed here gets no listener, so tapping it
	 * does nothing. Code 3002 also creates the badge and starts the badge request.
	 */
	private void bindMenuClick(UserMenuVO item,View menuItem,ImageView menuLogo){
		if ("2001".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode2001ClickListener(HomeAppFragment.this));
		} else if ("2002".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode2002ClickListener(HomeAppFragment.this, item));
		} else if ("2003".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode2003ClickListener(
					HomeAppFragment.this, item));
		}else if ("1002".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode1002ClickListener(HomeAppFragment.this, item));
		} else if ("1003".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode1003ClickListener(HomeAppFragment.this, item));
		}else if ("4001".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode4001ClickListener(HomeAppFragment.this, item));
		} else if ("4002".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode4002ClickListener(HomeAppFragment.this, item));
		} else if ("4003".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode4003ClickListener(HomeAppFragment.this, item));
		} else if ("4004".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode4004ClickListener(HomeAppFragment.this, item));
		} else if ("4005".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode4005ClickListener(HomeAppFragment.this, item));
		} else if ("3001".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode3001ClickListener(HomeAppFragment.this, item));
		} else if ("3002".equals(item.getCode())) {
			// The badge is anchored to the menu logo and shows "0" until loadBadgeCount's response
			// replaces it.
			badgeView = new BadgeView(getActivity(), menuLogo);
			badgeView.setTextSize(11);
			badgeView.setText("0");
            badgeView.setBadgeMargin(0, 10);
			badgeView.setBadgePosition(2);
			loadBadgeCount();
			menuItem.setOnClickListener(new MenuCode3002ClickListener(HomeAppFragment.this, item));
		} else if ("3003".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode3003ClickListener(HomeAppFragment.this, item));
		} else if ("3004".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode3004ClickListener(HomeAppFragment.this, item));
		} else if ("3005".equals(item.getCode())) {
			menuItem.setOnClickListener(new MenuCode3005ClickListener(HomeAppFragment.this, item));
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.tab_app_home, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both values are read once here and reused by every later request, so a session change is
		// not seen until the fragment is recreated.
		userId = UserSession.getUserId();
		screenWidth = String.valueOf(DeviceUtil.getWidthPixels(getActivity()));
		// 初始化 RequestTasks和 responseListener
		menuLoader = new RequestTask2(getActivity(), new MenuResponseListener(
				HomeAppFragment.this), ServerConfig.getInstance());
		badgeLoader = new RequestTask2(getActivity(), new BadgeResponseListener(HomeAppFragment.this), ServerConfig.getInstance());
		progressLoader = new RequestTask2(getActivity(), new ProgressResponseListener(HomeAppFragment.this), ServerConfig.getInstance());
		// The handler is created on the main thread during this lifecycle callback, so message 1
		// from splitMenus is handled on the thread that may touch views.
		handler = new MenuHandler(HomeAppFragment.this);
		
		// The two requests are started independently, and their responses may arrive in either
		// order.
		loadMenus();
		loadOrderProgress();
	}

	
	public void loadMenus() {
		String roleCode;

		// Users of type "3" request menus with role code "000" instead of their session role. They
		// also get the two fixed items in row one.
		if (UserSession.getUserType().equalsIgnoreCase("3")) {
			roleCode="000";
		} else {
			roleCode = UserSession.getRole();
		}
		String menuUrl = UrlBuilder.buildMenuUrl(screenWidth, userId, roleCode);
		// With no network the method only shows a toast and sends nothing. Since loadMenus is
		// public, it can be called again later to retry.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			menuTask.url = menuUrl;
			menuTask.execute(menuLoader, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}
	
	/**
	 * Requests the progress entries for the slideshow. The response goes to
	 * ProgressResponseListener through progressLoader.
	 */
	public void loadOrderProgress(){
		String requestUrl = UrlBuilder.buildProgressUrl(screenWidth, userId);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			progressTask.url = requestUrl;
			progressTask.execute(progressLoader, true, UserSession.getToken());
		}else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));

		}
	}
	
	/**
	 * Example: A with axis "0", B with axis "1", C with axis "2", D with axis "3" and E with a
	 * null code give recommend [A], row one [B], row two [C]. D and E are dropped, and list order
	 * follows the response order.
	 */
	private void splitMenus(List userMenus) {
		recommendMenus = new ArrayList();
		menuList01 = new ArrayList();
		menuList02= new ArrayList();		
		for (Iterator iterator = userMenus.iterator(); iterator.hasNext();) {
			UserMenuVO item = (UserMenuVO) iterator.next();
			String menuCode = item.getCode();
			Log.e(TAG, "menuCode="+menuCode);
			if (menuCode != null) {
				if(item.getAxisx().equals("0")){
					recommendMenus.add(item);
					continue;
				}
				if(item.getAxisx().equals("1")){
					menuList01.add(item);
					continue;
				}
				if(item.getAxisx().equals("2")){
					menuList02.add(item);
				}
			}
		}
		// The message is sent even when every list is empty. The recommended row is then still
		// added empty, and the swipe hint may still show.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Fixed items for user type "3" come first, then the server items in list order. Views are
	 * appended to whatever the layout already holds.
	 */
	final void populateMenuLayout01(){
		LinearLayout menuLayout01 = (LinearLayout) this.getView().findViewById(R.id.MenuLayout01);
		if (UserSession.getUserType().equalsIgnoreCase("3")) { 
			addSubmitServiceItem(menuLayout01);
			addServiceProgressItem(menuLayout01);
		}

		if (menuList01!= null && menuList01.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (Iterator iterator = menuList01.iterator(); iterator.hasNext();) {
				UserMenuVO item = (UserMenuVO) iterator.next();
				View menuItem = inflater.inflate(R.layout.home_menuitem_h_view,
						null);
				ImageView menuLogo = (ImageView) menuItem
						.findViewById(R.id.iv_menu_logo);
				TextView menuTitle = (TextView) menuItem
						.findViewById(R.id.tv_menu_title);
				menuTitle.setText(item.getName());
				// The icon resource name comes from the code. For example, code 4001 looks up the
				// drawable named icon_menuitem_4001 through ResourceUtil.
				String iconName = "icon_menuitem_" + item.getCode();
				int resourceId = ResourceUtil.getDrawableId(getActivity(), iconName);
				menuLogo.setImageDrawable(getActivity().getResources()
						.getDrawable(resourceId));
				bindMenuClick(item, menuItem, menuLogo);
				menuLayout01.addView(menuItem);
			}
		}		
	}
	/**
	 * Same build as row one but for axis "2" items, with no fixed entries.
	 */
	final void populateMenuLayout02(){
		LinearLayout menuLayout02 = (LinearLayout) this.getView().findViewById(R.id.MenuLayout02);
		if (menuList02 != null && menuList02.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (Iterator iterator = menuList02.iterator(); iterator.hasNext();) {
				UserMenuVO item = (UserMenuVO) iterator.next();
				View menuItem = inflater.inflate(R.layout.home_menuitem_h_view,
						null);
				ImageView menuLogo = (ImageView) menuItem
						.findViewById(R.id.iv_menu_logo);
				TextView menuTitle = (TextView) menuItem
						.findViewById(R.id.tv_menu_title);
				menuTitle.setText(item.getName());
				String iconName = "icon_menuitem_" + item.getCode();
				int resourceId = ResourceUtil.getDrawableId(getActivity(), iconName);
				menuLogo.setImageDrawable(getActivity().getResources()
						.getDrawable(resourceId));
				bindMenuClick(item, menuItem, menuLogo);
				menuLayout02.addView(menuItem);
			}
		}		
	}
	
	/**
	 * Second fixed entry for user type "3". Its click opens the service bill list screen directly,
	 * without a URL.
	 */
	private void addServiceProgressItem(LinearLayout menuLayout) {
		LayoutInflater liInflater = LayoutInflater.from(getActivity());
		View menuItem = liInflater.inflate(R.layout.home_menuitem_h_view, null);
		ImageView menuLogo = (ImageView) menuItem.findViewById(R.id.iv_menu_logo);
		TextView menuTitle = (TextView) menuItem.findViewById(R.id.tv_menu_title);
		int resourceId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_1002");
		menuLogo.setImageDrawable(getActivity().getResources().getDrawable(resourceId));
		menuTitle.setText("服务进度查询");
		menuItem.setOnClickListener(new ServiceProgressClickListener(HomeAppFragment.this));
		menuLayout.addView(menuItem);
	}
	
	/**
	 * All recommended items go into a single TableRow, which is created and added even when the
	 * list is empty.
	 */
	final void populateRecommendMenu() {
		LinearLayout menuLayout = (LinearLayout) this.getView().findViewById(R.id.recommendMenuLayout);
		TableRow tableRow = new TableRow(getActivity());
		if (recommendMenus != null && recommendMenus.size() > 0) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (Iterator iterator = recommendMenus.iterator(); iterator
					.hasNext();) {
				UserMenuVO item = (UserMenuVO) iterator.next();
				View menuItem = inflater.inflate(R.layout.home_menuitem_v_view,
						null); 
				// Each item gets weight 1.0, so the row's width is shared equally. For example,
				// four items each take a quarter.
				TableRow.LayoutParams reLayoutParams = new TableRow.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1.0f);
				menuItem.setLayoutParams(reLayoutParams);
				ImageView menuLogo = (ImageView) menuItem
						.findViewById(R.id.iv_menu_logo);
				TextView menuTitle = (TextView) menuItem
						.findViewById(R.id.tv_menu_title);
				String iconName = "icon_menuitem_" + item.getCode();
				int resourceId = ResourceUtil.getDrawableId(getActivity(), iconName);
				menuLogo.setImageDrawable(getActivity().getResources()
						.getDrawable(resourceId));
				menuTitle.setText(item.getName());
				bindMenuClick(item, menuItem, menuLogo);
				tableRow.addView(menuItem);
			}	
		}
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.FILL_PARENT,1.0f);
		menuLayout.addView(tableRow,layoutParams);
	}	

	// 左右滑动提示只显示一次
	final void showSwipeToast() {
		// The session flag is cleared before the toast shows, so the hint appears at most once
		// while the flag stays false.
		if (UserSession.isShowSwipeHint()) {
			// 更改提示状态，不再显示提示
			UserSession.setShowSwipeHint(false);
			Toast customer_toast = Toast.makeText(getActivity(), "左右滑动试试",
					Toast.LENGTH_LONG);
			// The toast is centred and then pushed 150dp down, converted to pixels for the current
			// screen density.
			customer_toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, (int)DeviceUtil.dip2px(getActivity(), 150f));
			LinearLayout linearLayout = (LinearLayout) customer_toast.getView();
			// A text toast has no view from Android 11 on (target 30 and up): the hint is then text only.
			if (linearLayout != null) {
				ImageView swipeImageView = new ImageView(getActivity());
				swipeImageView.setImageResource(R.drawable.swipe_toast);
				// Inserting at index 0 puts the swipe image before the toast text.
				linearLayout.addView(swipeImageView, 0);
			}
			customer_toast.show();
		}
	}
	
	// 更新角标数值	
	private void loadBadgeCount() {
		// Sets the badge URL on menuTask and executes it with badgeLoader, so the response reaches
		// BadgeResponseListener. With no network, only a toast is shown and the badge keeps "0".
		String requestUrl = UrlBuilder.buildBadgeUrl(screenWidth, userId);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			menuTask.url = requestUrl;
			menuTask.execute(badgeLoader, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 打开一个原生页面
	 */
	final void openScreen(Intent intent) {
		// Shared by the click listeners for native screens, so every one of them opens with the
		// zoom/fade transition.
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
	}

	/**
	 * 菜单点击：有 url 的菜单在 CustomerServiceViewActivity 里打开（openMenuItem），
	 * 没有 url 时打开做这件事的原生页面（没有这样的页面时不做什么）
	 */
	static class MenuClickListener implements View.OnClickListener {
		/**
		 * Kept for the subclasses that override onClick.
		 */
		final HomeAppFragment fragment;
		final UserMenuVO item;
		/**
		 * The native screen to open when the item has no URL. Null means the item can only open by
		 * URL.
		 */
		private final Class screen;

		MenuClickListener(HomeAppFragment fragment, UserMenuVO item, Class screen) {
			this.fragment = fragment;
			this.item = item;
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// A non-empty URL wins over the screen. For example, a 1002 item with a URL opens in
			// the web view, and with an empty URL it opens ServiceBillListActivity. With neither a
			// URL nor a screen, nothing happens.
			if (item != null && item.getUrl() != null && item.getUrl().length() > 0) {
				fragment.openMenuItem(item);
			} else if (screen != null) {
				fragment.openScreen(new Intent(fragment.getActivity(), screen));
			}
		}
	}

	/** 知识搜索：打开时没有关键字 */
	static class MenuCode2001ClickListener extends MenuClickListener {
		/**
		 * Built with no item and no screen, because onClick is overridden and never looks at a
		 * URL.
		 */
		MenuCode2001ClickListener(HomeAppFragment fragment) {
			super(fragment, null, null);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(fragment.getActivity(), KnowledgeSearchActivity.class);
			// An empty keyword opens the search page with no query filled in.
			intent.putExtra("param_keyword", "");
			fragment.openScreen(intent);
		}
	}

	/** 服务单 */
	static class MenuCode1002ClickListener extends MenuClickListener {
		MenuCode1002ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, ServiceBillListActivity.class);
		}
	}

	/** MA 服务单 */
	static class MenuCode1003ClickListener extends MenuClickListener {
		MenuCode1003ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, MAServiceBillListActivity.class);
		}
	}

	/** 社区动态 */
	static class MenuCode2002ClickListener extends MenuClickListener {
		MenuCode2002ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, CommunityDynamicsActivity.class);
		}
	}

	/** 发现（热门） */
	static class MenuCode2003ClickListener extends MenuClickListener {
		MenuCode2003ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, ExploreActivity.class);
		}
	}

	/** 活动 */
	static class MenuCode3001ClickListener extends MenuClickListener {
		MenuCode3001ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, ActivitiesActivity.class);
		}
	}

	/** 消息（带角标） */
	static class MenuCode3002ClickListener extends MenuClickListener {
		MenuCode3002ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, MessageActivity.class);
		}
	}

	/** 评价报告 */
	static class MenuCode3003ClickListener extends MenuClickListener {
		MenuCode3003ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, EvaluateReportListActivity.class);
		}
	}

	static class MenuCode3004ClickListener extends MenuClickListener {
		MenuCode3004ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			// No native screen, so this menu opens only when the server gives it a URL.
			super(fragment, item, null);
		}
	}

	static class MenuCode3005ClickListener extends MenuClickListener {
		MenuCode3005ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, null);
		}
	}

	/** 产品列表 */
	static class MenuCode4001ClickListener extends MenuClickListener {
		MenuCode4001ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, ProductListActivity.class);
		}
	}

	static class MenuCode4002ClickListener extends MenuClickListener {
		MenuCode4002ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			// As with 3004, the item can open only through its URL.
			super(fragment, item, null);
		}
	}

	static class MenuCode4003ClickListener extends MenuClickListener {
		MenuCode4003ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, null);
		}
	}

	static class MenuCode4004ClickListener extends MenuClickListener {
		MenuCode4004ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, null);
		}
	}

	static class MenuCode4005ClickListener extends MenuClickListener {
		MenuCode4005ClickListener(HomeAppFragment fragment, UserMenuVO item) {
			super(fragment, item, null);
		}
	}

	/**
	 * 客户的“提交服务单”：服务器的提交页面
	 */
	static class SubmitServiceClickListener implements View.OnClickListener {
		private final HomeAppFragment fragment;

		SubmitServiceClickListener(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// A temporary item is built only so that openMenuItem can supply the URL and title.
			UserMenuVO item = new UserMenuVO();
			item.setName("提交服务单");
			item.setUrl(UrlBuilder.getSubmitBillUrl(fragment.userId));
			fragment.openMenuItem(item);
		}
	}

	/**
	 * 客户的“服务进度查询”：服务单列表
	 */
	static class ServiceProgressClickListener implements View.OnClickListener {
		private final HomeAppFragment fragment;

		ServiceProgressClickListener(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			fragment.openScreen(new Intent(fragment.getActivity(), ServiceBillListActivity.class));
		}
	}

	/**
	 * 菜单分好后（消息 1）填充推荐菜单和两行菜单，然后显示滑动提示
	 */
	static class MenuHandler extends Handler {
		private final HomeAppFragment fragment;

		MenuHandler(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// When the view has already been destroyed, the message is dropped so findViewById is
			// never called on a null view.
			if (msg.what == 1 && fragment.getView() != null) {
				fragment.populateRecommendMenu();
				fragment.populateMenuLayout01();
				fragment.populateMenuLayout02();
				fragment.showSwipeToast();
			}
		}
	}

	/**
	 * 菜单列表（UserMenuVO 的 JSON 数组）
	 */
	static class MenuResponseListener implements RequestTask2.RequestTaskListener2 {
		private final HomeAppFragment fragment;

		MenuResponseListener(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			try {
				// A parse error or any exception thrown while splitting becomes the "menu failed"
				// toast through onFailure.
				fragment.splitMenus(JSON.parseArray(result, UserMenuVO.class));
			} catch (Exception e) {
				Log.e(TAG, "menus error: " + e.getMessage());
				onFailure("菜单加载失败");
			}
		}

		public void onSessionInvalid(String info) {
			// An invalid session is reported to the user in the same way as a failure.
			onFailure(info);
		}

		public void onFailure(String error) {
			// The response may arrive after the fragment has left its activity, and then no toast
			// is shown.
			if (fragment.getActivity() != null) {
				ToastUtils.show(fragment.getActivity(), error);
			}
		}
	}

	/**
	 * 角标数（{"count":n}）：大于 0 时显示
	 */
	static class BadgeResponseListener implements RequestTask2.RequestTaskListener2 {
		private final HomeAppFragment fragment;

		BadgeResponseListener(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			// fastjson's getIntValue gives 0 when "count" is missing, so the badge is hidden.
			int count = JSON.parseObject(result).getIntValue("count");
			// The text is updated before show or hide, so the badge holds the latest count even
			// while hidden.
			fragment.badgeView.setText(String.valueOf(count));
			if (count > 0) {
				fragment.badgeView.show();
			} else {
				fragment.badgeView.hide();
			}
		}

		/**
		 * The badge ignores an invalid session and keeps its last count.
		 */
		public void onSessionInvalid(String info) {
		}

		public void onFailure(String error) {
			// Badge failures are only logged, so the user sees no toast for them.
			Log.e(TAG, "badge error: " + error);
		}
	}

	/**
	 * 服务进度（[{"image":..,"url":..}]）：在首页的轮播图里显示，点开是进度页面
	 */
	static class ProgressResponseListener implements RequestTask2.RequestTaskListener2 {
		private final HomeAppFragment fragment;

		ProgressResponseListener(HomeAppFragment fragment) {
			this.fragment = fragment;
		}

		public void onStart() {
		}

		public void onSuccess(String result) {
			JSONArray progress = JSON.parseArray(result);
			// An empty list, or a view that is already gone, leaves the slideshow unchanged.
			if (fragment.getView() == null || progress.isEmpty()) {
				return;
			}
			SlideShowView slideShow = (SlideShowView) fragment.getView().findViewById(R.id.home_slideshow);
			// The count and both arrays must agree before initUI runs. For example, two entries
			// give IMAGE_COUNT 2 and two arrays of length 2, indexed together.
			slideShow.IMAGE_COUNT = progress.size();
			slideShow.imageUrls = new String[progress.size()];
			slideShow.linkUrls = new String[progress.size()];
			for (int i = 0; i < progress.size(); i++) {
				slideShow.imageUrls[i] = progress.getJSONObject(i).getString("image");
				// Slide i links to entry i's "url", which pairs each image with its progress page.
				slideShow.linkUrls[i] = progress.getJSONObject(i).getString("url");
			}
			// Called only after both arrays are filled, because the slideshow builds its pages
			// from them.
			slideShow.initUI(fragment.getActivity());
		}

		public void onSessionInvalid(String info) {
		}

		public void onFailure(String error) {
			// Progress failures are only logged, and the slideshow keeps whatever it showed
			// before.
			Log.e(TAG, "progress error: " + error);
		}
	}
}
