/*
 * Bill tab of the global search: it loads a first page of up to 10 bills, then appends further
 * pages when the list is scrolled to the bottom. firstPageTask replaces billList and records
 * loadTime, and nextPageTask appends the bills that follow, sending billList.size() as the start
 * index along with that loadTime. Each request is built from the action-bar keyword and the bill
 * filter views of the hosting activity. The loading and reachedEnd flags gate the scroll trigger,
 * the footer view is added while a page loads and removed when its reply arrives, and the
 * show*Layout methods switch among loading, error, no-data and content views. The total from each
 * first page is reported to the activity through OnAfterBillDataLoadListener.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ism.adapter.BillListAdapter2;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.BillResultInfo;
import com.galnovex.ism.vo.BillSearchVO;
import com.galnovex.ism.vo.SearchVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索单据结果Fragment
 */
public class SearchBillResultFragment extends Fragment implements
		OnScrollListener {

	final static String TAG = SearchBillResultFragment.class.getName();

	private ISMApplication app;

	/**
	 * Set in onAttach from the hosting activity; told about each first-page result so it can show
	 * the total.
	 */
	OnAfterBillDataLoadListener listener;

	private TextView keywordText;
	private String keyword;
	private String loginName;
	private String orgCode;
	String tenantId;

	ListView billListView;

	BillListAdapter2 billAdapter;
	/**
	 * Backing list of billAdapter; it is changed in place and followed by notifyDataSetChanged, so
	 * the adapter keeps seeing the same list.
	 */
	List billList = new ArrayList();

	private RequestTask requestHelper = new RequestTask(1);
	private RequestTask2 firstPageTask;
	private RequestTask2 nextPageTask;
	/* 页面加载时间 */
	private String loadTime;
	private int lastVisibleItem = 0;
	private int visibleItemCount;
	/**
	 * loading blocks a second scroll-triggered request while one is in flight; reachedEnd stops
	 * paging after a short or empty page.
	 */
	boolean loading = false;
	boolean reachedEnd = false;
	private View contentView;
	private View loadingLayout;
	private View errorLayout;
	private View noDataLayout;
	private View reloadButton;
	View footerView;

	/**
	 * Each layout is null-checked because these methods can run before onActivityCreated has
	 * looked the views up.
	 */
	private void showLoadingLayout() {

		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		if (errorLayout != null) {
			errorLayout.setVisibility(View.GONE);
		}
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.GONE);
		}

		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.VISIBLE);
		}

	}

	final void showNoDataLayout() {
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		if (errorLayout != null) {
			errorLayout.setVisibility(View.GONE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	final void showErrorLayout() {
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}

		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.GONE);
		}

		if (errorLayout != null) {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	final void showContentLayout() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.GONE);
		}
		if (errorLayout != null) {
			errorLayout.setVisibility(View.GONE);
		}
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called at start-up, by the reload button, and by the activity's search and confirm buttons;
	 * it clears reachedEnd so paging can start again for the new query.
	 */
	public void loadFirstPage() {
		showLoadingLayout();
		reachedEnd = false;

		// The footer shows progress during the load; each reply callback and the no-network branch
		// remove it again.
		billListView.addFooterView(footerView);

		String url = UrlBuilder.buildBillFirstPageUrl(
				String.valueOf(DeviceUtil
						.getDeviceId(getActivity())),
				loginName);

		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			SearchVO searchVO = buildSearchVO();

			requestHelper.url = url;
			// The SearchVO is serialized with JsonUtil.toXml and sent with orgCode as the last
			// argument.
			requestHelper.execute(firstPageTask, JsonUtil.toXml(searchVO), true,
					orgCode);
		} else {
			billListView.removeFooterView(footerView);

			ToastUtils.show(getActivity(),
					getString(R.string.common_network_error_hint));

			showErrorLayout();
		}
	}


	/**
	 * The keyword comes from the live action-bar field, not from the fragment arguments, and both
	 * filters are read from the activity's drawer views.
	 */
	private SearchVO buildSearchVO() {
		TextView problemNodeText = (TextView) getActivity()
				.findViewById(R.id.tv_bill_problemnode_val);
		TextView billStateText = (TextView) getActivity()
				.findViewById(R.id.tv_bill_state_val);

		SearchVO searchVO = new SearchVO();

		searchVO.setBeanType("1");
		searchVO.setKeyWord(keywordText.getText().toString());

		BillSearchVO billSearchVO = new BillSearchVO();

		String problemNodeStr = getString(R.string.search_condition_all);
		// A problem node that is empty or equal to the "all" text is left out of the request.
		if (!TextUtils.isEmpty(problemNodeText.getText().toString())
				&& !problemNodeStr.equals(problemNodeText.getText().toString())) {
			billSearchVO.setProblemNode(problemNodeText.getText().toString());
		}
		
		String billStateStr = getString(R.string.billstate_code_0000);
		// A status equal to the billstate_code_0000 string, which is what reset and position 0
		// store, is left out of the request.
		if (!TextUtils.isEmpty(billStateText.getText().toString())
				&& !billStateStr.equals(billStateText.getText().toString())) {
			billSearchVO.setStatus(billStateText.getText().toString());
		}
		
		// A page size of 10 matches the size check in firstPageTask that decides reachedEnd.
		billSearchVO.setSize(10);
		searchVO.setBillSearchVO(billSearchVO);

		return searchVO;
	}

	private SearchVO buildPagedSearchVO() {
		TextView problemNodeText = (TextView) getActivity()
				.findViewById(R.id.tv_bill_problemnode_val);
		TextView billStateText = (TextView) getActivity()
				.findViewById(R.id.tv_bill_state_val);

		SearchVO searchVO = new SearchVO();

		searchVO.setBeanType("1");
		searchVO.setKeyWord(keywordText.getText().toString());

		BillSearchVO billSearchVO = new BillSearchVO();

		// The start index is the number of bills already shown: after one full page it is 10,
		// after two pages it is 20.
		billSearchVO.setIndex(billList.size());
		
		
		String problemNodeStr = getString(R.string.search_condition_all);
		if (!TextUtils.isEmpty(problemNodeText.getText().toString())
				&& !problemNodeStr.equals(problemNodeText.getText().toString())) {
			billSearchVO.setProblemNode(problemNodeText.getText().toString());
		}
		
		String billStateStr = getString(R.string.billstate_code_0000);
		if (!TextUtils.isEmpty(billStateText.getText().toString())
				&& !billStateStr.equals(billStateText.getText().toString())) {
			billSearchVO.setStatus(billStateText.getText().toString());
		}
		
		
		billSearchVO.setSize(10);
		billSearchVO.setLoadTime(loadTime);
		
		searchVO.setBillSearchVO(billSearchVO);

		return searchVO;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = (ISMApplication) getActivity().getApplication();

		loginName = UserSession.getAccount();
		orgCode = UserSession.getOrgCode();
		tenantId = UserSession.getTenantId();

		/* 第一页 */
		firstPageTask = new RequestTask2(getActivity(),
				new RequestTask2.RequestTaskListener2() {
					public void onStart() {
					}

					public void onSuccess(String result) {
						// An empty or null reply changes no data or layout; only the loading flag
						// and the footer are reset below.
						if (result != null && result.length() > 0) {
							BillResultInfo billInfo = JsonUtil
									.fromXml(result, BillResultInfo.class);
							if (listener != null) {
								listener.onAfterBillDataLoad(billInfo);
							}

							// Zero bills switches to the no-data layout and stops further paging.
							if (billInfo.getBillList() == null
									|| billInfo.getBillList().size() == 0) {
								footerView
										.findViewById(R.id.load_more_progressBar)
										.setVisibility(View.GONE);
								footerView.findViewById(R.id.load_more_tv)
										.setVisibility(View.VISIBLE);

								showNoDataLayout();
								reachedEnd = true;
							} else {
								billListView.setVisibility(View.VISIBLE);

								// A first page replaces the whole list; the adapter is created on
								// the first reply and only notified on later ones.
								billList.clear();
								billList.addAll(billInfo.getBillList());
								if (billAdapter == null) {
									billAdapter = new BillListAdapter2(getActivity(), billList);
									billListView.setAdapter(billAdapter);
								} else {
									billAdapter.notifyDataSetChanged();
								}

								loadTime = billInfo.getLoadTime();

								// A page of fewer than 10 bills, say 7, means there is no next
								// page, so reachedEnd is set and scrolling will not request more.
								if (billInfo.getBillList().size() < 10) {
									footerView
											.findViewById(
													R.id.load_more_progressBar)
											.setVisibility(View.GONE);
									footerView.findViewById(R.id.load_more_tv)
											.setVisibility(View.VISIBLE);

									reachedEnd = true;
								}

								showContentLayout();
							}
						}

						loading = false;

						billListView.removeFooterView(footerView);
					}

					public void onSessionInvalid(String info) {
						loading = false;

						billListView.removeFooterView(footerView);

						showErrorLayout();
						// The fragment may already be detached when the reply arrives, in which
						// case getActivity is null and the toast and redirect are skipped.
						if (getActivity() == null) return;
						ToastUtils.show(getActivity(),
								getString(R.string.common_session_invalid));
						ActivityUtil.goToLoginActivity(getActivity());
					}

					public void onFailure(String error) {
						loading = false;

						billListView.removeFooterView(footerView);

						showErrorLayout();

						if (getActivity() == null) return;
						ToastUtils.show(getActivity(),
								getString(R.string.common_network_error_hint));
					}
				}, ServerConfig.getInstance());

		/* 加载下一页 */
		nextPageTask = new RequestTask2(getActivity(),
				new RequestTask2.RequestTaskListener2() {
					public void onStart() {
					}

					public void onSuccess(String result) {
						// The flag and footer are reset before parsing so that an empty reply also
						// re-opens paging.
						loading = false;

						billListView.removeFooterView(footerView);

						if (result != null && result.length() > 0) {
							BillResultInfo knowledgeResultInfo = JsonUtil
									.fromXml(result, BillResultInfo.class);

							// An empty next page marks the end; a non-empty one is appended only
							// if the adapter was created by an earlier first page.
							if (knowledgeResultInfo.getBillList() == null
									|| knowledgeResultInfo.getBillList().size() == 0) {
								footerView.findViewById(R.id.load_more_tv)
										.setVisibility(View.VISIBLE);

								reachedEnd = true;
							} else if (billAdapter != null) {
								billList.addAll(knowledgeResultInfo.getBillList());
								billAdapter.notifyDataSetChanged();
							}
						}
					}

					public void onSessionInvalid(String info) {
						loading = false;

						billListView.removeFooterView(footerView);

						if (getActivity() == null) return;
						ToastUtils.show(getActivity(),
								getString(R.string.common_session_invalid));
						ActivityUtil.goToLoginActivity(getActivity());
					}

					public void onFailure(String error) {
						loading = false;

						billListView.removeFooterView(footerView);

						if (getActivity() == null) return;
						ToastUtils.show(getActivity(),
								getString(R.string.common_network_error_hint));
					}
				}, ServerConfig.getInstance());

		// The keyword field lives in the activity's action-bar custom view, so the activity must
		// have set that view before this runs.
		keywordText = (TextView) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.input_keyword_et);

		billListView = (ListView) getView().findViewById(R.id.bill_listView);

		// Inflated without a parent; it is added to and removed from the list around each load.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.search_footer_view, null);

		billListView.setOnScrollListener(this);

		billListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Init views
		contentView = getView().findViewById(R.id.content);
		loadingLayout = getView().findViewById(
				R.id.search_bill_loading_layout);
		errorLayout = getView().findViewById(R.id.search_bill_error_layout);
		noDataLayout = getView().findViewById(R.id.search_bill_nodata_layout);

		// The reload button inside the error layout re-runs the first-page load.
		reloadButton = errorLayout.findViewById(R.id.reload_layout_btn);

		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadFirstPage();

			}
		});

		// update table contents
		loadFirstPage();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement OnAfterBillDataLoadListener fails straight away with
			// a message naming the interface.
			listener = (OnAfterBillDataLoadListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAfterBillDataLoadListener");
		}
	}

	/**
	 * Create the View object associated with this fragment. You can use
	 * inflater to inflate a layout resource, for example.
	 * 
	 * @param inflater
	 *            LayoutInflater instance that can be used to inflate a View.
	 * @param container
	 *            The parent view that the Fragment's UI will be attached to.
	 *            This View's inflated layout is inserted into
	 *            <code>container</code>.
	 * @param savedInstanceState
	 *            If non-null, reinitialize the fragment's state from previous
	 *            run.
	 * @return View The View object for the fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.search_bill_result_view, container, false);

		/* Get keyword */
		Bundle arguments = getArguments();
		// The fragment must be given arguments; the activity passes its extras bundle, which
		// contains "keyword".
		keyword = arguments.getString("keyword");

		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last row on screen: first visible 5 with 4 rows visible gives 8.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is requested only when idle, not loading, not at the end, and the last
		// visible position is the final row, e.g. position 9 of a 10-row list.
		if (!loading && !reachedEnd) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() + 1 == view.getCount()) {

					// The flag is set before the request so another idle scroll cannot start a
					// duplicate one.
					loading = true;

					billListView.addFooterView(footerView);

					String url = UrlBuilder.buildBillNextPageUrl(
							String.valueOf(DeviceUtil
									.getDeviceId(getActivity())),
							loginName);

					if (NetworkUtil.isNetworkAvailable(getActivity())) {
						SearchVO searchVO = buildPagedSearchVO();

						requestHelper.url = url;
						requestHelper.execute(nextPageTask, JsonUtil
								.toXml(searchVO), true, orgCode);

					} else {
						// With no network the flag and footer are reset at once so a later scroll
						// can try again.
						loading = false;

						billListView.removeFooterView(footerView);

						ToastUtils.show(getActivity(),
								getString(R.string.common_network_error_hint));
					}
				}
			}
		}
	}
}
