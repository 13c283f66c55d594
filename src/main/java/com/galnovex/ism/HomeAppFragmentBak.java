/*
 * Builds a home tab of menu tiles fetched from the server and wires each tile to a click handler
 * chosen by its menu code. onActivityCreated reads the user id and device id, creates three
 * RequestHandler objects around callback classes, then starts the recommend-menu and progress
 * requests. classifyMenus splits a returned menu list by its axisx value into three field lists
 * and posts message 1 to menuHandler. The fill methods turn those lists into views inside the
 * inflated layout, so they need both the view from onCreateView and a classified list. A tile for
 * code 3002 also gets a BadgeView and starts a badge-count request.
 */
package com.galnovex.ism;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.ism.net.RequestHandler;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ResourceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.BadgeView;
import com.galnovex.ism.vo.UserMenuVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeAppFragmentBak extends Fragment {
	static final String TAG = HomeAppFragmentBak.class.getName();
	
	/**
	 * Filled only by classifyMenus: axisx "0" goes here, "1" to firstMenus and "2" to secondMenus;
	 * each list is null until the first classification.
	 */
	private List recommendMenus;
	private List firstMenus;
	private List secondMenus;
	
	/**
	 * Both ids are read once in onActivityCreated and embedded in every request URL built
	 * afterwards, so they must be set before any load method runs.
	 */
	String userCode;
	String deviceId;
	
	/**
	 * One task object sends both the recommend-menu and the badge-count requests by swapping its
	 * url field; progress requests use their own task.
	 */
	private RequestTask recommendLoader = new RequestTask(0);
	private RequestTask progressLoader = new RequestTask(1);

	/**
	 * Each handler pairs one callback with the shared server configuration; they are created in
	 * onActivityCreated, so a load call made before that would hand the task a null handler.
	 */
	private RequestHandler recommendRequest;  
	private RequestHandler badgeRequest;
	private RequestHandler progressRequest;
	
	private Handler menuHandler;
	/**
	 * Holds the badge of the most recently bound 3002 tile; a second 3002 menu would replace this
	 * reference.
	 */
	BadgeView badgeView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_app_home, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The ids come first because loadRecommendMenus and loadProgressData build their URLs from
		// them.
		userCode = UserSession.getUserId();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(getActivity()));
		
		
		recommendRequest = new RequestHandler(getActivity(), new RecommendCallback(this), ServerConfig.getInstance());
		badgeRequest = new RequestHandler(getActivity(), new BadgeCallback(this), ServerConfig.getInstance());
		progressRequest = new RequestHandler(getActivity(), new ProgressCallback(this), ServerConfig.getInstance());
		
		// menuHandler must exist before any menu list is classified, because classifyMenus posts
		// its message to it.
		menuHandler = new MenuHandler(this);
		
		loadRecommendMenus();
		
		loadProgressData();
	}
	
	/**
	 * 服务进度查询
	 */
	private void addProgressItem(LinearLayout layout) {
		// Builds a fixed tile that is not part of the server menu list: a 57 dp wide title of up
		// to two lines, an icon, and a 1 px gray divider on the right. The margins are raw pixel
		// values, not converted from dp.
		final LinearLayout itemLayout = new LinearLayout(getActivity());
		itemLayout.setOrientation(7);
		itemLayout.setClickable(true);
		
		final TextView titleView = new TextView(getActivity());
		int titleWidth = (int) DeviceUtil.dip2px(getActivity(), 57);
		LinearLayout.LayoutParams titleParaParams = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
		titleParaParams.setMargins(15, 0, 0, 0);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(titleParaParams);
		titleView.setMaxLines(2);
		titleView.setText("服务进度查询");
		
		final ImageView imageView = new ImageView(getActivity());
		LinearLayout.LayoutParams imgParaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imgParaParams.setMargins(20, 0, 15, 0);
		imageView.setLayoutParams(imgParaParams);
		// The icon is resolved by resource name through ResourceUtil; this fixed tile reuses the
		// name built for menu code 1002.
		int drawableId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_1002");
		imageView.setImageDrawable(getActivity().getResources().getDrawable(drawableId));
		
		//item右侧分割线
		final View dividerView = new View(getActivity());
		dividerView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
		dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
		
		itemLayout.addView(titleView);
		itemLayout.addView(imageView);
		itemLayout.addView(dividerView);
		
		itemLayout.setOnClickListener(new ProgressQueryClick(this));
		layout.addView(itemLayout);
	}
	
	/**
	 * 提交服务单
	 */
	private void addSubmitOrderItem(LinearLayout layout) {
		// Same tile layout as the progress item; only the title text and the SubmitOrderClick
		// listener differ.
		final LinearLayout itemLayout = new LinearLayout(getActivity());
		itemLayout.setOrientation(7);
		itemLayout.setClickable(true);
		
		final TextView titleView = new TextView(getActivity());
		int titleWidth = (int) DeviceUtil.dip2px(getActivity(), 57);
		LinearLayout.LayoutParams titleParaParams = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
		titleParaParams.setMargins(15, 0, 0, 0);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setLayoutParams(titleParaParams);
		titleView.setMaxLines(2);
		titleView.setText("提交服务单");
		
		final ImageView imageView = new ImageView(getActivity());
		LinearLayout.LayoutParams imgParaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imgParaParams.setMargins(20, 0, 15, 0);
		imageView.setLayoutParams(imgParaParams);
		int drawableId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_1002");
		imageView.setImageDrawable(getActivity().getResources().getDrawable(drawableId));
		
		//item右侧分割线
		final View dividerView = new View(getActivity());
		dividerView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
		dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
		
		itemLayout.addView(titleView);
		itemLayout.addView(imageView);
		itemLayout.addView(dividerView);
		
		itemLayout.setOnClickListener(new SubmitOrderClick(this));
		layout.addView(itemLayout);
	}
	
	private void openMenuPage(UserMenuVO menu) {
		// Opens the menu's URL in CustomerServiceViewActivity with the menu name as the action bar
		// title; overridePendingTransition then swaps in zoom-in and fade-out animations, and it
		// takes effect only when called right after startActivity.
		Intent intent = new Intent(getActivity(), CustomerServiceViewActivity.class);
		intent.putExtra("url", menu.getUrl());
		intent.putExtra("actionbar_title", menu.getName());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.fade_exit);
	}
	
	/**
	 * 对菜单绑定不同的事件，页面，功能
	 */
	private void bindMenuClick(UserMenuVO menu, LinearLayout layout, ImageView imageView) {
		// Codes are compared by calling equals on the literal, so a null code matches nothing; a
		// code missing from this chain leaves the tile clickable but with no listener. Only 2001
		// builds its handler without the menu object.
		if("2001".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick2001(this));
		}
		else if("2002".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick2002(this, menu));
		}
		else if("2003".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick2003(this, menu));
		}
		else if("1002".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick1002(this, menu));
		}
		else if("1003".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick1003(this, menu));
		}
		else if("4001".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick4001(this, menu));
		}
		else if("4002".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick4002(this, menu));
		}
		else if("4003".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick4003(this, menu));
		}
		else if("4004".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick4004(this, menu));
		}
		else if("4005".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick4005(this, menu));
		}
		else if("3001".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick3001(this, menu));
		}
		//带角标的菜单
		else if("3002".equals(menu.getCode())) {
			// The badge hangs on the tile's icon and starts at "0"; badgeView is set before
			// loadBadgeCount sends the request for the real count.
			badgeView = new BadgeView(getActivity(), imageView);
			badgeView.setTextSize(11f);
			badgeView.setText("0");
			badgeView.setBadgeMargin(0, 0);
			badgeView.setBadgePosition(2);
			
			loadBadgeCount();
			
			layout.setOnClickListener(new BadgeMenuClick3002(this, menu));
		}
		else if("3003".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick3003(this, menu));
		}
		else if("3004".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick3004(this, menu));
		}
		else if("3005".equals(menu.getCode())) {
			layout.setOnClickListener(new MenuClick3005(this, menu));
		}
	}
	
	private void classifyMenus(List menus) {
		// Each call starts from fresh lists, so a second menu reply replaces rather than extends
		// the earlier classification.
		recommendMenus = new ArrayList();
		firstMenus = new ArrayList();
		secondMenus = new ArrayList();
		
		Iterator iter = menus.iterator();
		while(iter.hasNext()) {
			UserMenuVO menu = (UserMenuVO) iter.next();
			String code = menu.getCode();
			Log.e(TAG, "menuCode="+code);
			// Menus with a null code are skipped, and an axisx other than "0", "1" or "2" falls
			// through every branch and is dropped. Example: code "3002" with axisx "1" lands in
			// firstMenus.
			if(code != null) {
				if(menu.getAxisx().equals("0")) {
					recommendMenus.add(menu);
				} else if(menu.getAxisx().equals("1")) {
					firstMenus.add(menu);
				} else if(menu.getAxisx().equals("2")) {
					secondMenus.add(menu);
				}
			}
		}
		// Message 1 is posted only after all three lists are rebuilt, so whatever menuHandler does
		// with it sees complete lists.
		menuHandler.sendEmptyMessage(1);
	}
	
	final void fillRecommendMenus() {
		// Every recommended menu goes into a single TableRow with weight 1, so n tiles share the
		// row width equally, e.g. four tiles get a quarter each; the row is added even when the
		// list is empty or null.
		TableLayout recommendLayout = (TableLayout) getView().findViewById(R.id.recommendMenuLayout);
		TableRow tableRow = new TableRow(getActivity());
		
		if(recommendMenus != null && recommendMenus.size() > 0) {
			Iterator iter = recommendMenus.iterator();
			while(iter.hasNext()) {
				final UserMenuVO menu = (UserMenuVO) iter.next();
				
				LinearLayout itemlLayout = new LinearLayout(getActivity());
				itemlLayout.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
				itemlLayout.setOrientation(LinearLayout.VERTICAL);
				itemlLayout.setClickable(true);
				
				ImageView imageView = new ImageView(getActivity());
				imageView.setPadding(10, 10, 10, 10);
				// The icon name is "icon_menuitem_" plus the menu code, e.g. code 2001 looks up
				// the drawable named icon_menuitem_2001.
				int smallIconId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_"+menu.getCode());
				imageView.setImageDrawable(getActivity().getResources().getDrawable(smallIconId));
				
				TextView textView = new TextView(getActivity());
				textView.setGravity(Gravity.CENTER);
				textView.setText(menu.getName());
				
				itemlLayout.addView(imageView);
				itemlLayout.addView(textView);
				
				// The image view is passed along so that a 3002 menu can attach its badge to it.
				bindMenuClick(menu, itemlLayout, imageView);
				
				tableRow.addView(itemlLayout);
			}
		}
		recommendLayout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
	}
	
	final void fillFirstMenus() {
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.MenuLayout01);
	
		// User type "3" marks a customer; customers get the two fixed service tiles ahead of the
		// server-provided first-row menus.
		boolean isCustomer = UserSession.getUserType().equalsIgnoreCase("3");
		if(isCustomer) {
			addSubmitOrderItem(layout);
			addProgressItem(layout);
		}
		
		if(firstMenus != null && firstMenus.size() > 0) {
			Iterator iter = firstMenus.iterator();
			while(iter.hasNext()) {
				final UserMenuVO menu = (UserMenuVO) iter.next();
				
				final LinearLayout itemLayout = new LinearLayout(getActivity());
				itemLayout.setOrientation(7);
				itemLayout.setClickable(true);
				
				final TextView titleView = new TextView(getActivity());
				int titleWidth = (int) DeviceUtil.dip2px(getActivity(), 57);
				LinearLayout.LayoutParams titleParaParams = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
				titleParaParams.setMargins(15, 0, 0, 0);
				titleView.setGravity(Gravity.CENTER_VERTICAL);
				titleView.setLayoutParams(titleParaParams);
				titleView.setMaxLines(2);
				titleView.setText(menu.getName());
				// setMaxEms(4) adds a four-em cap on top of the fixed 57 dp width and the two-line
				// limit.
				titleView.setMaxEms(4);
				titleView.setTextColor(Color.parseColor("#3C3C3C"));
				
				final ImageView imageView = new ImageView(getActivity());
				LinearLayout.LayoutParams imgParaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				imgParaParams.setMargins(20, 0, 15, 0);
				imageView.setLayoutParams(imgParaParams);
				int drawableId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_"+menu.getCode());
				imageView.setImageDrawable(getActivity().getResources().getDrawable(drawableId));
				
				//item右侧分割线
				final View dividerView = new View(getActivity());
				dividerView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
				dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
				
				itemLayout.addView(titleView);
				itemLayout.addView(imageView);
				itemLayout.addView(dividerView);
				
				bindMenuClick(menu, itemLayout, imageView);
				layout.addView(itemLayout);
			}		
		}
	}
	
	final void fillSecondMenus() {
		LinearLayout secondLayout = (LinearLayout) getView().findViewById(R.id.MenuLayout02);
		
		// Unlike the first row, an empty or null second list adds nothing at all, and titles here
		// may take three lines instead of two.
		if(secondMenus == null || secondMenus.size() <= 0) {
			return;
		}
		
		Iterator iter = secondMenus.iterator();
		while(iter.hasNext()) {
			final UserMenuVO menu = (UserMenuVO) iter.next();
			
			final LinearLayout itemLayout = new LinearLayout(getActivity());
			itemLayout.setOrientation(7);
			itemLayout.setClickable(true);
			
			final TextView titleView = new TextView(getActivity());
			int titleWidth = (int) DeviceUtil.dip2px(getActivity(), 57);
			LinearLayout.LayoutParams titleParaParams = new LinearLayout.LayoutParams(titleWidth, LayoutParams.MATCH_PARENT);
			titleParaParams.setMargins(15, 0, 0, 0);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setLayoutParams(titleParaParams);
			titleView.setMaxLines(3);
			titleView.setText(menu.getName());
			titleView.setTextColor(Color.parseColor("#3C3C3C"));
			
			final ImageView imageView = new ImageView(getActivity());
			LinearLayout.LayoutParams imgParaParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			imgParaParams.setMargins(20, 0, 15, 0);
			imageView.setLayoutParams(imgParaParams);
			int smallIconId = ResourceUtil.getDrawableId(getActivity(), "icon_menuitem_"+menu.getCode());
			imageView.setImageDrawable(getActivity().getResources().getDrawable(smallIconId));
			
			//item右侧分割线
			final View dividerView = new View(getActivity());
			dividerView.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
			dividerView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray));
			
			itemLayout.addView(titleView);
			itemLayout.addView(imageView);
			itemLayout.addView(dividerView);
			
			bindMenuClick(menu, itemLayout, imageView);
			
			secondLayout.addView(itemLayout);
		}
	}
	
	final void showSwipeHint() {
		// The session flag is cleared before the toast is built, so the hint shows once until the
		// flag is set again, even if the user never sees it.
		if(UserSession.isShowSwipeHint()) {
			UserSession.setShowSwipeHint(false);
			final Toast toast = Toast.makeText(getActivity(), "左右滑动试试", Toast.LENGTH_LONG);
			
			// With centre gravity the positive offset puts the toast 150 dp below the screen
			// centre; its default view is cast to LinearLayout and the swipe image inserted at
			// index 0, ahead of the text.
			toast.setGravity(Gravity.CENTER, 0, (int) DeviceUtil.dip2px(getActivity(), 150));
			View avatarView = toast.getView();
			LinearLayout toastLayout = (LinearLayout) avatarView;
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(R.drawable.swipe_toast);
			toastLayout.addView(imageView, 0);
			toast.show();
		}
	}
	
	private void loadBadgeCount() {
		// Sent through recommendLoader with its url swapped to the badge URL; when offline, a
		// network-error toast is shown and no request goes out.
		String url = UrlBuilder.buildBadgeUrl(deviceId, userCode);
		
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			recommendLoader.url= url;
			recommendLoader.execute(badgeRequest, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}
	
	public void loadRecommendMenus() {
		String url = "";
		// Customers request their menus with org code "000"; other users send the org code held in
		// the session.
		boolean isCustomer = UserSession.getUserType().equalsIgnoreCase("3");
		if(isCustomer) {
			url = UrlBuilder.buildRecommendUrl(deviceId, userCode, "000");
		} else {
			String orgCode = UserSession.getOrgCode();
			url = UrlBuilder.buildRecommendUrl(deviceId, userCode, orgCode);
		}
		
		// The request carries the session token; offline, only the error toast appears.
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			recommendLoader.url= url;
			recommendLoader.execute(recommendRequest, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}
	
	public void loadProgressData() {
		// Progress data goes through its own task and handler, independent of the menu requests.
		String url = UrlBuilder.buildProgressUrl(deviceId, userCode);
		
		if(NetworkUtil.isNetworkAvailable(getActivity())) {
			progressLoader.url= url;
			progressLoader.execute(progressRequest, true, UserSession.getToken());
		} else {
			ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
		}
	}

	@Override
	public void onResume() {
        super.onResume();
    }
}
