/*
 * Shows a paged, filterable list of service bills fetched from the server, and opens a bill's
 * detail screen when a row is tapped. loadBills does the first load and every reload after a
 * filter pick or a reload tap: it sends loadtype "0" through refreshHelper, whose callback
 * rebuilds the adapter in showBills. Pull-to-refresh (OnRefresh, loadtype "2") and load-more
 * (OnLoadMore, loadtype "1") both go through loadMoreHelper, and loadType tells its callback
 * whether to replace the list or append to it. The keyword box, the scope and status value texts,
 * lastBillUpdateDate and refreshTime make up the request state that all three senders read.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.ism.adapter.BillListAdapter;
import com.galnovex.ism.adapter.FilterAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.ActivityCollector;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.CenterIconRadioButton;
import com.galnovex.ism.view.RefreshListView;
import com.galnovex.ism.vo.Bill;
import com.galnovex.ism.vo.FilterItemVO;
import com.galnovex.ism.vo.HomeInfo;
import com.galnovex.ism.vo.HomeSearchBillVO;
import com.galnovex.ism.vo.ResponseVO;

import java.util.ArrayList;
import java.util.List;

public class ServiceBillListActivity extends Activity implements
		RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener {
	final static String TAG = ServiceBillListActivity.class.getName();
	/**
	 * Static, so it applies to every instance; onCreate applies it before the layout is inflated.
	 */
	public static int theme = R.style.MyTheme;
	private ISMApplication app;

	// setting up refreshing listview
	RefreshListView listView;
	/**
	 * OnRefresh sets this to 0 and OnLoadMore sets it to 1 just before sending. loadMoreHelper's
	 * callback and handleRefreshResult read it to choose the refresh path or the load-more path.
	 * loadBills leaves it unchanged.
	 */
	int loadType;
	/**
	 * Server time from the last successful refresh, sent as refreshtime on the next OnRefresh; it
	 * stays null until a refresh succeeds.
	 */
	String refreshTime;

	String userId;
	private String sessionKey;
	String serverId;

	// for back button
	private View backButton;

	/**
	 * Kept equal to bills.size() after each initial load and after each appended page.
	 */
	int billCount = 0;

	/**
	 * Number of bills asked for in each request; a response with fewer than this many is reported
	 * to the list as a short page.
	 */
	private int pageSize = 15;

	// setting up overlay logic
	View overlayView;
	private View filterLayout;
	/**
	 * Both fades last 50 ms and keep their end alpha (fill after), so the overlay stays faded in
	 * while a filter popup is open.
	 */
	private AlphaAnimation fadeInAnimation;
	AlphaAnimation fadeOutAnimation;
	CenterIconRadioButton scopeFilterButton;
	CenterIconRadioButton statusFilterButton;
	/**
	 * These two text views hold the selected filter values: item clicks write into them, and every
	 * request reads scope and status back from their text.
	 */
	TextView scopeValueText;
	TextView statusValueText;
	/**
	 * Each popup is built on the first tap of its filter button and reused afterwards.
	 */
	PopupWindow scopePopup;
	PopupWindow statusPopup;
	private ListView scopeListView;
	private ListView statusListView;
	FilterAdapter scopeAdapter;
	FilterAdapter statusAdapter;

	// setting up loading logic
	View loadingView;
	View noNetworkView;
	private View reloadButton;

	int loadThreshold = 10;
	/**
	 * Bills currently shown. showBills replaces it, load-more appends to it, and the row click
	 * handler indexes into it.
	 */
	private List bills = new ArrayList();

	/**
	 * One RequestTask is shared by all three request senders; its url field is overwritten right
	 * before each execute call, so that assignment must come first.
	 */
	private RequestTask requestManager = new RequestTask(1);
	/**
	 * Callback for the initial load started by loadBills. -2 shows the dialog that clears the
	 * session and returns to login, 200 parses the body and rebuilds the list, 500 shows the
	 * server message, and any other code shows the code itself.
	 */
	private RequestTask2 refreshHelper = new RequestTask2(this,
			new RequestCallback() {
				@Override
				public void callback(ResponseVO responseVO) {
					int stateCode = responseVO.getStateCode();
					Log.e(TAG, "billlist: statecode of request" + stateCode);
					switch (stateCode) {
					case -2:
						showErrorDialog();
						break;
					case 200:
						/*
						 * Server response success. Parsing JSON string to
						 * object of 'HomeInfo' and calls showBills() to show
						 * the contents of bills.
						 */
						HomeInfo homeInfo = JsonUtil.parseHomeInfo(responseVO
								.getResultValue());
						showBills(homeInfo);
						break;
					case 500: // Internal Server error
						Toast.makeText(
								getBaseContext(),
								"Internal Server Error: "
										+ responseVO.getStateMessage(),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getBaseContext(),
								String.valueOf(responseVO.getStateCode()), Toast.LENGTH_SHORT)
								.show();
					}

				}
			}, ServerConfig.getInstance());

	/**
	 * Replaces the list content with the bills in info, or with an empty list when info has none;
	 * a new adapter is built either way. With bills present, lastBillUpdateDate becomes the update
	 * time of the last one, which OnLoadMore then sends; with none, the marker keeps its earlier
	 * value. The load-more flag is true for a short page: with pageSize 15, 9 bills gives true and
	 * 15 gives false.
	 */
	final void showBills(HomeInfo info) {
		if (info.getBills() != null && info.getBills().size() > 0) {
			bills = info.getBills();
			lastBillUpdateDate = ((Bill) bills.get(bills.size() - 1))
					.getUpdateTime();
			Log.e(TAG, "initload:  lastBillUpdateDate= " + lastBillUpdateDate);
			billAdapter = new BillListAdapter(this, bills);
			listView.setAdapter(billAdapter);
		} else {
			bills = new ArrayList();
			billAdapter = new BillListAdapter(this, bills);
			listView.setAdapter(billAdapter);
		}
		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		listView.onLoadMoreComplete(bills.size() < pageSize
				|| bills.size() == 0);
		billCount = bills.size();

	}

	/**
	 * Opens the scope popup below the filter bar, creating it on first use. The dismiss listener
	 * unchecks the button and fades the overlay out, so closing the popup by an item click or by
	 * an outside tap resets both.
	 */
	final void showScopeFilter() {
		if (scopePopup == null) {
			View view = buildScopeView();
			scopePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// An empty background drawable together with outside-touchable lets a tap outside the
			// popup dismiss it.
			scopePopup.setBackgroundDrawable(new BitmapDrawable());
			scopePopup.setFocusable(true);
			scopePopup.setOutsideTouchable(true);
			scopePopup.update();
			scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					scopeFilterButton.setChecked(false);
					overlayView.startAnimation(fadeOutAnimation);
					overlayView.setVisibility(View.GONE);
				}
			});
		}
		overlayView.setVisibility(View.VISIBLE);
		overlayView.startAnimation(fadeInAnimation);
		scopeFilterButton.setChecked(true);
		scopePopup.showAsDropDown(filterLayout);
	}

	/**
	 * Works like showScopeFilter but for the status popup; here the popup is shown before the
	 * button is checked.
	 */
	final void showStatusFilter() {
		if (statusPopup == null) {
			View view = buildStatusView();
			statusPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			statusPopup.setBackgroundDrawable(new BitmapDrawable());
			statusPopup.setFocusable(true);
			statusPopup.setOutsideTouchable(true);
			statusPopup.update();
			statusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					statusFilterButton.setChecked(false);
					overlayView.startAnimation(fadeOutAnimation);
					overlayView.setVisibility(View.GONE);
				}
			});
		}
		overlayView.setVisibility(View.VISIBLE);
		overlayView.startAnimation(fadeInAnimation);
		statusPopup.showAsDropDown(filterLayout);
		statusFilterButton.setChecked(true);
	}

	/**
	 * Builds the popup content from two parallel string arrays matched by index: items gives each
	 * entry's value and itemName gives its label, so the name array must be at least as long as
	 * the value array. Only the first entry starts selected.
	 */
	private View buildScopeView() {
		String items[] = getResources().getStringArray(
				R.array.servicebill_scope_filter_item);
		String itemName[] = getResources().getStringArray(
				R.array.servicebill_scope_filter_item_name);
		List scopeFilterItemList = new ArrayList();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < items.length; i++) {
			FilterItemVO filterVO = new FilterItemVO();
			filterVO.setName(itemName[i]);
			filterVO.setValue(items[i]);
			if (i == 0) {
				filterVO.setSelected(true);
			} else {
				filterVO.setSelected(false);
			}
			scopeFilterItemList.add(filterVO);

		}
		View view = inflater.inflate(R.layout.servicebill_filter_scope_layout,
				null);
		scopeAdapter = new FilterAdapter(this, scopeFilterItemList);
		scopeListView = (ListView) view.findViewById(R.id.filter_scope_listview);
		scopeListView.setAdapter(scopeAdapter);

		// Set up event for filter list view.
		scopeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						// The chosen value is written into the text view before loadBills runs,
						// because loadBills reads the filter from that text.
						scopeValueText.setText(scopeAdapter.getValue(i));
						scopePopup.dismiss();
						loadBills();
					}

				});
		return view;
	}

	/**
	 * Status counterpart of buildScopeView, built from the status arrays and the status layout.
	 */
	private View buildStatusView() {
		String items[] = getResources().getStringArray(
				R.array.servicebill_status_filter_item);
		String itemName[] = getResources().getStringArray(
				R.array.servicebill_status_filter_item_name);

		List statusFilterItemList = new ArrayList();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < items.length; i++) {
			FilterItemVO filterVO = new FilterItemVO();
			filterVO.setName(itemName[i]);
			filterVO.setValue(items[i]);
			if (i == 0) {
				filterVO.setSelected(true);
			} else {
				filterVO.setSelected(false);
			}
			statusFilterItemList.add(filterVO);

		}
		View view = inflater.inflate(
				R.layout.servicebill_filter_status_layout, null);
		statusAdapter = new FilterAdapter(this, statusFilterItemList);
		statusListView = (ListView) view
				.findViewById(R.id.filter_status_listview);
		statusListView.setAdapter(statusAdapter);

		// Set up event for filter list view.
		statusListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int i, long l) {
						statusValueText.setText(statusAdapter.getValue(i));
						statusPopup.dismiss();
						loadBills();
					}

				});
		return view;
	}

	/**
	 * Starts a fresh first-page load with the current keyword and filters. With a blank user id it
	 * shows a toast, reveals the list and returns without sending a request. With no network it
	 * shows the no-network view instead of the list. Otherwise it shows the loading view and hides
	 * the list until refreshHelper's callback calls showBills.
	 */
	final void loadBills() {
		if (userId == null || "".equals(userId.trim())) {
			ToastUtils.show(this, "user_id is null");
			Log.d(TAG, this.getString(R.string.common_network_error_hint));
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			return;
		}
		// The URL carries the device id and the user id; the filters travel in the JSON body.
		String url = UrlBuilder.getServiceBillListUrl(String.valueOf(DeviceUtil.getDeviceId(this)), userId);
		loadingView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		boolean networkOk = NetworkUtil.isNetworkAvailable(this);
		if (networkOk) {
			HomeSearchBillVO vo = new HomeSearchBillVO();
			vo.setLoadtype("0");
			vo.setSize(pageSize);

			// The keyword is trimmed and is sent only when it is not blank.
			String input = keywordInput.getText().toString();
			if (input != null && input.trim().length() > 0) {
				vo.setKeyword(input.trim());
			}

			// Scope is always sent, even when its text is empty.
			String scope = scopeValueText.getText().toString();

			vo.setDatatype(scope);
			String status = statusValueText.getText().toString();

			// Status is sent only when it is not blank and not "0000". The check uses the trimmed
			// text, but the untrimmed text is what gets sent; OnLoadMore and OnRefresh follow the
			// same rule.
			if (status != null && status.trim().length() > 0
					&& !"0000".equals(status.trim())) {
				vo.setStatus(status);
			}
			String jsonString = JsonUtil.toJson(vo);

			requestManager.url = url;
			requestManager.execute(refreshHelper, jsonString, true, sessionKey);

			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
			listView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a modal dialog that neither the back key nor an outside tap can cancel. Its confirm
	 * button clears the user session, finishes the activities tracked by ActivityCollector and
	 * opens the login screen.
	 */
	final void showErrorDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setIcon(R.drawable.msp_warning_small);
		alertDialog.setTitle(this
				.getString(R.string.common_alertdialog_title));
		alertDialog.setMessage(this
				.getString(R.string.messagestatecode_013));
		alertDialog.setButton(-1, this.getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserSession.clear();
						ActivityCollector.finishAll();
						Intent intent = new Intent(ServiceBillListActivity.this,
								UnionAppLoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Ends the list's pending refresh or load-more indicator according to loadType. After a
	 * refresh it stores the current time through UserSession as the user's refresh time; after a
	 * load-more it passes false. loadMoreHelper calls it on error codes as well as after a
	 * successful refresh, so each request from OnRefresh or OnLoadMore ends its indicator whatever
	 * the outcome.
	 */
	final void handleRefreshResult() {
		switch (loadType) {
		case 0:
			String lastRefreshTime = TimeUtil.getCurrentTime();
			listView.onRefreshComplete(lastRefreshTime);
			UserSession.saveRefreshTime(userId, lastRefreshTime);
			break;

		case 1:
			listView.onLoadMoreComplete(false);
			break;
		}
	}

	/**
	 * Requests the page that follows the last shown bill. It uses the same keyword and filter
	 * rules as loadBills, with loadtype "1" and lastBillUpdateDate as the position marker. Sets
	 * loadType to 1 so that loadMoreHelper appends the result.
	 */
	@Override
	public void OnLoadMore() {
		String url = UrlBuilder.getServiceBillListUrl(String.valueOf(DeviceUtil.getDeviceId(this)), userId);
		HomeSearchBillVO vo = new HomeSearchBillVO();
		vo.setLoadtype("1");
		vo.setSize(pageSize);

		// set input keyword
		String input = keywordInput.getText().toString();
		if (input != null && input.trim().length() > 0) {
			vo.setKeyword(input.trim());
		}
		// set scope filter
		String scope = scopeValueText.getText().toString();

		vo.setDatatype(scope);

		// set status filter
		String status = statusValueText.getText().toString();

		if (status != null && status.trim().length() > 0
				&& !"0000".equals(status.trim())) {
			vo.setStatus(status);
		}

		// Null until showBills has seen at least one bill.
		vo.setLastservicebillupdatetime(lastBillUpdateDate);

		String jsonString = JsonUtil.toJson(vo);
		loadType = 1;

		Log.e(TAG, "onLoadMore: url = " + url);

		requestManager.url = url;
		requestManager.execute(loadMoreHelper, jsonString, true, sessionKey);
	}

	/**
	 * Pull-to-refresh: sends loadtype "2" with the last refreshTime and sets loadType to 0, so
	 * loadMoreHelper's callback replaces the whole list through showBills instead of appending.
	 */
	@Override
	public void OnRefresh() {
		String url = UrlBuilder.getServiceBillListUrl(String.valueOf(DeviceUtil.getDeviceId(this)), userId);
		HomeSearchBillVO vo = new HomeSearchBillVO();
		vo.setLoadtype("2");
		vo.setSize(pageSize);

		// set input keyword
		String input = keywordInput.getText().toString();
		if (input != null && input.trim().length() > 0) {
			vo.setKeyword(input.trim());
		}
		// set scope filter
		String scope = scopeValueText.getText().toString();

		vo.setDatatype(scope);

		// set status filter
		String status = statusValueText.getText().toString();

		if (status != null && status.trim().length() > 0
				&& !"0000".equals(status.trim())) {
			vo.setStatus(status);
		}
		vo.setRefreshtime(refreshTime);
		String jsonString = JsonUtil.toJson(vo);
		loadType = 0;

		Log.e(TAG, "onRefresh: url = " + url);

		requestManager.url = url;
		// Refresh shares loadMoreHelper with load-more; only loadType tells the two apart in the
		// callback.
		requestManager.execute(loadMoreHelper, jsonString, true, sessionKey);
	}

	/**
	 * Same EditText as keywordEditText, since both are looked up by input_keyword_et; the request
	 * builders read the keyword from this field.
	 */
	private EditText keywordInput;
	/**
	 * Callback for OnRefresh and OnLoadMore. On 200 it either rebuilds the list and records the
	 * server time (loadType 0) or appends the new page (loadType 1). For -2, 500 and any other
	 * code it first ends the pending indicator, then shows the login dialog, a toast, or nothing.
	 */
	private RequestTask2 loadMoreHelper = new RequestTask2(this,new RequestCallback(){

		@Override
		public void callback(ResponseVO responseVO)
		{
			int stateCode = responseVO.getStateCode();
			Log.e(TAG, "LoadMore statecode of request" + stateCode);
			switch (stateCode)
			{
			case -2:
				handleRefreshResult();
				showErrorDialog();
				break;
			case 200:
				HomeInfo homeInfo = JsonUtil.parseHomeInfo(responseVO.getResultValue());
				if (loadType == 0)
				{
					// Saved before showBills so that the next OnRefresh sends this time.
					refreshTime = homeInfo.getTime();
					Log.e(TAG, "onRefresh: refreshTime= " + refreshTime);
					showBills(homeInfo);
					handleRefreshResult();

				}
				else if (loadType == 1)
				{
					// A null bill list is treated as an empty page.
					List tempBills =null;
					if(homeInfo.getBills()!=null){
						tempBills =
								homeInfo.getBills();
					}else{
						tempBills = new ArrayList();
					}
					// The marker and bills change only when the page has rows, so an empty page
					// keeps the old marker. For example, 15 rows advance the marker and leave
					// load-more open, while 4 rows advance it and report a short page.
					if (tempBills.size() > 0)
					{
						lastBillUpdateDate = ((Bill) tempBills
								.get(tempBills.size() - 1)).getUpdateTime();
						bills.addAll(tempBills);
					}
					listView.onLoadMoreComplete(tempBills.size() < pageSize
							|| tempBills.size() == 0);
					// Runs for an empty page too.
					billAdapter.addItem(tempBills);
					billCount = bills.size();
				}
				break;
			case 500://internal server error
				handleRefreshResult();
				Toast.makeText(getBaseContext(), responseVO.getStateMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				handleRefreshResult();
				break;
			}
		}
	}, ServerConfig.getInstance());
	BillListAdapter billAdapter;

	View resetButton;
	/**
	 * Update time of the last bill loaded, set by showBills and by each non-empty load-more page.
	 */
	String lastBillUpdateDate;
	EditText keywordEditText;

	/**
	 * Hides the soft keyboard for the window that holds v.
	 */
	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * setTheme runs before setContentView so that the inflated layout uses theme. The session's
	 * user id, token and server id are read once here, so a later change in the session is not
	 * seen until the activity is created again. loadBills is started before the refresh and
	 * load-more listeners are attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		requestWindowFeature(1);
		setContentView(R.layout.home_tab_bill);
		app = (ISMApplication) getApplication();
		userId = UserSession.getUserId();
		sessionKey = UserSession.getToken();
		serverId = UserSession.getServerId();
		loadingView = findViewById(R.id.layout_data_loading);
		loadingView.setVisibility(View.VISIBLE);
		listView = (RefreshListView) findViewById(R.id.home_listView);
		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		// setting up filter search input field
		keywordInput = (EditText) findViewById(R.id.input_keyword_et);

		// setting up filter logic.
		overlayView = findViewById(R.id.overlay);
		filterLayout = findViewById(R.id.filter_rl);
		scopeFilterButton = (CenterIconRadioButton) findViewById(R.id.scope_filter_selected_rb);
		statusFilterButton = (CenterIconRadioButton) findViewById(R.id.status_filter_selected_rb);
		scopeValueText = (TextView) findViewById(R.id.scope_filter_selected_value_tv);
		statusValueText = (TextView) findViewById(R.id.status_filter_selected_value_tv);

		scopeFilterButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showScopeFilter();

					}
				});
		fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
		fadeOutAnimation.setDuration(50L);
		fadeOutAnimation.setFillAfter(true);
		fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(50L);
		fadeInAnimation.setFillAfter(true);
		statusFilterButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showStatusFilter();

					}
				});

		/*
		 * Call loadBills method. In loadBills() method, fetch the bills
		 * information from server. And if successfully fetched, call showBills
		 * method to display these information.
		 */
		loadBills();

		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		// Row positions are one ahead of bill indexes here, so position 1 opens bills.get(0); the
		// bill's pk goes to the detail screen as bill_pk.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// create intent to pass data to service bill activity
				Intent intent = new Intent(ServiceBillListActivity.this,
						BillDetailWithEvaluateActivity.class);
				// get selected data
				Bill bill = (Bill) bills.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putString("bill_pk", bill.getPk());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Retries the first-page load from the no-network view.
		reloadButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBills();
			}
		});

		backButton = findViewById(R.id.back_btn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		keywordEditText = ((EditText) findViewById(R.id.input_keyword_et));

		resetButton = findViewById(R.id.reset_input_btn);
		// Shows the clear button while the box has text and hides it when the box is empty
		// (INVISIBLE, so it keeps its space). Typing does not start a search; the keyword is read
		// only on the next load.
		keywordEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable paramEditable) {
			}

			public void beforeTextChanged(CharSequence paramCharSequence,
					int paramInt1, int paramInt2, int paramInt3) {
			}

			public void onTextChanged(CharSequence paramCharSequence,
					int paramInt1, int paramInt2, int paramInt3) {
				boolean bTmp = paramCharSequence.length() > 0;
				if (resetButton != null) {
					if (bTmp) {
						resetButton.setVisibility(View.VISIBLE);
						return;
					}

					resetButton.setVisibility(View.INVISIBLE);
					return;
				}
			}
		});

		// Clearing the text fires the watcher above, which hides this button again.
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				keywordEditText.setText("");
			}
		});
		
		// Drops focus and hides the keyboard so the screen opens without the keyword box active.
		keywordEditText.clearFocus();
		hideSystemKeyBoard(keywordEditText);
		app.registerActivity(this);
	}
}
