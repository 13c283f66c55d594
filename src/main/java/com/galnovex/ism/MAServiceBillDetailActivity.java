/*
 * Loads one service bill by its key and renders it: the submitter, the handler with the latest
 * comment, tag labels, and a vertical timeline of handling steps. onCreate reads the session user
 * id and token plus the "pk_servicebill" extra, then loadBillDetail sends the request through
 * FileUploader with a callback built from a DetailCallback. DetailCallback parses a successful
 * reply and passes it to onDetailLoaded. That calls bindBillDetail, which fills the header views
 * and then calls bindTags and bindProgress; bindProgress inflates one timeline row per history
 * entry. The loading, content and no-network views are switched by loadBillDetail, onDetailLoaded
 * and showNoNetwork, and the reload button repeats the request.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.ActivityCallback;
import com.galnovex.ism.net.FileUploader;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MAServiceBillDetailActivity extends Activity {

	static final String TAG = MAServiceBillDetailActivity.class
			.getName();
	/**
	 * Applied in onCreate before super.onCreate, so the theme is in place before the window is
	 * built.
	 */
	public static int THEME = R.style.MyTheme;

	private ActionBar actionBar;

	private ISMApplication app;

	private View loadingView;
	private View contentView;

	private View reloadButton;
	private View noNetworkView;
	/**
	 * Bill key from the "pk_servicebill" extra. It is sent with token and userId on the first load
	 * and on every reload.
	 */
	private String billPk;
	private String token;

	private String userId;

	/**
	 * Built when the activity is constructed. The same instance serves the first load and every
	 * reload.
	 */
	private ActivityCallback responseHandler = new ActivityCallback(this, new DetailCallback(  this ));

	/**
	 * Builds one timeline row from a history entry. currentCount is the total number of entries
	 * and i is this entry's index; both are used only for the node icon and the bottom connector.
	 * The responsible-person strings and problemType/customerInputDetail are the same bill-level
	 * values for every row, and each block is shown only when its string is not blank. Missing
	 * keys read as "" through optString, so a sparse entry gives a row with empty fields.
	 */
	private View createHistoryItemView(JSONObject composeRouteTarget,
			int currentCount, int i, String responsibleManName,
			String responsibleDepart, String responsibleManPhone,
			String responsibleManEmail, String responsibleManTelephone,
			String problemType, String customerInputDetail) {
		// 处理记录 的描述
		String responseAction = composeRouteTarget.optString(
				"act_name", "");
		String transferNodeTime = composeRouteTarget.optString(
				"act_time", "");
		String transferNodeDesc = composeRouteTarget.optString("desc",
				"");

		JSONObject executor = composeRouteTarget
				.optJSONObject("executor");
		// Without an "executor" object the executor label stays empty.
		String ywdjName = "";
		if (executor != null) {
			ywdjName = executor.optString("name");
		}

		// 处理记录 的描述
		String responseNote = composeRouteTarget.optString("note", "");

		JSONObject receiver = composeRouteTarget.optJSONObject("receiver");
		String nextStepDealerName = "";
		if (receiver != null) {
			nextStepDealerName = receiver.optString("name");
		}

		// Optional array of sub-entries, each with action_time and action_desc. When it is present
		// they fill a collapsible list under this row.
		JSONArray yyhsrys = composeRouteTarget.optJSONArray("yyhsrys");

		LayoutInflater localInflater = LayoutInflater.from(this);
		// Inflated without a parent; bindProgress adds the finished row to the progress layout.
		View transferListItem = localInflater.inflate(
				R.layout.ism_servicebill_history_item, null);

		LinearLayout titleLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_history_item_content);
		
		LinearLayout responseHandlerLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_bill_yyhandle_info);
		
		TextView ywdjTextView = (TextView) transferListItem
				.findViewById(R.id.tv_act_executor);
		TextView responseActionTextView = (TextView) transferListItem
				.findViewById(R.id.tv_act_name);
		TextView transferNodeTimeTextView = (TextView) transferListItem
				.findViewById(R.id.tv_act_time);
		TextView nextStepDealerNameTextView = (TextView) transferListItem
				.findViewById(R.id.tv_act_receiver);

		TextView servmarkName = (TextView) transferListItem
				.findViewById(R.id.tv_servicebil_servmark_name);

		TextView composeRouteDescText = (TextView) transferListItem
				.findViewById(R.id.tv_history_desc);

		// A blank or whitespace-only description hides the view entirely instead of leaving an
		// empty gap.
		if (transferNodeDesc != null
				&& transferNodeDesc.trim().length() > 0) {

			composeRouteDescText.setText(transferNodeDesc);
			composeRouteDescText.setVisibility(View.VISIBLE);
		} else {
			composeRouteDescText.setText("");
			composeRouteDescText.setVisibility(View.GONE);
		}

		TextView servmarkDesc = (TextView) transferListItem
				.findViewById(R.id.tv_servmark_desc);

		// Only the "evaluate" and "evaluateyy" actions show the bill's service-mark name and
		// description; every other action clears and hides both.
		if (responseAction != null
				&& ("evaluate".equals(responseAction) || "evaluateyy"
						.equals(responseAction))) {
			servmarkName.setText(problemType);
			servmarkDesc.setText(customerInputDetail);
			servmarkName.setVisibility(View.VISIBLE);
			servmarkDesc.setVisibility(View.VISIBLE);

		} else {
			servmarkName.setText("");
			servmarkDesc.setText("");
			servmarkName.setVisibility(View.GONE);
			servmarkDesc.setVisibility(View.GONE);
		}

		TextView responseHandlerTextView = (TextView) transferListItem
				.findViewById(R.id.tv_current_yyhandler);
		
		// A blank name hides the whole ll_bill_yyhandle_info block. The department, email, phone
		// and tel rows below follow the same rule one by one: non-blank shows the row with its
		// text, blank clears the text and hides the row.
		if (responsibleManName != null
				&& responsibleManName.trim().length() > 0) {
			responseHandlerTextView.setText(responsibleManName);
			responseHandlerLayout.setVisibility(View.VISIBLE);
		} else {
			responseHandlerTextView.setText("");
			responseHandlerLayout.setVisibility(View.GONE);
		}
		
		LinearLayout  responsibleDepartLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_current_yyhandler_unit);
		TextView responsibleDepartTextView = (TextView) transferListItem
				.findViewById(R.id.tv_current_yyhandler_unit);

		if (responsibleDepart != null
				&& responsibleDepart.trim().length() > 0) {
			responsibleDepartLayout.setVisibility(View.VISIBLE);
			responsibleDepartTextView.setText(responsibleDepart);
		} else {
			responsibleDepartLayout.setVisibility(View.GONE);
			responsibleDepartTextView.setText("");
		}
		
		LinearLayout responsibleManEmailLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_current_yyhandler_email);
		TextView responsibleManEmailTextView = (TextView) transferListItem
				.findViewById(R.id.tv_current_yyhandler_email);
		
		if (responsibleManEmail != null
				&& responsibleManEmail.trim().length() > 0) {
			responsibleManEmailLayout.setVisibility(View.VISIBLE);
			responsibleManEmailTextView.setText(responsibleManEmail);
		} else {
			responsibleManEmailLayout.setVisibility(View.GONE);
			responsibleManEmailTextView.setText("");
		}
		
		LinearLayout responsibleManPhoneLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_current_yyhandler_phone);
		TextView responsibleManPhoneTextView = (TextView) transferListItem
				.findViewById(R.id.tv_current_yyhandler_phone);
		
		if (responsibleManPhone != null
				&& responsibleManPhone.trim().length() > 0) {
			responsibleManPhoneLayout.setVisibility(View.VISIBLE);
			responsibleManPhoneTextView.setText(responsibleManPhone);
		} else {
			responsibleManPhoneLayout.setVisibility(View.GONE);
			responsibleManPhoneTextView.setText("");
		}
		
		LinearLayout responsibleManTelephoneLayout = (LinearLayout) transferListItem
				.findViewById(R.id.ll_current_yyhandler_tel);
		TextView responsibleManTelephoneTextView = (TextView) transferListItem
				.findViewById(R.id.tv_current_yyhandler_tel);
		
		if (responsibleManTelephone != null
				&& responsibleManTelephone.trim().length() > 0) {
			responsibleManTelephoneLayout.setVisibility(View.VISIBLE);
			responsibleManTelephoneTextView.setText(responsibleManTelephone);
		} else {
			responsibleManTelephoneLayout.setVisibility(View.GONE);
			responsibleManTelephoneTextView.setText("");
		}
		
		
		
		View yyhsry = transferListItem.findViewById(R.id.ll_yyhsry);
		
		LinearLayout yyhsryList = (LinearLayout) transferListItem.findViewById(R.id.ll_bill_yyhsry_list) ; 
				
		
		ImageButton imgUpDown = (ImageButton) transferListItem.findViewById(R.id.imgbtn_item_updown) ;
		
		// With sub-entries, each non-null object adds one child line (2 entries give 2 lines), the
		// list starts expanded, and the title becomes a tap target with the arrow shown. Without
		// them the list is emptied and hidden, and the title is not clickable.
		if (yyhsrys != null && yyhsrys.length()  >0  ) {
			
			for (int ind =0 ; ind< yyhsrys.length() ; ind++) {
				JSONObject obj = yyhsrys.optJSONObject(ind);
				if (obj != null ) {
					String action_time = obj.optString("action_time") ; 
					String action_desc = obj.optString("action_desc") ;
					
					View yyhsryItem = localInflater.inflate(
							R.layout.ism_servicebill_yyhsry_item, null);
					
					TextView actiontimetv = (TextView) yyhsryItem.findViewById(R.id.tv_action_time) ;
					TextView actiondesctv = (TextView) yyhsryItem.findViewById(R.id.tv_action_desc) ;
					actiontimetv.setText(action_time);
					actiondesctv.setText(action_desc);
					yyhsryList.addView(yyhsryItem);
				}
			}
			
			yyhsry.setVisibility(View.VISIBLE) ; 
			imgUpDown.setVisibility(View.VISIBLE) ; 
			titleLayout.setClickable(true);
			titleLayout.setOnClickListener(new HistoryToggleListener(this, yyhsry ,  imgUpDown)) ; 
		}else {
			yyhsryList.removeAllViews()  ; 
			yyhsry.setVisibility(View.GONE) ; 
			imgUpDown.setVisibility(View.GONE) ; 
			titleLayout.setClickable(false);
		}

		ywdjTextView.setText(ywdjName);
		transferNodeTimeTextView.setText(transferNodeTime);
		Resources res = this.getResources();
		// action_name英文
		if (responseNote != null && responseNote.trim().length() != 0) {
			responseActionTextView.setText(responseNote);
		} else {
			//^ 国际化. 用动作的英文name 去字典找对应的国家化文字.
			final String stringResourceName = "BILL_ACTION_"+responseAction ;
			int strId = res.getIdentifier(stringResourceName, "string", this
					.getApplication().getPackageName());
			if (strId > 0) {
				responseActionTextView.setText(getString(strId));
			}
		}
		nextStepDealerNameTextView.setText(nextStepDealerName);

		View buttomline = transferListItem.findViewById(R.id.buttom_line);
		ImageView nodeimg = (ImageView) transferListItem
				.findViewById(R.id.nodeImage);
		// Icon choice, traced: with 3 entries, indexes 0 and 1 get the past-step icon and index 2
		// gets the current icon. With 1 entry, index 0 gets the current icon by either branch.
		int imgid = R.drawable.trade_flow_to_past;

		if (currentCount > 1) {
			if (i == currentCount - 1) {
				// 最后一个节点
				imgid = R.drawable.trade_flow_bottom_current;
			}
		} else {
			imgid = R.drawable.trade_flow_bottom_current;
		}
		// The last row hides its bottom connector so the line ends at the final node.
		if (i == currentCount - 1) {
			buttomline.setVisibility(View.GONE);
		}
		nodeimg.setBackgroundResource(imgid);
		return transferListItem;
	}

	/**
	 * Fills the bill-level views from the parsed reply, then adds tags and the timeline.
	 * Precondition: the reply carries a "provider" object, and a "handler" object unless the
	 * status is "unhandled", because both are dereferenced directly.
	 */
	private void bindBillDetail(JSONObject ma_bill) {
		

		JSONObject provider = ma_bill.optJSONObject("provider");
		
		JSONObject handler = ma_bill.optJSONObject("handler");
		
		String servbill_title = ma_bill.optString("servbill_title") ; 
		
		String servbill_desc = ma_bill.optString("servbill_desc") ; 
		
		String servbill_no = ma_bill.optString("servbill_no") ; 
		String starttime  =  ma_bill.optString("starttime") ; 
		String billstatus = ma_bill.optString("billstatus") ; 
		

		Resources res = this.getResources();
		// A status such as "unhandled" looks up ma_servicebill_status_unhandled. If that resource
		// exists and is non-blank, it is formatted into detail_bar_title as the action bar title;
		// otherwise the default title from setupActionBar stays.
		final String stringResourceName =  "ma_servicebill_status_" + billstatus;
		int strId = res.getIdentifier(stringResourceName, "string", this
				.getApplication().getPackageName());
		
		if(strId > 0 ) {
		    String tmp = getString(strId);
	        if(tmp!= null  && tmp.trim().length() >0)  {
	            String statusTip =  String.format(getString(R.string.detail_bar_title)  ,  tmp) ;
	            actionBar.setTitle(statusTip);
	        }
		}
		//隐藏 处理人信息.
		View handleInfo = findViewById(R.id.ll_servicebill_handle_info) ; 
		TextView handlerUserName = (TextView) findViewById(R.id.tv_handler_username);  
        TextView handlerTel = (TextView) findViewById(R.id.tv_handler_tel);  
        TextView handlerEmail = (TextView) findViewById(R.id.tv_handler_email);  
        
        TextView solution = (TextView) findViewById(R.id.tv_solution);  
        
        JSONArray commentlist = ma_bill.optJSONArray("commentlist");
        
        // Only the exact status "unhandled" hides the handler block. Any other status, including
        // an empty one, shows name, phone and email from "handler".
        if(billstatus != null && billstatus.trim().length() >0&& "unhandled".equals(billstatus) ) {
            // 服务单 未处理时,  不展示处理人.
        	handleInfo.setVisibility(View.GONE);
        } else {
            handlerUserName.setText(handler.optString("name"));  
            handlerTel.setText(handler.optString("phone"));  
            handlerEmail.setText(handler.optString("email"));  
            
            // The solution shows "desc" from the last commentlist entry. A missing or empty list
            // leaves the solution text as it was.
            if(commentlist != null && commentlist.length() >0 ) {
                solution.setText(commentlist.optJSONObject(commentlist.length() -1 ).optString("desc"));   
            }
            handleInfo.setVisibility(View.VISIBLE);
        }
		
		 TextView submitName = (TextView) findViewById(R.id.tv_submiter_username);  
		 TextView submittime = (TextView) findViewById(R.id.tv_submiter_timeinfo);  
		 TextView submitTel = (TextView) findViewById(R.id.tv_submiter_tel);  
		 TextView submitEmail = (TextView) findViewById(R.id.tv_submiter_email);  
		 TextView servTitle = (TextView) findViewById(R.id.tv_title);  
		 TextView servDesc = (TextView) findViewById(R.id.tv_desc);  
		 TextView billNo = (TextView) findViewById(R.id.tv_billno);  
		 //  提交人相关 详细信息.
		 submitName.setText(provider.optString("name")); 
		 // The start time is placed into the detail_submiter_other format string.
		 submittime.setText(String.format(getString(R.string.detail_submiter_other),starttime )); 
		 submitTel.setText(provider.optString("phone")); 
		 submitEmail.setText(provider.optString("email")); 
		 servTitle.setText(servbill_title);
		 servDesc.setText(servbill_desc);
		 billNo.setText(servbill_no) ; 
		 
		 bindTags(ma_bill) ; 
		 bindProgress(ma_bill)  ; 
		
	}

	/**
	 * Called from onCreate before the content is set. The up arrow it enables arrives in
	 * onOptionsItemSelected as android.R.id.home.
	 */
	private void setupActionBar() {

		actionBar.setTitle(getString(R.string.detail_actionbar_title));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * 随着 处理进度 绑定tag
	 * 
	 * @param billdetail
	 */
	private void bindTags(JSONObject billdetail) {

		// A null bill leaves all tag views untouched.
		if (billdetail != null) {
			String unit = billdetail.optString("unit");
			String sysunit = billdetail.optString("itsystem");
			String problemNode = billdetail.optString("probnode");
			String eventType = billdetail.optString("eventtype");
			String urgLevel = billdetail.optString("urglevel");
			String affScope = billdetail.optString("affscope");

			TextView unitTV = (TextView) findViewById(R.id.tv_tag_unit);
			TextView sysunitTV = (TextView) findViewById(R.id.tv_tag_itsystem);
			TextView problemNodeTV = (TextView) findViewById(R.id.tv_tag_problemnode);
			TextView eventTypeTV = (TextView) findViewById(R.id.tv_tag_eventType);
			TextView urgLevelTV = (TextView) findViewById(R.id.tv_tag_urglevel);
			TextView affScopeTV = (TextView) findViewById(R.id.tv_tag_affscope);

			// The two arrays are paired by index and must stay in the same order. Each tag is
			// shown only when its string is non-blank, so a missing "urglevel" hides urgLevelTV.
			TextView[] allTags = { unitTV, sysunitTV, problemNodeTV,
					eventTypeTV, urgLevelTV, affScopeTV };
			String[] contents = { unit, sysunit, problemNode, eventType, urgLevel, affScope };

			for (int i = 0; i < allTags.length; i++) {
				if (contents[i] != null && contents[i].trim().length() > 0) {
					allTags[i].setText(contents[i]);
					allTags[i].setVisibility(View.VISIBLE);
				} else {
					allTags[i].setText("");
					allTags[i].setVisibility(View.GONE);
				}
			}

		}
	}
	
	
	 /**
	  * Shows the loading view, then checks connectivity. With a network, the content view is shown
	  * while the request runs, and onDetailLoaded or showNoNetwork settles the views. If send
	  * throws, the error is logged, the no-network view appears and a fixed toast is shown.
	  * Without a network it goes straight to the no-network view.
	  */
	 final void loadBillDetail() {
	        loadingView.setVisibility(View.VISIBLE);
	        if (NetworkUtil.isNetworkAvailable(this)) {
	            noNetworkView.setVisibility(View.GONE);
	            contentView.setVisibility(View.VISIBLE);
	            try {
	                FileUploader 
	                    .send(UrlBuilder.getServiceBillDetailUrl(token, billPk,userId), null,
	                        responseHandler,true,userId);
	            } catch (Exception e) {
	                Log.e(TAG, String.valueOf(e.getMessage()), e);
	                showNoNetwork() ; 
	                ToastUtils.show(this,
	                        "\u83b7\u53d6\u670d\u52a1\u5355\u8be6\u60c5\u5931\u8d25");
	            }
	        } else {
	            showNoNetwork();
	        }
	 }
	 
	 /**
	  * Binds first and switches views afterwards, so the loading view stays up until binding has
	  * finished.
	  */
	 final void onDetailLoaded(JSONObject repsbody) {
	     bindBillDetail(repsbody) ;
		 loadingView.setVisibility(View.GONE);
	     noNetworkView.setVisibility(View.GONE) ; 
	     contentView.setVisibility(View.VISIBLE) ; 
	 }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for it to apply to the window.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		app = (ISMApplication) getApplication();
		userId = UserSession.getUserId();
		token = UserSession.getToken();
		// The action bar must be fetched before setupActionBar and before any bind, because
		// bindBillDetail sets its title.
		actionBar = this.getActionBar();
		setupActionBar();
		setContentView(R.layout.ma_servicebill_detail);

		 loadingView = findViewById(R.id.fullscreen_loading);
		 loadingView.setVisibility(View.VISIBLE);

		 contentView = findViewById(R.id.sv_maincontent);
		 noNetworkView = findViewById(R.id.ll_no_network);
		 reloadButton = findViewById(R.id.reload_layout_btn);
		 

		// The bill key must be read before loadBillDetail, which sends it. The reload listener is
		// attached after the first request has started.
		billPk = getIntent().getStringExtra("pk_servicebill");
		loadBillDetail() ; 
		
		reloadButton.setOnClickListener(new  ReloadClickListener(this));
		
		app.registerActivity(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}

	    /**
	     * Finishes this screen, then starts MainTabActivity with CLEAR_TOP, so an instance already
	     * in the back stack comes forward and the activities above it are cleared.
	     */
	    private void goHome() {
	        finish();
	        Intent intent = new Intent(this, MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		// The up arrow only finishes with a slide animation, returning to the screen below, unlike
		// the menu item, which goes to the main tab screen.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out); // The new Activity is
													// entering full view, and
													// the current Activity is
													// disappearing into the
													// very goodness of Android
													// view system
			break;
		case R.id.action_goback_home:
			goHome() ; 
			break;
		// Other items go to the superclass, so the return value reports whether it handled them.
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	 /**
	  * Reads "billhsrylist" and the bill-level handler and service-mark values once, and passes
	  * them into every row. Rows are appended in array order, so 3 entries give rows 0 to 2 with
	  * currentCount 3. A missing or empty list adds nothing.
	  */
	 private void bindProgress(JSONObject ma_bill) {
	        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.servicebill_progress);

	        // bind
	        JSONArray transferList = ma_bill.optJSONArray("billhsrylist");
	        String repsHandler = ma_bill.optString("yshandler");
	        String repsHandlerUnit = ma_bill.optString("yshandler_unit");
	        String repsHandlerPhone = ma_bill.optString("yshandler_phone");
	        String repsHandlerEmail = ma_bill.optString("yshandler_email");
	        String repsHandlerTel = ma_bill.optString("yshandler_tel");

	        JSONObject servmark = ma_bill.optJSONObject("servmark");
	        // Stays null when there is no "servmark" object; evaluation rows then get null text,
	        // which TextView shows as empty.
	        String servMark = null;
	        if (servmark != null) {
	            servMark = servmark.optString("name");
	        }
	        String servMarkDesc = ma_bill.optString("servmark_desc");

	        int currentProgressCount = transferList != null ? transferList.length() : 0;
	        if (transferList != null && currentProgressCount > 0) {
	            for (int i = 0; i < transferList.length(); i++) {
	                View historyItem = createHistoryItemView(
	                        transferList.optJSONObject(i), currentProgressCount, i,
	                        repsHandler, repsHandlerUnit, repsHandlerPhone, repsHandlerEmail,
	                        repsHandlerTel, servMark, servMarkDesc);
	                progressLayout.addView(historyItem);
	            }

	        }
	    }

		
		//显示无网络
	     final void showNoNetwork() {
            // Hides the content and loading views and shows the no-network view, which holds the
            // reload button. Called from loadBillDetail and from DetailCallback.onFailure.
            contentView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            
        }
	     @Override
	         public void onResume() {
	             super.onResume();

	             // Shows the action bar again on every resume.
	             getActionBar().show();
	         }

	/**
	 * 详情请求的回复：服务单的 JSON，解析后显示；失败时显示无网络页（可重新加载）
	 */
	static final class DetailCallback implements RequestTask2.RequestTaskListener2 {
		private final MAServiceBillDetailActivity activity;

		DetailCallback(MAServiceBillDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		/**
		 * A reply that is not a JSON object goes to onFailure with the ma_bill_detail_failed text,
		 * which gives the same no-network view and toast as a transport failure.
		 */
		@Override
		public void onSuccess(String result) {
			try {
				activity.onDetailLoaded(new JSONObject(result));
			} catch (JSONException e) {
				onFailure(activity.getString(R.string.ma_bill_detail_failed));
			}
		}

		@Override
		public void onSessionInvalid(String info) {
			// A rejected session goes to LoginResult's failure handling rather than to the
			// no-network view.
			LoginResult.doWhenLoginFailed(activity);
		}

		@Override
		public void onFailure(String error) {
			activity.showNoNetwork();
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * Repeats loadBillDetail with the same bill key, token and user id.
	 */
	static final class ReloadClickListener implements View.OnClickListener {
		private final MAServiceBillDetailActivity activity;

		ReloadClickListener(MAServiceBillDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.loadBillDetail();
		}
	}

	/**
	 * 点击处理记录的标题：展开或收起它的明细
	 */
	static final class HistoryToggleListener implements View.OnClickListener {
		/**
		 * entries is the container of sub-entries; upDown is the arrow button that shows their
		 * state.
		 */
		private final View entries;
		private final ImageButton upDown;

		HistoryToggleListener(MAServiceBillDetailActivity activity, View entries, ImageButton upDown) {
			this.entries = entries;
			this.upDown = upDown;
		}

		@Override
		public void onClick(View v) {
			// Traced: when the entries are visible, a tap hides them and sets the search_down
			// icon; when they are hidden, a tap shows them and sets search_up.
			boolean visible = entries.getVisibility() == View.VISIBLE;
			entries.setVisibility(visible ? View.GONE : View.VISIBLE);
			upDown.setBackgroundResource(visible ? R.drawable.search_down : R.drawable.search_up);
		}
	}
}
