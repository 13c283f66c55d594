/*
 * Shows one product module's evaluation items loaded from the server, lets the user mark each item
 * satisfied or unsatisfied, and submits the marks. onCreate reads the session token, server
 * address and device code, takes the module from the intent extras, wires the buttons and then
 * calls loadEvaluates. ProductEvaluatesCallback parses the reply into an EvaluatesVO, and
 * populateEvaluates builds one row per item and keeps that object in the evaluates field. The
 * toggle listeners write each choice into that object, and submitEvaluates serializes the same
 * object. Pressing submit disables submit and cancel; every early return in submitEvaluates and
 * the submit doFail turn them back on.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback2;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.EvaluateVO;
import com.galnovex.ism.vo.EvaluatesVO;

import java.util.List;

/**
 * 产品评价Activity
 *
 */
@SuppressLint("InflateParams")
public class EvaluateProductActivity extends Activity {
	static final String tag = EvaluateProductActivity.class.getName();
	
	/**
	 * Public and static, so a change here affects every instance created afterwards; onCreate
	 * applies it with setTheme.
	 */
	public static int themeId = R.style.MyTheme;
	
	/** 建立双向联系第四步：在Acitity中定义一个ISMApplication类型的变量 **/
	private ISMApplication app;
	
	private ActionBar actionBar;
	// 用户token
	private String token;
	// 服务器地址
	private String appKey;
	// 设备编号
	private String deviceCode;
	// 模块id
	String moduleId;
	// 产品版本
	String productVersion;
	// 模块名
	String moduleName;
	
	// 评价项列表容器
	private LinearLayout evaluatesContainer;
	
	// 评价对象
	private EvaluatesVO evaluates;

	// 操作区布局
	View actionsLayout;
	// 提交按钮
	View submitButton;
	// 取消按钮
	View cancelButton;
	// 重新评价按钮
	View updateButton;
	
	// 撰写评论按钮
	private Button commentButton;
	
	// 加载对话框
	ProgressDialog progressDialog;
	
	/**
	 * Load pair: dataLoader carries the URL and loadHandler sends the reply to
	 * ProductEvaluatesCallback. Both are built as field initializers, so they exist before
	 * onCreate runs.
	 */
	private RequestTask dataLoader = new RequestTask(0);
	private RequestTask2 loadHandler = new RequestTask2(this, new ProductEvaluatesCallback(), ServerConfig.getInstance());
	
	/**
	 * A separate pair for submitting, so the submit reply reaches ProductEvaluatesSubmitCallback
	 * and not the load callback.
	 */
	private RequestTask submitLoader = new RequestTask(1);
	private RequestTask2 submitHandler = new RequestTask2(this, new ProductEvaluatesSubmitCallback(), ServerConfig.getInstance());

	/** api method start **/
	
	/**
	 * <br> Description: 填充评价项
	 */
	final void populateEvaluates(EvaluatesVO evaluates) {
		// Clears rows from any earlier call so a repeated populate does not stack duplicate rows.
		evaluatesContainer.removeAllViews();
		// Stored so that submitEvaluates serializes the same item objects the toggle listeners
		// below change in place.
		this.evaluates = evaluates;
		
		// An empty list leaves the container empty, and submitEvaluates then rejects the submit
		// because no item has a value.
		List<EvaluateVO> datas = evaluates.getDatas();
		
		// 已经评价
		boolean hasBeanEvaluated = evaluates.isHasBeanEvaluated();
		
		// Already evaluated: hide the submit/cancel area and offer the re-evaluate button.
		// Otherwise the reverse.
		if(hasBeanEvaluated) {
			actionsLayout.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
		} else {
			actionsLayout.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
		}

		// One evaluate_item row per item, in list order. It is inflated without a parent, which is
		// why the class suppresses InflateParams, and it is attached by addView at the end of the
		// loop.
		for (EvaluateVO each : datas) {
			// The server value is read before any listener exists, so the echo below sees what the
			// server sent.
			String isSatified = each.getIssatified();
			
			View evItemView = LayoutInflater.from(this).inflate(R.layout.evaluate_item, null);
			
			TextView evItemNameTextView = (TextView) evItemView.findViewById(R.id.item_name_tv);
			// The label is the name followed by a full-width colon. String.valueOf shows a null
			// name as "null".
			evItemNameTextView.setText(new StringBuilder(String.valueOf(each.getName())).append("：").toString());
			
			ToggleButton unsatisfiedToggleButton = (ToggleButton)evItemView.findViewById(R.id.unsatisfied_tbn);
			ToggleButton satisfiedTBN = (ToggleButton)evItemView.findViewById(R.id.satisfied_tbn);
			
			// The two toggles behave as a pair. Checking one unchecks the other, and that uncheck
			// fires the other listener with false, which does nothing. Unchecking a toggle
			// directly also writes nothing, so the item keeps its last value.
			satisfiedTBN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked) {
						unsatisfiedToggleButton.setChecked(false);
						
						// "1" marks satisfied; the echo below checks for the same string.
						each.setIssatified("1");
					}
				}
			});
			
			unsatisfiedToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked) {
						satisfiedTBN.setChecked(false);
						// Any value other than "1" is echoed as unsatisfied, and this listener
						// stores "0".
						each.setIssatified("0");
					}
				}
			});

			// 回显已经评价过的内容
			if(hasBeanEvaluated) {
				// A null or blank value leaves both toggles unchecked. setChecked here fires the
				// listeners above, which write the value back in normalized form; for example " 1
				// " is stored again as "1".
				if (isSatified != null && isSatified.trim().length() > 0) {  // 评价过的
					if ("1".equals(isSatified.trim())) {
						satisfiedTBN.setChecked(true);
					} else {
						unsatisfiedToggleButton.setChecked(true);
					}
				}
				// 设置不让再改了
				unsatisfiedToggleButton.setEnabled(false);
				// Echoed answers stay read-only until the re-evaluate button calls enableItems.
				satisfiedTBN.setEnabled(false);
			}

			evaluatesContainer.addView(evItemView);
		}
	}
	
	/**
	 * <br> Description: convert EvaluatesVO to request string
	 * 
	 * @param evaluates 评价对象
	 * @return 转换结果，失败时为null
	 */
	private String toXml(EvaluatesVO evaluates) {
		// Returns null after logging and toasting if serialization throws. submitEvaluates treats
		// null or blank as a reason to stop.
		String jsonStr = null;
		try {
			jsonStr = JsonUtil.toXml(evaluates);
		} catch(Exception e) {
			Log.e(tag, "EvaluatesVO to xml error:" + e.getMessage());
			ToastUtils.show(EvaluateProductActivity.this, getString(R.string.requestparam_null_tip));
		}
		
		return jsonStr;
	}
	
	/**
	 * <br> Description: 加载评价项
	 */
	private void loadEvaluates() {
		// The load URL carries device code, token and module id. The appKey passed to execute
		// holds the value of UserSession.getServerUrl().
		String url = UrlBuilder.buildProductEvaluatesUrl(deviceCode, token, this.moduleId);
		this.dataLoader.url = url;
		this.dataLoader.execute(loadHandler, true, appKey);
	}
	
	/**
	 * <br> Description: 提交评价项
	 */
	final void submitEvaluates() {
		// EvaluatesVO is null
		if(this.evaluates == null) {
			// Reached when submit is pressed before a load has stored any evaluates, for example
			// after a failed parse. The click handler disabled both buttons, so each early return
			// turns them back on.
			ToastUtils.show(EvaluateProductActivity.this, "评价内容evaluatesVO为null");
			
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			
			return;
		}
		
		// 至少评价一项
		final List<EvaluateVO> evaluateList = this.evaluates.getDatas();
		// At least one item must be non-blank. For example, items valued null, "" and "0" pass
		// because of the third.
		boolean isSelect = false;
		for(EvaluateVO each : evaluateList) {
			String isSatified = each.getIssatified();
			
			if(isSatified != null && isSatified.trim().length() > 0) {
				isSelect = true;
				
				break;
			}
		}
		
		if(!isSelect) {
			ToastUtils.show(EvaluateProductActivity.this, "至少需要对其中一项进行评价，请检查");
			
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			
			return;
		}
		
		// show process
		progressDialog.setMessage(getString(R.string.submitting));
	    // The dialog is shown before serialization, so every later failure path must dismiss it.
	    progressDialog.show();
		
		// 为提交做准备，获取提交地址、提交参数等
		String json =  toXml(this.evaluates);
		// A blank result is handled the same as a serialization failure.
		if(json == null || json.trim().length() <= 0) {
			progressDialog.dismiss();
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			return;
		}
		
        boolean isNetworkOpen = NetworkUtil.isNetworkAvailable(EvaluateProductActivity.this);
		if(!isNetworkOpen) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateProductActivity.this, getString(R.string.common_network_error_hint));
			
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			
			return;
		}
		
		// submit
		String url = UrlBuilder.buildProductEvaluateSubmitUrl(deviceCode);
		
		this.submitLoader.url = url;
		
		// The serialized text is sent as the request body. From here the buttons stay disabled
		// unless the submit doFail runs.
		this.submitLoader.execute(submitHandler, json, true, appKey);
	}
	
	/**
	 * go到首页
	 */
	private void goBackHome() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainTabActivity to the front and closes the
		// activities above it.
		finish();

		Intent i = new Intent(EvaluateProductActivity.this, MainTabActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * <br> Description: enabled items
	 */
	final void enableItems() {
		// Turns both toggles back on in every row. It assumes each child of the container is an
		// evaluate_item row, as populateEvaluates builds it.
		final int childCount = evaluatesContainer.getChildCount();
		
		for(int i = 0; i < childCount; i++) {
			View eachItemView = evaluatesContainer.getChildAt(i);
			
			ToggleButton satisfiedTBN = (ToggleButton)eachItemView.findViewById(R.id.satisfied_tbn);
			ToggleButton unsatisfiedToggleButton = (ToggleButton)eachItemView.findViewById(R.id.unsatisfied_tbn);
			
			// enable
			satisfiedTBN.setEnabled(true);
			unsatisfiedToggleButton.setEnabled(true);
		}
	}
	
	/** api method end **/
	
	private void initActionBar() {
		// The module name comes from the intent extras; if that extra is missing, the title reads
		// "null".
		actionBar.setTitle("请对" + moduleName + "模块进行评价");
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//在ActionBar上显示ActionBar的Title
		actionBar.setDisplayShowTitleEnabled(true);
		//不在ActionBar上显示Home图标
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/** super method start **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set after super.onCreate but before setContentView, so the layout below is
		// inflated with it.
		setTheme(themeId);
		
		actionBar = this.getActionBar();
		
		setContentView(R.layout.evaluate_page);
		
		app = (ISMApplication)getApplication();
		
		token = UserSession.getToken();
		appKey = UserSession.getServerUrl();
		// device code
		deviceCode = String.valueOf(DeviceUtil.getDeviceId(this));

		// The back key and outside touches cannot cancel the dialog, so only the code paths that
		// call dismiss close it.
		progressDialog = new ProgressDialog(this);
		// Disable the back button
		progressDialog.setCancelable(false);
		// disable outside touch
		progressDialog.setCanceledOnTouchOutside(false);

		// The three keys match those put by EvaluateReportListActivity and by the comment button
		// below; getExtras returning null would throw here.
		Bundle bundle = getIntent().getExtras();  // 获取传递来的Bundle对象
		this.moduleId = bundle.getString("product_moduleId");
		this.productVersion = bundle.getString("product_version");
		this.moduleName = bundle.getString("product_moduleName");
	    
	    //设置ActionBar
	    initActionBar();
		
		submitButton = this.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons are disabled before submitting, so repeated taps cannot start a
				// second request while one is running.
				v.setEnabled(false);
				
				cancelButton.setEnabled(false);
				
				submitEvaluates();
			}
		});

		cancelButton = this.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EvaluateProductActivity.this.finish();
			}
		});
		
		updateButton = this.findViewById(R.id.update_btn);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-evaluate: unlock the toggles and bring back submit/cancel. The echoed choices
				// stay, so submitting unchanged sends them again.
				EvaluateProductActivity.this.enableItems();
				
				EvaluateProductActivity.this.actionsLayout.setVisibility(View.VISIBLE);
				EvaluateProductActivity.this.updateButton.setVisibility(View.GONE);
			}
		});

		evaluatesContainer = (LinearLayout) findViewById(R.id.evaluates_ll);
		
		
		actionsLayout = this.findViewById(R.id.actions_ll);
		
		commentButton = (Button)this.findViewById(R.id.comment_button);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same three module extras on, then finishes this screen.
				Intent i = new Intent(EvaluateProductActivity.this, CommentForProductEvaluateActivity.class);
				
				Bundle b = new Bundle();
				// 评论的模块
				b.putString("product_moduleId", moduleId);
				b.putString("product_version", productVersion);
				b.putString("product_moduleName", moduleName);
				
				i.putExtras(b);
				
				EvaluateProductActivity.this.startActivity(i);
				
				EvaluateProductActivity.this.finish();
			}
		});

		// This must run after evaluatesContainer, actionsLayout and updateButton are found,
		// because populateEvaluates uses all three.
		this.loadEvaluates();
		
		// 建立双向联系第五步：调用ISMApplication的注册方法进行注册
	    app.registerActivity(this);
	}
	
	/**
	 * 为当前activity装载menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the go-home item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
        switch(item.getItemId()) {
        case android.R.id.home:  // "返回"按钮Id，由系统API定义
            finish();  // 返回父界面
            // Slide animation for leaving toward the parent screen.
            this.overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
            
            break;
    
        case R.id.action_goback_home:  // go back home menu Id
        	goBackHome();
            
            break;
        
        default:
        	result = super.onOptionsItemSelected(item);
            
            break;
        }
        
        return result;
	}
	
	/** super method end **/
	
	/**
	 * 这个是调用产品获取评价项接口
	 *
	 */
	private final class ProductEvaluatesCallback implements RequestCallback2 {
		public ProductEvaluatesCallback() {
		}

		@Override
		public void doSuccess(String responseContent) {
			// The loading dialog is not shown for this request. On a parse failure the toast is
			// all that happens: no rows are built and evaluates keeps its earlier value.
			Log.v(tag, "product evaluates json:" + responseContent);

			if(responseContent == null) {
				ToastUtils.show(EvaluateProductActivity.this, "服务器响应内容为空");
				
				return;
			}
			
			EvaluatesVO evaluatesVO = null;
			try {
				evaluatesVO = JsonUtil.fromXml(responseContent, EvaluatesVO.class);
			} catch(Exception e) {
				ToastUtils.show(EvaluateProductActivity.this, "解析服务器响应内容异常：" + e.getMessage());
				
				return;
			}
			
			// Builds the rows and stores the object for submitting.
			EvaluateProductActivity.this.populateEvaluates(evaluatesVO);
		}

		@Override
		public void doFail(String errormsg) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateProductActivity.this, errormsg);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			progressDialog.dismiss();
			
			// The session failure is handed to LoginResult.
			LoginResult.doWhenLoginFailed(EvaluateProductActivity.this);
		}
	}
	
	/**
	 * 这个是调用产品提交评价接口的CallBack
	 *
	 */
	private final class ProductEvaluatesSubmitCallback implements RequestCallback2 {
		public ProductEvaluatesSubmitCallback() {
		}

		@Override
		public void doSuccess(String responseContent) {
			// After a successful submit, the screen opens the evaluation report list and closes
			// itself.
			progressDialog.dismiss();
			
			Log.v(tag, "product evaluates submit success json:" + responseContent);

			// 去EvaluateReportList界面
			Intent i = new Intent(EvaluateProductActivity.this, EvaluateReportListActivity.class);
			EvaluateProductActivity.this.startActivity(i);
			
			EvaluateProductActivity.this.finish();
		}

		@Override
		public void doFail(String errormsg) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateProductActivity.this, errormsg);
			
			// Turns the buttons back on so the user can retry.
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			// The dialog is dismissed here too, as in doFail.
			progressDialog.dismiss();
			// Only the dialog is closed here; submit and cancel stay disabled.
			LoginResult.doWhenLoginFailed(EvaluateProductActivity.this);
		}
	}

}
