/*
 * Collects feedback text and optional contact details, sends them to the server and, on success,
 * records them locally and closes. submitFeedback checks the content, serialises a FeedBack object
 * to JSON and, when the network is up, hands it to a request task aimed at the feedback address.
 * The progress dialog and the disabled submit button stay in place until FeedBackRequestCallback
 * ends the request with success, failure or a network error. Each path in submitFeedback that
 * stops before sending also dismisses the dialog and enables the button again.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.TaskConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.vo.FeedBack;
import com.galnovex.ma.platform.modul.feedback.MaFeedbackAgent;

/**
 * 设置　——> 意见反馈
 * 
 */
public class FeedBackSettingActivity extends Activity{

	/** 在实现类内定义自身类名(TAG)常量，为后面log中打印类名用 */
	static final String TAG = FeedBackSettingActivity.class.getName();

	public static int themeResId = R.style.MyTheme;
	
	/** 应用application，用于注册Activity */
	private ISMApplication app;
	/** 操作栏 */
	private ActionBar actionBar;
	/**
	 * Holds the feedback submission address from UrlBuilder.buildFeedBackUrl, which submitFeedback
	 * assigns to request.url.
	 */
	private String userToken;

	ProgressDialog progressDialog;

	View submitButton;
	/** 内容输入框 */
	private EditText contentInput;
	/** 联系方式输入框 */
	private EditText contactInput;
	
	private RequestTask request = new RequestTask(1);

	/**
	 * Replies go to FeedBackRequestCallback, which reads and resets this activity's dialog, button
	 * and input fields.
	 */
	private RequestTask2 networkTask = new RequestTask2(this, new FeedBackRequestCallback(this),
			TaskConfig.defaultSetting());

	/** 将反馈内容转换成请求字符串 */
	private String toXml(FeedBack fb) {
		// Returns null when serialisation fails; the caller then sends nothing.
		String xmlFb = null;
		try {
			xmlFb = JsonUtil.toJson(fb);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());
			// The toast is shown inside this helper, so the caller only has to restore the dialog
			// and the button.
			ToastUtils.show(FeedBackSettingActivity.this, getString(R.string.requestparam_null_tip));
		}
		return xmlFb;
	}

	private void setupActionBar() {
		actionBar.setTitle(R.string.setting_other_feedback);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/** 返回首页时执行跳转 */
	private void goBackHome() {
		finish();
		Intent intent = new Intent(FeedBackSettingActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	final void submitFeedback() {
		String content = contentInput.getText().toString();
		// Whitespace-only content counts as empty: "   " trims to "" and nothing is sent.
		if (content.trim().equals("")) {
			ToastUtils.show(FeedBackSettingActivity.this, getString(R.string.feedback_input_none));
		} else {
			progressDialog.show();
			// Disabling the button blocks a second submit while a request is pending; every
			// callback outcome enables it again.
			submitButton.setEnabled(false);
			FeedBack feedBack = new FeedBack();
			String contactInfo = contactInput.getText().toString();
			// The contact is set only when it has non-blank text, so a blank field leaves the
			// FeedBack contact unset.
			if (contactInfo.trim().length() > 0) {
				feedBack.setContactInfo(contactInfo);
			}
			feedBack.setDescription(content);
			String feedBackXml = toXml(feedBack);
			// If serialisation yields null or blank, the dialog is closed and the button enabled
			// again.
			if (feedBackXml != null && feedBackXml.trim().length() > 0) {
				if (NetworkUtil.isNetworkAvailable(FeedBackSettingActivity.this)) {
					// The url is the feedback address kept in userToken; the JSON text is passed
					// to execute together with false and a null last argument.
					request.url = userToken;
					request.execute(networkTask, feedBackXml, false,null);
				} else {
					progressDialog.dismiss();
					ToastUtils.show(FeedBackSettingActivity.this, getString(R.string.common_network_error_hint));
					submitButton.setEnabled(true);
				}
			} else {
				progressDialog.dismiss();
				submitButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(themeResId);

		app = (ISMApplication) getApplication();
		actionBar = getActionBar();

		setupActionBar();

		setContentView(R.layout.setting_feedback);

		// The dialog cannot be cancelled, so it closes only when submitFeedback or the callback
		// dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.waiting));
		// 设置为不可以按后退键取消
		progressDialog.setCancelable(false);
		// 设置为不可以点击外部取消
		progressDialog.setCanceledOnTouchOutside(false);

		// 取得布局元素
		submitButton = findViewById(R.id.submit_btn);
		contentInput = (EditText) findViewById(R.id.feedback_content);
		contactInput = (EditText) findViewById(R.id.feedback_contactInfo);

		// 获取意见反馈的提交地址
		userToken = UrlBuilder.buildFeedBackUrl();

		//设置提交按钮事件
		submitButton.setOnClickListener(new FeedBackSubmitClickListener(this));

		app.registerActivity(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载返回首页菜单
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/** 响应actionbar上的返回键和返回首页菜单 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goBackHome();
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/**
	 * 提交按钮
	 */
	static class FeedBackSubmitClickListener implements View.OnClickListener {
		private final FeedBackSettingActivity activity;

		FeedBackSubmitClickListener(FeedBackSettingActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.submitFeedback();
		}
	}

	/**
	 * 提交反馈的结果：成功后记入反馈列表（MaFeedbackAgent）并关闭界面
	 */
	static class FeedBackRequestCallback extends RequestCallback {
		private final FeedBackSettingActivity activity;

		FeedBackRequestCallback(FeedBackSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The dialog and button are restored before the activity finishes, so no dialog is
			// left showing when the window closes.
			activity.progressDialog.dismiss();
			activity.submitButton.setEnabled(true);
			// The saved text is read again from the input fields when the reply arrives, not from
			// the FeedBack object that was sent.
			MaFeedbackAgent.saveFeedback(activity, activity.contentInput.getText().toString(),
					activity.contactInput.getText().toString());
			ToastUtils.show(activity, activity.getString(R.string.feedback_submit_success));
			activity.finish();
		}

		@Override
		public void onFailure(String message) {
			activity.progressDialog.dismiss();
			activity.submitButton.setEnabled(true);
			// The server's failure message is shown as it was received.
			ToastUtils.show(activity, message);
		}

		@Override
		public void onNetworkError() {
			activity.progressDialog.dismiss();
			activity.submitButton.setEnabled(true);
			ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
		}
	}
}
