/*
 * Lists the evaluation reports as five tappable rows. The department, consultant, developer and
 * supporter rows each call openReport with a fixed type string and a title resource, and it opens
 * EvaluteReportViewActivity with a page URL built from device code, token and type. The product
 * row branches on UserSession.getProductCount: more than one product opens ProductListActivity;
 * otherwise EvaluateProductActivity opens with module extras taken from
 * UserSession.getProductPortalVO(). Session values are read once in onCreate and reused by every
 * click.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.ProductPortalVO;

public class EvaluateReportListActivity extends Activity {
	private static final String tag = EvaluateReportListActivity.class.getName();
	
	/**
	 * Public and static, so a change here affects every later instance; onCreate applies it with
	 * setTheme.
	 */
	public static int themeId = R.style.MyTheme;
	
	/** 建立双向联系第四步：在Acitity中定义一个ISMApplication类型的变量 **/
	private ISMApplication app;
	
	private ActionBar actionBar;
	// 用户token
	String token;
	// 当前组织
	private String orgId;
	// 服务器地址
	private String serverUrl;
	// 设备编号
	String deviceCode;
	
	// 部门
	private View departmentItem;
	// 顾问
	private View consultantItem;
	// 开发者
	private View developerItem;
	// 技术支持
	private View supporterItem;
	// 产品
	private View productItem;
	
	// Loading process
	private ProgressDialog progressDialog;
	
	private void initActionBar() {
		// The title comes from a string resource; the rest of the setup shows an up arrow without
		// the home icon.
		actionBar.setTitle(R.string.EvaluateReport_title);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//显示ActionBar的Title
		actionBar.setDisplayShowTitleEnabled(true);
		//不在ActionBar上显示Home图标
		actionBar.setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * 打开一种评价报表（部门、顾问、开发者、技术支持）的页面
	 */
	final void openReport(String type, int titleId) {
		// The type string only goes into the page URL. The title text is resolved here and passed
		// on, and the viewer reads both extras, "url" and "actionbar_title".
		Intent i = new Intent(EvaluateReportListActivity.this, EvaluteReportViewActivity.class);
		i.putExtra("url", UrlBuilder.buildEvaluateReportPageUrl(deviceCode, token, type));
		i.putExtra("actionbar_title", getString(titleId));
		startActivity(i);
	}

	/** super method start **/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView, so the layout is inflated with it.
		setTheme(themeId);
		
		setContentView(R.layout.evaluate_report_list);
		
		app = (ISMApplication)getApplication();
		
		token = UserSession.getToken();
		// The report rows send token and deviceCode with the report page's url; orgId, serverUrl
		// and progressDialog are only set up in this screen.
		orgId = UserSession.getTenantId();
		// server url
		serverUrl = UserSession.getServerUrl();
		// device code
		deviceCode = String.valueOf(DeviceUtil.getDeviceId(this));
		
		actionBar = this.getActionBar();
	    
	    //设置ActionBar
	    initActionBar();
		
		progressDialog = new ProgressDialog(EvaluateReportListActivity.this);
		progressDialog.setMessage(getString(R.string.waiting));
		// Disable the back button
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		
		// item initialize
		departmentItem = this.findViewById(R.id.report_item_department_rl);
		consultantItem = this.findViewById(R.id.report_item_consultant_rl);
		developerItem = this.findViewById(R.id.report_item_developer_rl);
		supporterItem = this.findViewById(R.id.report_item_supporter_rl);
		productItem = this.findViewById(R.id.report_item_product_rl);
		
		// Each of the four report rows differs only in its type string and title resource.
		departmentItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go page
				openReport("department", R.string.evaluate_report_department);
			}
		});
		
		consultantItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go page
				openReport("consultant", R.string.evaluate_report_consultant);
			}
		});
		
		developerItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go page
				openReport("developer", R.string.evaluate_report_developer);
			}
		});
		
		supporterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go page
				openReport("supporter", R.string.evaluate_report_supporter);
			}
		});
		
		productItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 多个产品
				if(UserSession.getProductCount() > 1) {
					// With more than one product, the user first picks a product in
					// ProductListActivity.
					Intent i = new Intent(EvaluateReportListActivity.this, ProductListActivity.class);
					
					EvaluateReportListActivity.this.startActivity(i);
				}
				// 单个产品
				else {
					// Any count of one or less lands here, and the single portal product in
					// UserSession is evaluated directly.
					Intent i = new Intent(EvaluateReportListActivity.this, EvaluateProductActivity.class);
					
					Bundle b = new Bundle();
					ProductPortalVO productPortal = UserSession.getProductPortalVO();
					// These keys are the ones EvaluateProductActivity reads in onCreate.
					b.putString("product_moduleId", productPortal.getMoudleId());
					b.putString("product_version", productPortal.getProductVersion());
					b.putString("product_moduleName", productPortal.getProdNameCN());
					
					i.putExtras(b);
					
					EvaluateReportListActivity.this.startActivity(i);
				}
			}
		});
		
		// 建立双向联系第五步：调用ISMApplication的注册方法进行注册
	    app.registerActivity(this);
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
    
        default:
        	result = super.onOptionsItemSelected(item);
            
            break;
        }
        
        return result;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // The action bar is shown again on every resume, including the return from a report or
        // product screen.
        getActionBar().show();
    }
	
	/** super method end **/

}
