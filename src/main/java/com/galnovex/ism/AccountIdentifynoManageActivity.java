/*
 * Lists the identity numbers bound to the user and lets each one be unbound or a new one be added.
 * loadIdentifyNos shows a full-screen loading view. If a network is available, it fetches the list
 * through listTask with the session token; otherwise it shows the no-network view. The list
 * callback turns the JSONArray result into rows built by createItemView, hides the last row's
 * divider, then swaps the loading view for the content. Each row's unbind button gets its own
 * listener, which also acts as that request's callback and removes just that row on success.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CustomProgressDialog;
import com.galnovex.ism.vo.IdentifyNo;

import java.util.List;

/**
 * identify nos' manage
 * 
 */
public class AccountIdentifynoManageActivity extends Activity {

	static final String TAG = AccountIdentifynoManageActivity.class.getName();
	public static int themeResId = R.style.MyTheme; // 要应用的样式Id

	private ActionBar actionBar;
	// 列表
	LinearLayout identifyNoList;
	// 绑定按钮
	private View bindBtn;
	// 列出绑定身份证
	private String listUrl;
	// 客户编号
	String userId;
	// session id
	String sessionId;
	// 列表项布局加载器
	private LayoutInflater inflater;
	// progress dialog
	CustomProgressDialog progressDialog;
	// 删除绑定身份证请求
	RequestTask requestTask = new RequestTask(2);
	// 列表请求
	private RequestTask listTask = new RequestTask(0);
	// 加载已绑定身份证requesttask
	private RequestTask2 listRequest = new RequestTask2(this, new IdentifyNoListCallback(this),
			ServerConfig.getInstance());
	// application
	private ISMApplication app;
	/*********************** 加载全屏主界面控件 *********************/
	// 内容部分
	View mainContent;
	// 重新加载按钮
	private View reloadBtn;
	// 无网络视图
	View noNetworkView;
	// 加载中界面
	View loadingView;

	/**
	 * creating item view.
	 */
	final View createItemView(final IdentifyNo idNo, final boolean hideDivider) {
		// The inflater is fetched for the first row and reused for every later row.
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// The row is inflated without a parent; the list callback attaches it with addView.
		View item = inflater.inflate(R.layout.account_identifyno_list_item, null);
		final String pk_identifyno = idNo.getPk_identifyno();
		final String identifyno = idNo.getIdentifyno();
		TextView id = (TextView) item.findViewById(R.id.vt_pk_identifyno);
		TextView txt = (TextView) item.findViewById(R.id.vt_identifyno);
		ImageView divider = (ImageView) item.findViewById(R.id.item_devider);
		// Each row shows both the record key and the number. The key is also captured for this
		// row's unbind request.
		id.setText(pk_identifyno);
		txt.setText(identifyno);
		// Only the last row is passed true, so only the final divider is removed.
		if (hideDivider) {
			divider.setVisibility(View.GONE);
		}
		View v = item.findViewById(R.id.unbind_btn);
		// The listener keeps this row's view, so a successful unbind removes exactly this row.
		v.setOnClickListener(new IdentifyNoUnbindListener(this, pk_identifyno, item));
		return item;
	}

	/**
	 * Initializes the action bar.
	 */
	private void initActionBar() {
		actionBar.setTitle(R.string.setting_account_category_idnomanage);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * loading identifynos from server.
	 */
	final void loadIdentifyNos() {
		// show progress bar
		loadingView.setVisibility(View.VISIBLE);
		// Without a network no request is sent. The no-network view, which holds the reload
		// button, is shown instead.
		if (NetworkUtil.isNetworkAvailable(this)) {
			noNetworkView.setVisibility(View.GONE);
			// The content stays hidden until the list callback succeeds and shows it again.
			mainContent.setVisibility(View.GONE);
			// The URL is rebuilt on every load from the app version and the user id.
			listUrl = UrlBuilder.listIdentifyNoUrl(String.valueOf(DeviceUtil.getAppVersion(this)), userId);
			// 基类网络请求
			listTask.url = listUrl;
			// The list result goes through listRequest to IdentifyNoListCallback, and the session
			// token is passed with it.
			listTask.execute(listRequest, true, sessionId);
		} else {
			Log.e(TAG, this.getString(R.string.common_network_error_hint));
			ToastUtils.show(this, this.getString(R.string.common_network_error_hint));
			showNoNetwork();
		}
	}

	/**
	 * goback to main page.
	 */
	private void backToMainTab() {
		this.finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 显示无网络页面
	 */
	final void showNoNetwork() {
		// Hides both the content and the loading view, so only the reload option remains.
		mainContent.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置样式
		setTheme(themeResId);
		// 初始化actionbar
		actionBar = getActionBar();
		initActionBar();
		// 设置视图内容
		setContentView(R.layout.account_identityno_manage);

		// 加载全屏
		// 内容部分
		mainContent = findViewById(R.id.main_content);
		// 加载中loading
		loadingView = findViewById(R.id.fullscreen_loading);
		// 显示加载中
		loadingView.setVisibility(View.VISIBLE);
		// 隐藏内容部分
		mainContent.setVisibility(View.GONE);
		// 无网络视图
		noNetworkView = findViewById(R.id.ll_no_network);
		// 点击重新加载按钮
		reloadBtn = findViewById(R.id.reload_layout_btn);
		// 重新加载按钮监听
		reloadBtn.setOnClickListener(new IdentifyNoReloadListener(this));

		// The cast requires ISMApplication to be the application class.
		app = (ISMApplication) getApplication();
		// 获取客户编号
		userId = UserSession.getUserId();
		// 获取session id.
		sessionId = UserSession.getToken();

		progressDialog = new CustomProgressDialog(this, R.style.custom_progress_dialog, R.layout.custom_progress_dialog,
				this.getString(R.string.waiting_2));
		// This dialog serves only unbind requests and can be dismissed only by their callbacks;
		// list loading uses the full-screen loading view instead.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// 列出已绑定身份证列表
		identifyNoList = (LinearLayout) findViewById(R.id.lv_bindidentifynos);
		// 绑定身份证按钮
		bindBtn = findViewById(R.id.bindidno_btn);
		// 获取列表
		loadIdentifyNos();

		// 配置绑定身份证按钮监听
		bindBtn.setOnClickListener(new IdentifyNoBindListener(this));
		app.registerActivity(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
			case R.id.action_goback_home:
				backToMainTab();
			break;
			default:
				success = super.onOptionsItemSelected(item);
			break;
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/**
	 * 已绑定身份证列表的回调：每个身份证一行，最后一行不要分隔线
	 */
	static class IdentifyNoListCallback extends RequestCallback {
		private final AccountIdentifynoManageActivity activity;

		IdentifyNoListCallback(AccountIdentifynoManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The result must be a fastjson JSONArray, or the cast throws ClassCastException.
			// toJavaList maps each element to an IdentifyNo.
			List<IdentifyNo> idNos = ((JSONArray) result).toJavaList(IdentifyNo.class);
			// Old rows are removed first so that a reload does not duplicate them.
			activity.identifyNoList.removeAllViews();
			for (int i = 0; i < idNos.size(); i++) {
				// The second argument is true only for the last index. With three items, rows 0
				// and 1 keep their dividers and row 2 hides its divider. An empty list adds no
				// rows and still shows the content.
				activity.identifyNoList.addView(activity.createItemView(idNos.get(i), i == idNos.size() - 1));
			}
			activity.loadingView.setVisibility(View.GONE);
			activity.mainContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(String message) {
			ToastUtils.show(activity, activity.getString(R.string.identifyno_operate_fail, message));
			// A failure also shows the no-network view, whose reload button retries the load.
			activity.showNoNetwork();
		}

		@Override
		public void onNetworkError() {
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
			activity.showNoNetwork();
		}
	}

	/**
	 * 解除绑定一行的身份证，成功后从列表中去掉这一行
	 */
	static class IdentifyNoUnbindListener extends RequestCallback implements View.OnClickListener {
		/**
		 * One instance per row acts both as the click listener and as the callback of that row's
		 * request.
		 */
		private final AccountIdentifynoManageActivity activity;
		private final String pkIdentifyNo;
		private final View item;

		IdentifyNoUnbindListener(AccountIdentifynoManageActivity activity, String pkIdentifyNo, View item) {
			this.activity = activity;
			this.pkIdentifyNo = pkIdentifyNo;
			this.item = item;
		}

		public void onClick(View v) {
			activity.progressDialog.show();
			activity.requestTask.url = UrlBuilder.unbindIdentifyNoUrl(
					String.valueOf(DeviceUtil.getAppVersion(activity)), activity.userId, pkIdentifyNo);
			// Each click builds a fresh RequestTask2 with this listener as its callback, but
			// reuses the activity's shared requestTask with the url set just above.
			activity.requestTask.execute(new RequestTask2(activity, this, ServerConfig.getInstance()),
					true, activity.sessionId);
		}

		@Override
		public void onSuccess(Object result) {
			activity.progressDialog.dismiss();
			// Only this row is removed; the list is not reloaded.
			activity.identifyNoList.removeView(item);
			ToastUtils.show(activity, activity.getString(R.string.unbind_identifyno_success));
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.identifyno_operate_fail, message));
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * 重新加载
	 */
	static class IdentifyNoReloadListener implements View.OnClickListener {
		private final AccountIdentifynoManageActivity activity;

		IdentifyNoReloadListener(AccountIdentifynoManageActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Reload runs the full load again, starting with the network check.
			activity.loadIdentifyNos();
		}
	}

	/**
	 * 打开绑定身份证界面
	 */
	static class IdentifyNoBindListener implements View.OnClickListener {
		private final AccountIdentifynoManageActivity activity;

		IdentifyNoBindListener(AccountIdentifynoManageActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// Opens the bind screen with a forward slide. After a successful bind, that screen
			// returns here with CLEAR_TOP.
			activity.startActivity(new Intent(activity, AccountBindIdentifynoActivity.class));
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
	}
}
