/*
 * Shows a paged list of service bills that the user narrows by keyword and by IT-system,
 * problem-node and status filters. Each list request rebuilds its query from the keyword box and
 * the three value text views, so those views are the filter state the server sees. This covers the
 * first load, pull-to-refresh and load-more alike. Replies go through BillPageCallback, which
 * records currTime for later load-more requests and hands the bills to a subclass that replaces or
 * appends the adapter. IT-system and problem-node choices are fetched from the server on every tap
 * of their button, while status choices come from resource arrays and are built once.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galnovex.ism.adapter.BillAdapter;
import com.galnovex.ism.adapter.FilterAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.ActivityCallback;
import com.galnovex.ism.net.FileUploader;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CenterIconRadioButton;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.FilterItemVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * MA 服务请求 listview 控件
 * Activity
 */
public class MAServiceBillListActivity extends Activity implements RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener{
	
	static final String logTag = MAServiceBillListActivity.class.getName();
	
	/**
	 * Static and public, so one theme is used by every instance; onCreate applies it before
	 * inflating the layout.
	 */
	public static int themeResId = R.style.MyTheme;
	
	/**
	 * 过滤栏
	 */
	private View filterLayout;
	/**
	 * Dimming view that fades in while a filter popup is open and is hidden again by
	 * FilterDismissListener.
	 */
	View overlayView;
	/**
	 * Radiobutton 
	 */
	CenterIconRadioButton itsystemFilterRadio;
	CenterIconRadioButton problemnodeFilterRadio;
	CenterIconRadioButton statusFilterRadio;
	/**
	 * Each of these holds the filter value, not the display name, and the request builders read it
	 * back. For example, after an IT system is picked, itsystemValueText holds its value and
	 * loadBillList puts that value in the URL.
	 */
	TextView itsystemValueText;
	TextView problemnodeValueText;
	TextView statusValueText;	
	/**
	 * PopupWindow 
	 */
	PopupWindow itsystemPopup;
	/**
	 * The IT-system and problem-node popups are rebuilt on every open; statusPopup is built once
	 * and reused.
	 */
	PopupWindow problemnodePopup;
	PopupWindow statusPopup;
	
	/**
	 * ListView
	 */
	private ListView itsystemListView;
	private ListView problemnodeListView;
	private ListView statusListView;
	/**
	 * Adapter
	 */
	FilterAdapter itsystemAdapter;
	FilterAdapter problemnodeAdapter;
	FilterAdapter statusAdapter;	
	/**
	 * 已选择的过滤项值
	 */
	String selectedItsystem = "0000";
	/**
	 * Both selections start at "0000", the same text the request builders leave out, so no filter
	 * applies until the user picks one. They also decide which row is marked when a popup is
	 * rebuilt.
	 */
	String selectedProblemnode = "0000";
	boolean isRequesting;
	ProgressDialog progressDialog;	
	/**
	 * Both 50 ms fades keep their end state because of setFillAfter, so the overlay stays at the
	 * last alpha between animations.
	 */
	private AlphaAnimation overlayShowAnim;
	AlphaAnimation overlayHideAnim;
	
	
	/**
	 * 加载更多时提交的 currTime 参数
	 */
	String currTime;
	
	RefreshListView billListView;
	BillAdapter billAdapter;
	RequestTask requestClient = new RequestTask(1);
	/**
	 * Used only by loadBillList. SearchLoadCallback does not set refreshMode, so on failure
	 * handleRefreshResult acts on whatever mode the last refresh or load-more left.
	 */
	private ActivityCallback loadCallback = new ActivityCallback(this,new SearchLoadCallback(this));
	/**
	 * Refresh and load-more each have their own callback; each sets refreshMode on reply so
	 * handleRefreshResult reports the matching completion to the list view.
	 */
	private ActivityCallback refreshCallback = new ActivityCallback(this,new RefreshLoadCallback(this));
	private ActivityCallback loadMoreCallback = new ActivityCallback(this,new RefreshLoadCallback(this, 1));
	/**
	 * These open the matching popup once the server's list of choices arrives.
	 */
	ActivityCallback itsystemCallback = new ActivityCallback(this, new ItsystemLoadCallback(this));
	ActivityCallback problemnodeCallback = new ActivityCallback(this, new ProblemnodeLoadCallback(this));
	/**
	 * Rows asked for per request. The first page spans rows 0 to 15, and with 15 bills shown,
	 * load-more asks for rows 15 to 30. A reply with fewer bills than this ends load-more.
	 */
	int pageSize = 15;
	int defaultPageSize = 10;
	/**
	 * Visible while a first-page request waits; hidden by showPage or onFailure, or at once when
	 * offline.
	 */
	View dataLoadingView;
	/**
	 * 0 means pull-to-refresh and 1 means load-more; each reply callback sets it to its own kind
	 * before handling the reply.
	 */
	int refreshMode;
	View emptyView;
	View noNetworkView;
	private View reloadButtonLayout;	
	
	private View backButton;
	
	
    /**
     * 关键字输入框
     */
    private EditText keywordInput;
    /**
     * Looked up from the same id as keywordInput, so both fields refer to one EditText. The
     * watcher and the reset button use this field, and the request builders use keywordInput.
     */
    EditText keywordEditText;
    /**
     * 重置按钮
     */
    View resetKeywordButton;
    /**
     * 应用 Application 类
     */
    private ISMApplication app;
    /**
     * 公共变量
     */
	String token;
	/**
	 * Session values copied once in onCreate and used to build every request URL; token is also
	 * passed to each FileUploader.send.
	 */
	String tenantCode;
	String deviceId;
	String baseUrl;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTheme and requestWindowFeature come before setContentView, which they must to take
		// effect.
		setTheme(themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ma_servicebill_list);
	    // The dialog can be cancelled, and cancelling only clears isRequesting.
	    progressDialog = new ProgressDialog(this);
	    progressDialog.setCancelable(true);
	    progressDialog.setCanceledOnTouchOutside(false);
		isRequesting = false;		
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isRequesting) {
                    isRequesting = false;
                }
            }
        });
        // Session values must be read before loadBillList below, which needs baseUrl, tenantCode
        // and token.
        app = (ISMApplication)MAServiceBillListActivity.this.getApplication();
        token = UserSession.getToken();
        deviceId = String.valueOf(DeviceUtil.getDeviceId(this));
        tenantCode = UserSession.getOrgCode();
        baseUrl = UserSession.getServerUrl();
		this.billListView = (RefreshListView) this.findViewById(R.id.home_listView);
		this.emptyView = findViewById(R.id.layout_dataempty);
		this.emptyView.setVisibility(View.GONE);
		TextView tipsView = (TextView) emptyView.findViewById(R.id.empty_tip);
		tipsView.setText(R.string.page_hint_no_data);
		this.dataLoadingView = findViewById(R.id.layout_data_loading);
		// Starts visible because the first page request is sent later in this method.
		this.dataLoadingView.setVisibility(View.VISIBLE);
		this.noNetworkView = findViewById(R.id.ll_no_network);
		this.reloadButtonLayout = findViewById(R.id.reload_layout_btn);		
        keywordInput = (EditText)findViewById(R.id.input_keyword_et);
		this.overlayView = findViewById(R.id.overlay);
		this.filterLayout = findViewById(R.id.filter_rl);
		this.itsystemFilterRadio = (CenterIconRadioButton)findViewById(R.id.itsystem_filter_selected_rb);
		this.problemnodeFilterRadio = (CenterIconRadioButton)findViewById(R.id.problemnode_filter_selected_rb);
		this.statusFilterRadio = (CenterIconRadioButton)findViewById(R.id.status_filter_selected_rb);
		// The value views must be found before loadBillList, which reads their text.
		this.itsystemValueText = (TextView)findViewById(R.id.itsystem_filter_selected_value_tv);
		this.problemnodeValueText = (TextView)findViewById(R.id.problemnode_filter_selected_value_tv);
		this.statusValueText = (TextView)findViewById(R.id.status_filter_selected_value_tv);
		itsystemFilterRadio.setOnClickListener(new ItsystemClickListener(this));
		problemnodeFilterRadio.setOnClickListener(new ProblemnodeClickListener(this));
		// Short fades for the overlay: the hide fade is started on dismiss and the show fade when
		// a popup opens.
		overlayHideAnim = new AlphaAnimation(1, 0);
		overlayHideAnim.setDuration(50);
		overlayHideAnim.setFillAfter(true);
		overlayShowAnim = new AlphaAnimation(0, 1);
		overlayShowAnim.setDuration(50);
		overlayShowAnim.setFillAfter(true);
		statusFilterRadio.setOnClickListener(new StatusClickListener(this));
		
		// The first page goes through loadCallback rather than the list view's refresh listener,
		// so refreshMode is not set here.
		this.loadBillList();
		this.billListView.setOnRefreshListener(this);
		this.billListView.setOnLoadMoreListener(this);
		this.billListView.setOnItemClickListener(new BillItemClickListener(MAServiceBillListActivity.this));
		
		// 设置重新加载按钮
		this.reloadButtonLayout.setOnClickListener(new ReloadClickListener4(this));		
		this.backButton = findViewById(R.id.back_btn);
		this.backButton.setOnClickListener(new BackClickListener2(this));
		keywordEditText = (EditText)findViewById(R.id.input_keyword_et);
		resetKeywordButton = findViewById(R.id.reset_input_btn);
		keywordEditText.addTextChangedListener(new KeywordWatcher(this));
		resetKeywordButton.setOnClickListener(new ResetClickListener(this));
		// Clearing focus and hiding the keyboard keeps the keyboard down when the screen first
		// appears.
		keywordEditText.clearFocus();
		hideSystemKeyBoard(this.keywordEditText);
		app.registerActivity(this);	
	}

    /**
     * 重置 关键字输入框
     */
    class ResetClickListener implements OnClickListener{
    	MAServiceBillListActivity view;
    	ResetClickListener(MAServiceBillListActivity view){
    		this.view = view;
    	}
		@Override
		public void onClick(View v) {
			// Setting empty text on a non-empty box also fires KeywordWatcher.afterTextChanged,
			// which calls loadBillList as well.
			keywordEditText.setText("");
			loadBillList();
			
		}}
    
	/**
	 * Uses the window token of the passed view, so any view attached to this window works.
	 */
	public void hideSystemKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}	    
	
	/**
	 * 返回 事件
	 */
	class BackClickListener2 implements OnClickListener{
		private MAServiceBillListActivity view;
		
		public BackClickListener2(MAServiceBillListActivity view) {
			super();
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			this.view.finish();
		}
		
	}
	


	/**
	 * 重新加载 事件
	 */
	class ReloadClickListener4 implements OnClickListener{
		MAServiceBillListActivity view;
		
		public ReloadClickListener4(MAServiceBillListActivity view) {
			super();
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Hides the keyboard first, then repeats the first-page request, which checks the
			// network again.
			this.view.hideSystemKeyBoard(view.keywordInput);
			this.view.loadBillList();
			
		}
		
	}	
    /**
     * 显示下拉项过滤框
     */
    final void showItsystemFilter(String[] items, String[] displayItems){
		// Built anew on each call from the server's list, so the marked row reflects
		// selectedItsystem at that moment.
		View filterView = createItsystemFilterView(items, displayItems);
		this.itsystemPopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// With a background set and setOutsideTouchable, a touch outside dismisses the popup;
		// setFocusable lets it take the back key.
		itsystemPopup.setBackgroundDrawable(new BitmapDrawable());
		itsystemPopup.setFocusable(true);
		itsystemPopup.setOutsideTouchable(true);
		itsystemPopup.update();
		// On dismissal the radio button is unchecked and the overlay is hidden.
		itsystemPopup.setOnDismissListener(new ItsystemDismissListener(this));
		overlayView.setVisibility(View.VISIBLE);
	    overlayView.startAnimation(overlayShowAnim);
		itsystemFilterRadio.setChecked(true);
		itsystemPopup.showAsDropDown(filterLayout);
    	
    }

    /**
     * 显示状态过滤框
     */
    final void showStatusFilter(){
    	// Status choices come from fixed resource arrays, so the popup and its adapter are built
    	// on first use and shown again afterwards.
    	if(statusPopup == null){
    		View filterView = createStatusFilterView();
	    	this.statusPopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    	statusPopup.setBackgroundDrawable(new BitmapDrawable());
	    	statusPopup.setFocusable(true);
	    	statusPopup.setOutsideTouchable(true);
	    	statusPopup.update();
	    	statusPopup.setOnDismissListener(new StatusDismissListener(this));    		
    	}
		overlayView.setVisibility(View.VISIBLE);
	    overlayView.startAnimation(overlayShowAnim);
    	statusPopup.showAsDropDown(filterLayout);
		statusFilterRadio.setChecked(true);
    }	    
	

    /**
     * 显示问题节点过滤框
     */
    final void showProblemnodeFilter(String[] items, String[] displayItems){
		View filterView = createProblemnodeFilterView(items, displayItems);
		this.problemnodePopup = new PopupWindow(filterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		problemnodePopup.setBackgroundDrawable(new BitmapDrawable());
		problemnodePopup.setFocusable(true);
		problemnodePopup.setOutsideTouchable(true);
		problemnodePopup.update();
		problemnodePopup.setOnDismissListener(new ProblemnodeDismissListener(this));
		overlayView.setVisibility(View.VISIBLE);
	    overlayView.startAnimation(overlayShowAnim);
		problemnodeFilterRadio.setChecked(true);
		problemnodePopup.showAsDropDown(filterLayout);
    }
	
	
	
    private View createStatusFilterView() {
    	// Values and names are parallel arrays matched by index, so the names array needs at least
    	// as many entries as the values array.
    	String[] items = getResources().getStringArray(R.array.ma_servicebill_status_filter_item_value);
    	String[] displayItems = getResources().getStringArray(R.array.ma_servicebill_status_filter_item_name);
        List<FilterItemVO> filters = new ArrayList<FilterItemVO>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i<items.length; i++){
        	FilterItemVO filterItemVO = new FilterItemVO();
        	filterItemVO.setName(displayItems[i]);
        	filterItemVO.setValue(items[i]);
        	// The first row is marked selected only when the view is built, which happens once.
        	if(i == 0){
        		filterItemVO.setSelected(true);
        	}else{
        		filterItemVO.setSelected(false);
        	}
        	filters.add(filterItemVO);
        }
        View v = inflater.inflate(R.layout.servicebill_filter_status_layout, null);
        this.statusAdapter = new FilterAdapter(this, filters);
        this.statusListView = (ListView) v.findViewById(R.id.filter_status_listview);
        statusListView.setAdapter(statusAdapter);
        statusListView.setOnItemClickListener(new StatusItemClickListener(this));
        return v;	
    }	    
	
	
    /**
     * Turns parallel value and name arrays into FilterItemVO rows and marks the row whose value
     * equals selectedItsystem; if none matches, no row is marked.
     */
    private View createItsystemFilterView(String[] items, String[] displayItems) {
        List<FilterItemVO> filters = new ArrayList<FilterItemVO>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i<items.length; i++){
        	FilterItemVO filterItemVO = new FilterItemVO();
        	filterItemVO.setName(displayItems[i]);
        	filterItemVO.setValue(items[i]);
        	if(selectedItsystem.equals(items[i])){
        		filterItemVO.setSelected(true);
        	}else{
        		filterItemVO.setSelected(false);
        	}
        	filters.add(filterItemVO);
        }
        View v = inflater.inflate(R.layout.servicebill_filter_itsystem_layout, null);
        this.itsystemAdapter = new FilterAdapter(this, filters);
        this.itsystemListView = (ListView) v.findViewById(R.id.filter_itsystem_listview);
        itsystemListView.setAdapter(itsystemAdapter);
        itsystemListView.setOnItemClickListener(new ItsystemItemClickListener(this));
        return v;	
    }
    
    /**
     * Same as createItsystemFilterView, but it marks the row matching selectedProblemnode.
     */
    private View createProblemnodeFilterView(String[] items, String[] displayItems) {
        List<FilterItemVO> filters = new ArrayList<FilterItemVO>();
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i=0; i<items.length; i++){
        	FilterItemVO filterItemVO = new FilterItemVO();
        	filterItemVO.setName(displayItems[i]);
        	filterItemVO.setValue(items[i]);
        	if(selectedProblemnode.equals(items[i])){
        		filterItemVO.setSelected(true);
        	}else{
        		filterItemVO.setSelected(false);
        	}
        	filters.add(filterItemVO);
        }
        View v = inflater.inflate(R.layout.servicebill_filter_problemnode_layout, null);
        this.problemnodeAdapter = new FilterAdapter(this, filters);
        this.problemnodeListView = (ListView) v.findViewById(R.id.filter_problemnode_listview);
        problemnodeListView.setAdapter(problemnodeAdapter);
        problemnodeListView.setOnItemClickListener(new ProblemnodeItemClickListener(this));
        return v;	
    }	    

	
	
	 
	/**
	 * 加载全部查询
	 */
	final void loadBillList(){
		// Reads the filter state from the views on each call; for example, a keyword " pump " is
		// sent trimmed as "pump".
		String keyword = keywordInput.getText().toString();
		String pk_itsystem = this.itsystemValueText.getText().toString();
		String pk_problemnode = this.problemnodeValueText.getText().toString();
		String pk_status = this.statusValueText.getText().toString();
		RequestParams searchParams = new RequestParams();
		if(keyword != null && keyword.trim().length() > 0){
			searchParams.put("keyword", keyword.trim());
		}
		// Status and problem node go as form parameters and are left out when blank or "0000"; the
		// value sent is the untrimmed text.
		if(pk_status != null && pk_status.trim().length() > 0 && !"0000".equals(pk_status.trim())){
			searchParams.put("pk_status", pk_status);
		}
		if(pk_problemnode != null && pk_problemnode.trim().length() > 0 && !"0000".equals(pk_problemnode.trim())){
			searchParams.put("pk_probnode", pk_problemnode);
		}
		// The IT system goes into the URL instead of the form parameters, as an empty string when
		// it is blank or "0000".
		if(pk_itsystem == null || pk_itsystem.trim().length() == 0 || "0000".equals(pk_itsystem.trim())){
			pk_itsystem = "";
		}
		// The first page always starts at row 0 and asks for pageSize rows.
		int toRow = 0+pageSize;		
		String url = UrlBuilder.getServiceBillListUrl(baseUrl, pk_itsystem, tenantCode, token, 0, toRow);
		dataLoadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		// When offline, no request is sent: the list is hidden and the no-network view with its
		// reload button is shown.
		if (NetworkUtil.isNetworkAvailable(this)) {
			emptyView.setVisibility(View.GONE);
			billListView.setVisibility(View.VISIBLE);
			FileUploader.send(url, searchParams, loadCallback, true, token);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			billListView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			dataLoadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
		
	}	
	
	/**
	 * Ends whichever list operation refreshMode names. Mode 0 stamps the current time on the
	 * refresh header, and mode 1 ends load-more with false. showPage may then call
	 * onLoadMoreComplete(true) to close a short page.
	 */
	final void handleRefreshResult() {
		String refreshTime = "";
		switch (this.refreshMode) {
		case 0: // 请求刷新
		{
			refreshTime = com.galnovex.ism.util.TimeUtil.getCurrentTime();
			billListView.onRefreshComplete(refreshTime);
			break;
		}
		case 1: // loadMore
		{
			billListView.onLoadMoreComplete(false);
			break;
		}		
		default:
			break;
		}

	}
	


	@Override
	public void OnLoadMore() {
		// Builds the same filters as loadBillList and adds currTime from the last list reply.
		String keyword = keywordInput.getText().toString();
		String pk_itsystem = this.itsystemValueText.getText().toString();
		String pk_problemnode = this.problemnodeValueText.getText().toString();
		String pk_status = this.statusValueText.getText().toString();
		RequestParams searchParams = new RequestParams();
		if(keyword != null && keyword.trim().length() > 0){
			searchParams.put("keyword", keyword.trim());
		}
		if(pk_status != null && pk_status.trim().length() > 0 && !"0000".equals(pk_status.trim())){
			searchParams.put("pk_status", pk_status);
		}
		if(pk_problemnode != null && pk_problemnode.trim().length() > 0 && !"0000".equals(pk_problemnode.trim())){
			searchParams.put("pk_probnode", pk_problemnode);
		}
		if(pk_itsystem == null || pk_itsystem.trim().length() == 0 || "0000".equals(pk_itsystem.trim())){
			pk_itsystem = "";
		}
		// currTime is set by every list reply and stays null before the first one.
		searchParams.put("currTime", this.currTime);
		// Continues after the rows already loaded: with 15 bills shown, fromRow is 15 and toRow is
		// 30.
		int fromRow = this.billAdapter.getCount();
		int toRow = this.billAdapter.getCount()+pageSize;
		String url = UrlBuilder.getServiceBillListUrl(baseUrl, pk_itsystem, tenantCode, token, fromRow, toRow);
		Log.e(MAServiceBillListActivity.logTag, "onLoadMore: url = " + url);
		// Set before sending; loadMoreCallback sets it again when the reply arrives.
		this.refreshMode = 1;
		FileUploader.send(url, searchParams, this.loadMoreCallback, true, token);
	}

	@Override
	public void OnRefresh() {
		// Sends the same query as loadBillList, but the reply goes to refreshCallback, which
		// replaces the list and ends the pull-to-refresh state.
		String keyword = keywordInput.getText().toString();
		String pk_itsystem = this.itsystemValueText.getText().toString();
		String pk_problemnode = this.problemnodeValueText.getText().toString();
		String pk_status = this.statusValueText.getText().toString();
		RequestParams searchParams = new RequestParams();
		if(keyword != null && keyword.trim().length() > 0){
			searchParams.put("keyword", keyword.trim());
		}
		if(pk_status != null && pk_status.trim().length() > 0 && !"0000".equals(pk_status.trim())){
			searchParams.put("pk_status", pk_status);
		}
		if(pk_problemnode != null && pk_problemnode.trim().length() > 0 && !"0000".equals(pk_problemnode.trim())){
			searchParams.put("pk_probnode", pk_problemnode);
		}
		if(pk_itsystem == null || pk_itsystem.trim().length() == 0 || "0000".equals(pk_itsystem.trim())){
			pk_itsystem = "";
		}		
		int toRow = 0+pageSize;				
		String url = UrlBuilder.getServiceBillListUrl(baseUrl, pk_itsystem, tenantCode, token, 0, toRow);
		Log.e(MAServiceBillListActivity.logTag, "OnRefresh: url = " + url);
		// Refresh uses mode 0 and restarts at row 0.
		this.refreshMode = 0;
		FileUploader.send(url, searchParams, this.refreshCallback, true, token);
	}

	/**
	 * 列表请求回复的共同处理：回复 {"currTime":..,"bills":[..]}，记下 currTime，服务单交给 showPage
	 */
	abstract class BillPageCallback implements RequestTask2.RequestTaskListener2 {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			// A reply that is not a JSON object is passed to onFailure with the parser message, so
			// the list still leaves its refresh or load-more state.
			try {
				JSONObject reply = new JSONObject(result);
				// optString gives empty text when currTime is missing, and optJSONArray gives null
				// when bills is missing.
				currTime = reply.optString("currTime");
				showPage(reply.optJSONArray("bills"));
			} catch (JSONException e) {
				onFailure(e.getMessage());
			}
		}

		@Override
		public void onSessionInvalid(String info) {
			// An expired session goes to the login-failure handling instead of onFailure, so the
			// loading and refresh views are left as they are.
			LoginResult.doWhenLoginFailed(MAServiceBillListActivity.this);
		}

		@Override
		public void onFailure(String error) {
			// Hides the loading view and ends refresh or load-more according to refreshMode, then
			// shows the error text.
			dataLoadingView.setVisibility(View.GONE);
			handleRefreshResult();
			ToastUtils.show(MAServiceBillListActivity.this, error);
		}

		abstract void showPage(JSONArray bills);
	}

	/**
	 * 第一页（loadBillList）：替换列表，没有数据时显示空页
	 */
	class SearchLoadCallback extends BillPageCallback {
		MAServiceBillListActivity view;

		SearchLoadCallback(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		void showPage(JSONArray bills) {
			// Replaces the adapter, so rows from an earlier search are dropped.
			billAdapter = new BillAdapter(view, bills);
			billListView.setAdapter(billAdapter);
			dataLoadingView.setVisibility(View.GONE);
			emptyView.setVisibility(billAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			// Passes true when the first page is short, for example 9 bills with a pageSize of 15.
			billListView.onLoadMoreComplete(billAdapter.getCount() < pageSize);
		}
	}

	/**
	 * 下拉刷新（refreshMode 0）替换列表，加载更多（1）追加；不满一页时没有更多
	 */
	class RefreshLoadCallback extends BillPageCallback {
		MAServiceBillListActivity view;

		int mode;

		/**
		 * mode defaults to 0 for refresh; the two-argument constructor sets 1 for load-more.
		 */
		RefreshLoadCallback(MAServiceBillListActivity view) {
			this.view = view;
		}

		RefreshLoadCallback(MAServiceBillListActivity view, int mode) {
			this.view = view;
			this.mode = mode;
		}

		@Override
		public void onSuccess(String result) {
			// Sets refreshMode before delegating, so showPage and handleRefreshResult act for this
			// callback's own kind even if the other kind was started later.
			refreshMode = mode;
			super.onSuccess(result);
		}

		@Override
		public void onFailure(String error) {
			refreshMode = mode;
			super.onFailure(error);
		}

		@Override
		void showPage(JSONArray bills) {
			// A refresh replaces the adapter, while load-more appends to the adapter already
			// shown.
			if (refreshMode == 0) {
				billAdapter = new BillAdapter(view, bills);
				billListView.setAdapter(billAdapter);
				emptyView.setVisibility(billAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			} else {
				billAdapter.addItems(bills);
			}
			// handleRefreshResult runs first, and for load-more it ends with false. The check
			// below then ends with true when fewer than pageSize bills came back, for example 7 of
			// 15.
			handleRefreshResult();
			if (bills == null || bills.length() < pageSize) {
				billListView.onLoadMoreComplete(true);
			}
		}
	}

	/**
	 * 过滤项（IT 系统、问题节点）的回复 [{"value":..,"name":..}]：值和名字交给 show 弹出
	 */
	abstract class FilterItemsCallback implements RequestTask2.RequestTaskListener2 {
		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			try {
				// The reply must be a JSON array of objects, and missing keys become empty text.
				// Any other reply goes to onFailure, which only shows a toast, so no popup opens.
				JSONArray items = new JSONArray(result);
				String[] values = new String[items.length()];
				String[] names = new String[items.length()];
				for (int i = 0; i < items.length(); i++) {
					values[i] = items.getJSONObject(i).optString("value");
					names[i] = items.getJSONObject(i).optString("name");
				}
				show(values, names);
			} catch (JSONException e) {
				onFailure(e.getMessage());
			}
		}

		@Override
		public void onSessionInvalid(String info) {
			LoginResult.doWhenLoginFailed(MAServiceBillListActivity.this);
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(MAServiceBillListActivity.this, error);
		}

		abstract void show(String[] values, String[] names);
	}

	class ItsystemLoadCallback extends FilterItemsCallback {
		MAServiceBillListActivity view;

		ItsystemLoadCallback(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		void show(String[] values, String[] names) {
			// values become the stored items and names the displayed texts.
			showItsystemFilter(values, names);
		}
	}

	class ProblemnodeLoadCallback extends FilterItemsCallback {
		MAServiceBillListActivity view;

		ProblemnodeLoadCallback(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		void show(String[] values, String[] names) {
			showProblemnodeFilter(values, names);
		}
	}

	/**
	 * IT 系统过滤：先向服务器要 IT 系统，回复里弹出
	 */
	class ItsystemClickListener implements OnClickListener {
		MAServiceBillListActivity view;

		ItsystemClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Each tap fetches the IT-system list again, and the popup opens only when the reply
			// arrives.
			FileUploader.send(UrlBuilder.getItsystemListUrl(baseUrl, tenantCode, token), null,
					itsystemCallback, true, token);
		}
	}

	/**
	 * 问题节点过滤：选中的 IT 系统的问题节点
	 */
	class ProblemnodeClickListener implements OnClickListener {
		MAServiceBillListActivity view;

		ProblemnodeClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Asks for the problem nodes of selectedItsystem, which is still "0000" until an IT
			// system is chosen.
			FileUploader.send(UrlBuilder.getProblemnodeListUrl(baseUrl, selectedItsystem, tenantCode, token),
					null, problemnodeCallback, true, token);
		}
	}

	class StatusClickListener implements OnClickListener {
		MAServiceBillListActivity view;

		StatusClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			showStatusFilter();
		}
	}

	class ItsystemItemClickListener implements AdapterView.OnItemClickListener {
		MAServiceBillListActivity view;

		ItsystemItemClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Stores the value in selectedItsystem, which marks the row next time, and in the text
			// view, which the request builders read. It then closes the popup and asks for the
			// first page again.
			selectedItsystem = itsystemAdapter.getValue(position);
			itsystemValueText.setText(selectedItsystem);
			itsystemPopup.dismiss();
			loadBillList();
		}
	}

	class ProblemnodeItemClickListener implements AdapterView.OnItemClickListener {
		MAServiceBillListActivity view;

		ProblemnodeItemClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Same order as the IT-system handler: store, show, dismiss, then reload from row 0.
			selectedProblemnode = problemnodeAdapter.getValue(position);
			problemnodeValueText.setText(selectedProblemnode);
			problemnodePopup.dismiss();
			loadBillList();
		}
	}

	class StatusItemClickListener implements AdapterView.OnItemClickListener {
		MAServiceBillListActivity view;

		StatusItemClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Status has no separate field, so the text view is its only record between requests.
			statusValueText.setText(statusAdapter.getValue(position));
			statusPopup.dismiss();
			loadBillList();
		}
	}

	/**
	 * 过滤框关闭：取消按钮的选中，隐藏遮罩
	 */
	class FilterDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Shared by the three popups; each subclass passes in the radio button that should be
		 * unchecked.
		 */
		CenterIconRadioButton radio;

		FilterDismissListener(CenterIconRadioButton radio) {
			this.radio = radio;
		}

		@Override
		public void onDismiss() {
			radio.setChecked(false);
			overlayView.startAnimation(overlayHideAnim);
			overlayView.setVisibility(View.GONE);
		}
	}

	class ItsystemDismissListener extends FilterDismissListener {
		ItsystemDismissListener(MAServiceBillListActivity view) {
			super(view.itsystemFilterRadio);
		}
	}

	class ProblemnodeDismissListener extends FilterDismissListener {
		ProblemnodeDismissListener(MAServiceBillListActivity view) {
			super(view.problemnodeFilterRadio);
		}
	}

	class StatusDismissListener extends FilterDismissListener {
		StatusDismissListener(MAServiceBillListActivity view) {
			super(view.statusFilterRadio);
		}
	}

	/**
	 * 点击服务单：打开详情（列表第 0 行是下拉刷新的头）
	 */
	class BillItemClickListener implements AdapterView.OnItemClickListener {
		MAServiceBillListActivity view;

		BillItemClickListener(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(view, MAServiceBillDetailActivity.class);
			// Passes the tapped bill's pk_servicebill to the detail screen; optString gives empty
			// text when the bill lacks it.
			intent.putExtra("pk_servicebill", billAdapter.getItem(position - 1).optString("pk_servicebill"));
			startActivity(intent);
		}
	}

	/**
	 * 关键字：有内容时显示重置按钮；清空时重新加载
	 */
	class KeywordWatcher implements TextWatcher {
		MAServiceBillListActivity view;

		KeywordWatcher(MAServiceBillListActivity view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
			// while typing.
			resetKeywordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only an emptied box reloads; typing text does not start a search from here.
			if (s.length() == 0) {
				loadBillList();
			}
		}
	}
}
