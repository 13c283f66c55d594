/*
 * Global search screen: an action-bar view holds the keyword field plus search and filter buttons,
 * and a ViewPager shows a knowledge tab and a bill tab. Filter choices are made in a right-side
 * drawer and kept as text in its TextViews, while domainIndex, problemNodeIndex and
 * selectedDomainId remember which dialog item to preselect. The result fragments read the keyword
 * and bill filters from these views when they build a request, and the search and confirm buttons
 * make both fragments reload. When a fragment finishes loading it calls back into this activity
 * through its listener interface, and the total is written into that tab's condition title with
 * the number coloured.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.SimpleDrawerListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.galnovex.ism.adapter.SearchViewPagersFragmentAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.BillResultInfo;
import com.galnovex.ism.vo.KnowledgeResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends FragmentActivity implements
		OnAfterBillDataLoadListener, OnAfterKnowledgeDataLoadListener {

	final static String TAG = SearchActivity.class.getName();

	/* Theme */
	public static int themeResId = R.style.MyTheme;

	private ISMApplication app;

	private ActionBar actionBar;

	private TextView keywordEdit;
	View searchButton;

	
	ProgressDialog progressDialog;
	private View filterButton;
	TextView knowledgeConditionTitle;

	TextView billConditionTitle;

	/**
	 * Holds the index of the tab last selected, updated by the page-change listener: 0 for
	 * knowledge, 1 for bill.
	 */
	int currentPosition;

	RequestTask requestHelper = new RequestTask(0);

	/**
	 * Listener only toggles the progress dialog and handles session expiry and network failure; it
	 * does not read the reply body.
	 */
	RequestTask2 searchTask = new RequestTask2(this,
			new RequestTask2.RequestTaskListener2() {
				public void onStart() {
					progressDialog.show();
				}

				public void onSuccess(String result) {
					progressDialog.hide();
				}

				public void onSessionInvalid(String info) {
					progressDialog.hide();

					ToastUtils.show(SearchActivity.this,
							getString(R.string.common_session_invalid));
					ActivityUtil.goToLoginActivity(SearchActivity.this);
				}

				public void onFailure(String error) {
					progressDialog.hide();

					ToastUtils.show(SearchActivity.this,
							getString(R.string.common_network_error_hint));
				}
			}, ServerConfig.getInstance());

	/**
	 * Same callbacks as searchTask: the progress dialog, a login redirect on session expiry, and a
	 * network toast on failure.
	 */
	RequestTask2 conditionTask = new RequestTask2(this,
			new RequestTask2.RequestTaskListener2() {
				public void onStart() {
					progressDialog.show();
				}

				public void onSuccess(String result) {
					progressDialog.hide();
				}

				public void onSessionInvalid(String info) {
					progressDialog.hide();

					ToastUtils.show(SearchActivity.this,
							getString(R.string.common_session_invalid));
					ActivityUtil.goToLoginActivity(SearchActivity.this);
				}

				public void onFailure(String error) {
					progressDialog.hide();

					ToastUtils.show(SearchActivity.this,
							getString(R.string.common_network_error_hint));
				}
			}, ServerConfig.getInstance());

	/**
	 * Called by the bill fragment after each first-page load to show its total.
	 */
	@Override
	public void onAfterBillDataLoad(BillResultInfo billInfo) {
		String firstPart = getString(R.string.search_condition_title_firstpart);
		String midPart = getString(R.string.search_condition_title_for_bill);
		String totalNumber = String.valueOf(billInfo.getTotal());
		String total = firstPart + totalNumber + midPart;

		SpannableStringBuilder style = new SpannableStringBuilder(total);

		ColorStateList csl = getResources().getColorStateList(
				R.color.bill_billdetail_flow_textcurrent);

		// The span covers only the number: if firstPart is 3 characters long and the total is 25,
		// characters 3 to 5 get the highlight colour.
		style.setSpan(new ForegroundColorSpan(csl.getDefaultColor()),
				firstPart.length(), firstPart.length() + totalNumber.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		billConditionTitle.setText(style);

	}

	/**
	 * Same construction as the bill title, using the knowledge suffix string and the knowledge
	 * condition title.
	 */
	@Override
	public void onAfterKnowledgeDataLoad(KnowledgeResultInfo knowledgeInfo) {
		String firstPart = getString(R.string.search_condition_title_firstpart);
		String midPart = getString(R.string.search_condition_title_for_knowledge);
		String totalNumber = String.valueOf(knowledgeInfo.getTotal());
		String total = firstPart + totalNumber + midPart;

		SpannableStringBuilder style = new SpannableStringBuilder(total);

		ColorStateList csl = getResources().getColorStateList(
				R.color.bill_billdetail_flow_textcurrent);

		style.setSpan(new ForegroundColorSpan(csl.getDefaultColor()),
				firstPart.length(), firstPart.length() + totalNumber.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		knowledgeConditionTitle.setText(style);

	}

	String userId;
	String loginName;
	String orgCode;

	
	SearchBillResultFragment billResultFragment;
	SearchKnowledgeResultFragment knowledgeResultFragment;
	private SearchViewPagersFragmentAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;

	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	DrawerLayout drawerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		/* set theme */
		setTheme(themeResId);

		setContentView(R.layout.search);


		app = (ISMApplication) getApplication();

		actionBar = getActionBar();

		// The device id is stored as userId; loginName and orgCode come from the current session.
		userId = String.valueOf(DeviceUtil.getDeviceId(SearchActivity.this));
		loginName = UserSession.getAccount();
		orgCode = UserSession.getOrgCode();

		actionBar.setLogo(R.drawable.ic_drawer_search_pressed);
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setLogo(R.drawable.ic_drawer_search_pressed);
		
		actionBar.setTitle("");
		View actionbarCustomView = LayoutInflater.from(this).inflate(
				R.layout.actionbar_searchall, null);
		actionBar.setCustomView(actionbarCustomView);
		
		keywordEdit = (TextView) actionbarCustomView
				.findViewById(R.id.input_keyword_et);
		// The keyword field is only an entry point: every touch event is consumed, so it never
		// takes focus or typing, and editing happens in SearchKeywordActivity.
		keywordEdit.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 一次点击有按下和抬起两个事件，只在抬起时打开一次
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this,
						SearchKeywordActivity.class);

				SearchActivity.this.startActivity(intent);
				return true;
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras with a "keyword" string, or getExtras returns null here.
		String keyword = bundle.getString("keyword");
		keywordEdit.setText(keyword);

		billResultFragment = new SearchBillResultFragment();
		Bundle billBundel = new Bundle();
		billBundel.putString("keyword", keyword);
		// Each fragment receives the activity's own extras bundle, whose "keyword" key the
		// fragment reads in onCreateView.
		billResultFragment.setArguments(bundle);

		knowledgeResultFragment = new SearchKnowledgeResultFragment();
		Bundle knowledgeBundel = new Bundle();
		knowledgeBundel.putString("keyword", keyword);
		knowledgeResultFragment.setArguments(bundle);

		final Fragment[] fragments;
		// Tab order follows this array: knowledge at position 0 and bill at position 1, with the
		// titles below in the same order.
		fragments = new Fragment[] {
				knowledgeResultFragment, billResultFragment };
		String[] fragmentsTitles = {
				getString(R.string.page_search_tabtitle_knowledge),
				getString(R.string.page_search_tabtitle_bill) };
		pagerAdapter = new SearchViewPagersFragmentAdapter(
				getSupportFragmentManager(), SearchActivity.this,
				fragmentsTitles, fragments);

		viewPager = (ViewPager) findViewById(R.id.pager);

		viewPager.setAdapter(pagerAdapter);

		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		tabIndicator.setViewPager(viewPager);
		// The listener is set on the indicator after setViewPager, so page changes arrive through
		// the indicator.
		tabIndicator
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					// This method will be invoked when a new page becomes
					// selected.
					@Override
					public void onPageSelected(int position) {
						currentPosition = position;

						// drawerLayout is assigned further down in onCreate, but this callback
						// only runs on page changes after onCreate has finished.
						if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
							drawerLayout.closeDrawers();
						}
					}

				});

		searchButton = actionbarCustomView.findViewById(R.id.search_btn);
		
		// Both fragments reload at once, each reading the keyword from the action-bar field and
		// the bill filters from the drawer views.
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideSystemKeyBoard(arg0);
				billResultFragment.loadFirstPage();
				knowledgeResultFragment.loadKnowledge();
			}
		});

		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setDrawerShadow(R.color.bg_white, Gravity.END);
		drawerLayout.setDrawerListener(new SimpleDrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
		
		knowledgeSearchConditionLayout = findViewById(R.id.knowledge_search_condition_ll);
		billSearchConditionLayout = findViewById(R.id.bill_search_condition_ll);
		knowledgeConditionTitle = (TextView) findViewById(R.id.search_condition_title_for_knowledge);
		billConditionTitle = (TextView) findViewById(R.id.search_condition_title_for_bill);
		
		filterButton = actionbarCustomView.findViewById(R.id.filter_btn);
		
		filterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing the filter button again while the drawer is open closes it.
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.closeDrawer(Gravity.RIGHT);
				} else {
					drawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});

		

		knowledgeDomainValText = (TextView) findViewById(R.id.tv_knowledge_domain_val);
		knowledgeDomainShowText = (TextView) findViewById(R.id.tv_knowledge_domain_show);
		
		billStateValText = (TextView) findViewById(R.id.tv_bill_state_val);
		billStateShowText = (TextView) findViewById(R.id.tv_bill_state_show);
		
		problemNodeValText = (TextView) findViewById(R.id.tv_bill_problemnode_val);
		
		// Index 0 preselects the first entry in the domain and problem-node dialogs until the user
		// picks something else.
		domainIndex = 0;
		problemNodeIndex = 0;
		

		progressDialog = new ProgressDialog(SearchActivity.this);

		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		knowledgeDomainLayout = findViewById(R.id.rl_knowledge_domain);
		knowledgeDomainLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择知识领域
				String[] domainTitles = getResources()
						.getStringArray(
								R.array.SearchKnowledgeDomainNames);

				// The ids are the integer array values turned into strings, in the same order as
				// the titles, e.g. values {3, 5} give "3" and "5"; a dialog position picks the
				// matching id.
				List domainIds = new ArrayList();

				int[] domainIndexArr = getResources()
						.getIntArray(
								R.array.SearchKnowledgeDomainValues);
				
				for(int i:domainIndexArr){
					domainIds.add(String.valueOf(i));
				}

				Map domainIndexs = new HashMap();
				// Maps the current selection to its index; while nothing is selected the key is
				// null, which HashMap accepts, and showDomainDialog then falls back to 0.
				domainIndexs.put(selectedDomainId, domainIndex);
				
				showDomainDialog(domainTitles, domainIds, domainIndexs);
				
			}
		});
		
		billStateLayout = findViewById(R.id.rl_bill_state);
		problemNodeLayout = findViewById(R.id.rl_bill_problemnode);
		
		problemNodeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String[] mPlanetTitles = getResources()
						.getStringArray(
								R.array.SearchBillProblemNodes);
				// The first entry is replaced with the "all" text, and the bill fragment leaves
				// the problem node out of the request when the value text equals that string.
				mPlanetTitles[0] = getString(R.string.search_condition_all);
				showProblemNodeDialog(mPlanetTitles);
			}
		});
		
		billStateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				final String[] mPlanetTitles = getResources()
						.getStringArray(
								R.array.SearchBillStates);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
				builder.setTitle(getString(R.string.search_condition_popup_billstate_title));
				// Preselection is always item 0. Position 0 stores the billstate_code_0000 string
				// and any other position stores its number, e.g. position 2 stores "2"; the bill
				// fragment drops the status filter when the text equals billstate_code_0000.
				builder.setSingleChoiceItems(mPlanetTitles, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface ddialog, int position) {
								billStateValText.setText(
										(position == 0) ? getString(R.string.billstate_code_0000) : String.valueOf(position));

								billStateShowText.setText(mPlanetTitles[position]);
								ddialog.dismiss(); // 让弹出框消失
							}
						});
				builder.create().show();
			}
		});
		
		filterConfirmButton = findViewById(R.id.btn_filter_confirm);
		filterConfirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The drawer closes first, then both fragments reload with the filters as they now
				// stand.
				drawerLayout.closeDrawers();
				billResultFragment.loadFirstPage();
				knowledgeResultFragment.loadKnowledge();
			}
		});
		
		
		filterResetButton = findViewById(R.id.btn_filter_reset);
		final String emptyText = getString(R.string.search_condition_all);
		filterResetButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Resetting clears the domain id and puts the bill state and problem node back to
				// the "no filter" values that the bill fragment skips, and it sets both indices
				// back to 0.
				selectedDomainId = null;
				knowledgeDomainValText.setText("");
				knowledgeDomainShowText.setText(emptyText);
				
				billStateValText.setText(getString(R.string.billstate_code_0000));
				billStateShowText.setText(emptyText);
				
				problemNodeValText.setText(emptyText);
				
				domainIndex = 0;
				problemNodeIndex = 0;
			}
		});
		
		/*登记页面 */
		app.registerActivity(this);
	}

	private View knowledgeDomainLayout;
	TextView knowledgeDomainValText;
	TextView knowledgeDomainShowText;
	int domainIndex;
	String selectedDomainId;

	private View billStateLayout;
	TextView billStateValText;
	TextView billStateShowText;
	private View problemNodeLayout;
	TextView problemNodeValText;
	int problemNodeIndex;
	
	private View filterConfirmButton;
	private View filterResetButton;
	
	/**
	 * The chosen title itself is stored in problemNodeValText and sent as the filter value, except
	 * for position 0, which carries the "all" text and means no filter.
	 */
	private void showProblemNodeDialog(final String[] mPlanetTitles) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(getString(R.string.search_condition_popup_problemnode_title));
		  builder.setSingleChoiceItems(mPlanetTitles, problemNodeIndex,
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface ddialog, int position) {
		      problemNodeIndex = position;
		      
		      problemNodeValText.setText(mPlanetTitles[position]);
		      
		      ddialog.dismiss(); // 让弹出框消失
		     }
		  });
		  builder.create().show();
	}

	/**
	 * The preselected item is the stored index for selectedDomainId, or 0 when there is no
	 * selection or it is missing from the map.
	 */
	final void showDomainDialog(final String[] domainTitles, final List domainIds, final Map domainIndexs) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		  builder.setTitle(getString(R.string.search_condition_popup_domain_title));
		  builder.setSingleChoiceItems(domainTitles, selectedDomainId == null
				  									|| domainIndexs.get(selectedDomainId) == null ? 0 : (Integer)domainIndexs.get(selectedDomainId),
		    new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface ddialog, int position) {
		      // Both the id text and the displayed title are updated so the drawer shows the name
		      // while the id is kept for the request.
		      String domainId = (String) domainIds.get(position);
		      
		      selectedDomainId = domainId;
		      knowledgeDomainValText.setText(selectedDomainId);
		      knowledgeDomainShowText.setText(domainTitles[position]);
		      
		      domainIndex = position;
		      
		      ddialog.dismiss(); // 让弹出框消失
		     }
		  });
		  builder.create().show();
	}

	View knowledgeSearchConditionLayout;
	View billSearchConditionLayout;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret  = false;
		switch (item.getItemId()) {

		// 是点击在LOGO上的
		case android.R.id.home:
			finish();

			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			ret = true;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return ret;
	}


}
