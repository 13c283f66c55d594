/*
 * Lets the user evaluate another user for one service bill. onCreate reads the target user id and
 * service bill id from the extras and loads the items. EvaluatesCallback checks the reply's ecode,
 * warns if the bill was already evaluated, sets the title from buildTitle, stores the object and
 * calls populateEvaluates. Toggles write "1" or "0" into the stored items, and submitEvaluates
 * demands that every item has a value before it serializes and sends them. Submit success toasts
 * and finishes; submit and cancel are disabled during a submit and turned back on at each early
 * return and in the submit doFail.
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
import com.galnovex.ism.util.ResourceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.EvaluateVO;
import com.galnovex.ism.vo.EvaluatesVO;

import java.util.List;

/**
 * 顾问||开发者||技术支持评价
 */
@SuppressLint("InflateParams")
public class EvaluateUserActivity extends Activity {
	static final String tag = EvaluateUserActivity.class.getName();
	
	/**
	 * Public and static, so a change here affects every later instance; onCreate applies it with
	 * setTheme.
	 */
	public static int themeId = R.style.MyTheme;
	
	/** 建立双向联系第四步：在Acitity中定义一个ISMApplication类型的变量 **/
	private ISMApplication app;
	
	ActionBar actionBar;
	// 用户token
	private String token;
	// 服务器地址
	private String serverUrl;
	// 设备编号
	private String deviceCode;
	// 目标用户id
	String targetUserId;
	// 服务单据id
	String serviceBillId;
	
	// 评价项列表容器
	private LinearLayout evaluatesContainer;
	
	// 评价对象
	EvaluatesVO evaluates;
	
	// 操作区布局
	View actionsLayout;
	// 提交按钮
	View submitButton;
	// 取消按钮
	View cancelButton;
	
	// 撰写评论按钮
	private Button commentButton;
	
	// 加载对话框
	ProgressDialog progressDialog;
	
	/**
	 * Load pair: the URL goes on dataLoader, and loadHandler sends the reply to EvaluatesCallback.
	 */
	private RequestTask dataLoader = new RequestTask(0);
	private RequestTask2 loadHandler = new RequestTask2(this, new EvaluatesCallback(), ServerConfig.getInstance());
	
	/**
	 * A separate pair, so the submit reply reaches EvaluatesSubmitCallback.
	 */
	private RequestTask submitLoader = new RequestTask(1);
	private RequestTask2 submitHandler = new RequestTask2(this, new EvaluatesSubmitCallback(), ServerConfig.getInstance());

	/** api method start **/
	
	/**
	 * <br> Description: 填充评价项
	 */
	final void populateEvaluates(EvaluatesVO evaluates) {
		// Rows are appended to whatever the container already holds. Here it runs once, from the
		// load callback started in onCreate.
		List<EvaluateVO> datas = evaluates.getDatas();
		
		// 已经评价
		boolean hasBeanEvaluated = evaluates.isHasBeanEvaluated();
		
		// Already evaluated: submit/cancel are hidden, and this screen offers no re-evaluate
		// button.
		if(hasBeanEvaluated) {
			actionsLayout.setVisibility(View.GONE);
		} else {
			actionsLayout.setVisibility(View.VISIBLE);
		}
		for (EvaluateVO each : datas) {
			String isSatified = each.getIssatified();
			
			// One evaluate_item row per item, inflated without a parent and attached by addView at
			// the end of the loop.
			View evItemView = LayoutInflater.from(this).inflate(R.layout.evaluate_item, null);
			
			TextView evItemNameTextView = (TextView) evItemView.findViewById(R.id.item_name_tv);
			// The label is the name and a full-width colon; a null name shows as "null".
			evItemNameTextView.setText(new StringBuilder(String.valueOf(each.getName())).append("：").toString());
			
			final ToggleButton unsatisfiedToggleButton = (ToggleButton)evItemView.findViewById(R.id.unsatisfied_tbn);
			final ToggleButton satisfiedTBN = (ToggleButton)evItemView.findViewById(R.id.satisfied_tbn);
			
			// Checking one toggle unchecks its partner and stores "1" (satisfied) or "0".
			// Unchecking stores nothing, so an item keeps its last choice.
			satisfiedTBN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked) {
						unsatisfiedToggleButton.setChecked(false);
						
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
						each.setIssatified("0");
					}
				}
			});
			
			if(hasBeanEvaluated) { // 已经评价过，则执行回显代码
				// When already evaluated, "1" checks satisfied and any other value checks
				// unsatisfied. setChecked fires the listeners, which write "1" or "0" back into
				// the item.
				if ( "1".equals(isSatified.trim())) {
					satisfiedTBN.setChecked(true);
				} else {
					unsatisfiedToggleButton.setChecked(true);
				}
				// 设置不让改了
				unsatisfiedToggleButton.setEnabled(false);
				// Answers that were already given stay read-only.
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
		// Returns null after logging and toasting if serialization throws; the caller then stops.
		String jsonStr = null;
		try {
			jsonStr = JsonUtil.toXml(evaluates);
		} catch(Exception e) {
			Log.e(tag, "EvaluatesVO to xml error:" + e.getMessage());
			ToastUtils.show(EvaluateUserActivity.this, getString(R.string.requestparam_null_tip));
		}
		
		return jsonStr;
	}
	
	/**
	 * <br> Description: 加载评价项
	 */
	private void loadEvaluates() {
		// The URL names both the evaluated user and the service bill. The reply goes to
		// EvaluatesCallback.
		String url = UrlBuilder.buildUserEvaluatesUrl(deviceCode, token, targetUserId, serviceBillId);
		this.dataLoader.url = url;
		
		this.dataLoader.execute(loadHandler, true, serverUrl);
	}
	
	/**
	 * <br> Description: 利用被评价用户的角色和名称生成一个title
	 * 
	 * @param evaluates 评价对象
	 * @return title
	 */
	final String buildTitle(EvaluatesVO evaluates) {
		String toUserName = evaluates.getTousername();
		String toUserType = evaluates.getTousertype();
		
		// The role text is looked up by resource name. For example, a user type of X resolves to
		// the string resource userrole_X.
		String toUserTypeDesc = getString(ResourceUtil.getStringId(this, "userrole_" + toUserType));
		
		// 18 is only the starting capacity; the builder grows when the role and name make the
		// title longer.
		StringBuilder title = new StringBuilder(18);
		title.append("请对").append(toUserTypeDesc).append(toUserName).append("进行评价");
		
		return title.toString();
	}
	
	/**
	 * <br> Description: 提交评价项
	 */
	final void submitEvaluates() {
		// EvaluatesVO is null
		if(this.evaluates == null) {
			// Reached when the load did not store an evaluates object. The click handler disabled
			// both buttons, so they are turned back on here.
			ToastUtils.show(EvaluateUserActivity.this, "评价内容evaluatesVO为null");
			
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			
			return;
		}
		
		// All required
		final List<EvaluateVO> evaluateList = this.evaluates.getDatas();
		// Every item needs a non-blank value. For example, values "1" and null stop at the second
		// item with a toast.
		for(EvaluateVO each : evaluateList) {
			String isSatified = each.getIssatified();
			
			if(isSatified == null || isSatified.trim().length() <= 0) {
				ToastUtils.show(EvaluateUserActivity.this, "每一项都必须评价，请检查");
				
				submitButton.setEnabled(true);
				cancelButton.setEnabled(true);
				
				return;
			}
		}
		
		// show process
		progressDialog.setMessage(getString(R.string.submitting));
	    // The dialog is shown before serialization, so every later failure path dismisses it.
	    progressDialog.show();
		
		// 为提交做准备，获取提交地址、提交参数等
		String json =  toXml(this.evaluates);
		// A blank result is handled like a serialization failure.
		if(json == null || json.trim().length() <= 0) {
			progressDialog.dismiss();
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			return;
		}
		
        // Network is checked only after the request text has been built.
        boolean isNetworkOpen = NetworkUtil.isNetworkAvailable(EvaluateUserActivity.this);
		if(!isNetworkOpen) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateUserActivity.this, getString(R.string.common_network_error_hint));
			
			submitButton.setEnabled(true);
			cancelButton.setEnabled(true);
			
			return;
		}
		
		// submit
		String url = UrlBuilder.buildUserEvaluateSubmitUrl(deviceCode);
		this.submitLoader.url = url;
		// The request text is the body. The buttons stay disabled unless the submit doFail runs.
		this.submitLoader.execute(submitHandler, json, true, serverUrl);
	}
	
	/**
	 * go到首页
	 */
	private void goBackHome() {
		finish();


		Intent i = new Intent(EvaluateUserActivity.this, MainTabActivity.class);
        // CLEAR_TOP brings an existing MainTabActivity to the front and closes the activities
        // above it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * <br> Description: disabled items
	 */
	final void disableItems() {
		final int childCount = evaluatesContainer.getChildCount();
		
		for(int i = 0; i < childCount; i++) {
			View eachItemView = evaluatesContainer.getChildAt(i);
			
			ToggleButton satisfiedTBN = (ToggleButton)eachItemView.findViewById(R.id.satisfied_tbn);
			ToggleButton unsatisfiedToggleButton = (ToggleButton)eachItemView.findViewById(R.id.unsatisfied_tbn);
			
			// disable
			satisfiedTBN.setEnabled(false);
			unsatisfiedToggleButton.setEnabled(false);
		}
	}
	
	/** api method end **/
	
	private void initActionBar() {
		// A placeholder; the load callback replaces it with the title from buildTitle.
		actionBar.setTitle("评价");
		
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
		// The theme is set after super.onCreate but before setContentView.
		setTheme(themeId);
		
		actionBar = this.getActionBar();
		
		setContentView(R.layout.evaluate_page);
		
		app = (ISMApplication)getApplication();
		
		token = UserSession.getToken();
		serverUrl = UserSession.getServerUrl();
		
		deviceCode = String.valueOf(DeviceUtil.getDeviceId(this));
		
		// The back key and outside touches cannot cancel the dialog; only code calls close it.
		progressDialog = new ProgressDialog(this);
		// Disable the back button
		progressDialog.setCancelable(false);
		// disable outside touch
		progressDialog.setCanceledOnTouchOutside(false);

		// The keys match those the comment button below puts for the comment screen.
		Bundle bundle = getIntent().getExtras();  // 获取传递来的Bundle对象
		this.targetUserId = bundle.getString("target_userid");
		this.serviceBillId = bundle.getString("pk_servicebill");
	    
	    //设置ActionBar
	    initActionBar();
		
		submitButton = this.findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling both buttons stops a second submit while one is in flight.
				v.setEnabled(false);
				
				cancelButton.setEnabled(false);
				
				submitEvaluates();
			}
		});

		cancelButton = this.findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EvaluateUserActivity.this.finish();
			}
		});

		evaluatesContainer = (LinearLayout) findViewById(R.id.evaluates_ll);
		
		
		actionsLayout = this.findViewById(R.id.actions_ll);
		
		commentButton = (Button)this.findViewById(R.id.comment_button);
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the same user and bill ids to the comment screen, then closes this one.
				Intent i = new Intent(EvaluateUserActivity.this, CommentForUserEvaluateActivity.class);
				
				Bundle b = new Bundle();
				// 评论的对象和服务单id
				b.putString("target_userid", EvaluateUserActivity.this.targetUserId);
				b.putString("pk_servicebill", EvaluateUserActivity.this.serviceBillId);
				
				i.putExtras(b);
				
				EvaluateUserActivity.this.startActivity(i);
				
				EvaluateUserActivity.this.finish();
			}
		});

		// The container and actionsLayout are found above, because populateEvaluates uses both.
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
	 * 这个是调用获取评价项接口的CallBack
	 *
	 */
	private final class EvaluatesCallback implements RequestCallback2 {
		public EvaluatesCallback() {
		}

		@Override
		public void doSuccess(String responseContent) {
			// The loading dialog is not shown for this request.
			Log.v(tag, "service bill evaluates json:" + responseContent);

			if(responseContent == null) {
				ToastUtils.show(EvaluateUserActivity.this, "服务器响应内容为空");
				
				return;
			}
			
			EvaluatesVO evaluatesVO = null;
			try {
				evaluatesVO = JsonUtil.fromXml(responseContent, EvaluatesVO.class);
				
				// An ecode of 0 means success. Any other value goes to
				// LoginResult.handleNotZeroECode with the server message, or with request_failed
				// when that message is empty, and evaluates stays unset.
				int ecode = evaluatesVO.getEcode();
				
				if(ecode != 0) { // 失败
					String errormsg = evaluatesVO.getErrormsg();
					if(errormsg == null || errormsg.length() <= 0) {
						errormsg = EvaluateUserActivity.this.getString(R.string.request_failed);
					}
					
					// common handle
					LoginResult.handleNotZeroECode(EvaluateUserActivity.this, errormsg);
					
					return;
				} else { // 成功
					// The bill is already evaluated: the toast names the earlier date when the
					// reply has one.
					if(evaluatesVO.isHasBeanEvaluated()) { // 已经评价过
						String evaluatedDate = evaluatesVO.getEvaluateddate();
						if(evaluatedDate != null && evaluatedDate.length() > 0) {
							ToastUtils.show(EvaluateUserActivity.this, "您已经于" + evaluatedDate + "评价过该服务单据，不必重复评价。");
						} else {
							ToastUtils.show(EvaluateUserActivity.this, "您已经评价过该服务单据，不必重复评价。");
						}
					}
					
					// Anything that throws inside this block, buildTitle included, is caught
					// below, and then no items are stored or shown.
					EvaluateUserActivity.this.actionBar.setTitle(EvaluateUserActivity.this.buildTitle(evaluatesVO));
				}
			} catch(Exception e) {
				ToastUtils.show(EvaluateUserActivity.this, "解析服务器响应内容异常：" + e.getMessage());
				
				return;
			}
			
			// Stored before the rows are built, so submitEvaluates serializes the same objects the
			// toggles change.
			EvaluateUserActivity.this.evaluates = evaluatesVO;
			EvaluateUserActivity.this.populateEvaluates(evaluatesVO);
		}

		@Override
		public void doFail(String errormsg) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateUserActivity.this, errormsg);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			progressDialog.dismiss();
			
			LoginResult.doWhenLoginFailed(EvaluateUserActivity.this);
		}
	}
	
	/**
	 * 这个是调用提交评价项接口的CallBack
	 *
	 */
	private final class EvaluatesSubmitCallback implements RequestCallback2 {
		public EvaluatesSubmitCallback() {
		}

		@Override
		public void doSuccess(String responseContent) {
			progressDialog.dismiss();
			
			Log.v(tag, "service bill evaluates submit success json:" + responseContent);

			// Tells the user the screen is returning, then closes it.
			ToastUtils.show(EvaluateUserActivity.this, getString(R.string.goback_hint));
			
			EvaluateUserActivity.this.finish();
		}

		@Override
		public void doFail(String errormsg) {
			progressDialog.dismiss();
			
			ToastUtils.show(EvaluateUserActivity.this, errormsg);
			
			submitButton.setEnabled(true);
			// Turns the buttons back on so the user can retry.
			cancelButton.setEnabled(true);
		}

		@Override
		public void doTokenInvalidFailed(String tip) {
			progressDialog.dismiss();
			
			LoginResult.doWhenLoginFailed(EvaluateUserActivity.this);
			
			// Unlike the load callback, this one also closes the screen after LoginResult handles
			// the session failure.
			EvaluateUserActivity.this.finish();
		}
	}

}
