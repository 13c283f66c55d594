/*
 * Runs a knowledge search for the host activity and pages through the results in a list. The
 * keyword comes from the input_keyword_et field in the activity's action-bar custom view, and the
 * domain comes from the activity's tv_knowledge_domain_val text; both are read each time a request
 * is built. onActivityCreated finds the views, creates two request handlers on the knowledge
 * config and starts the first load. Stopping a scroll at the last row requests the next page,
 * whose index is the number of items already held. The loading, no-data, error and content layouts
 * are switched by the show methods, and the host must implement OnAfterKnowledgeDataLoadListener.
 */
package com.galnovex.ism;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ism.adapter.KnowledgeResultAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestHandler;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.KnowledgeResultInfo;
import com.galnovex.ism.vo.KnowledgeResultVO;
import com.galnovex.ism.vo.KnowledgeSearchVO;
import com.galnovex.ism.vo.SearchVO;

import java.util.ArrayList;
import java.util.List;

public class SearchKnowledgeResultFragment extends Fragment implements AbsListView.OnScrollListener {
    static final String TAG = SearchKnowledgeResultFragment.class.getName();
    private ISMApplication app;
    ListView knowledgeList;
    com.galnovex.ism.adapter.KnowledgeResultAdapter knowledgeAdapter;
    View footerView;
    private String accountId;
    private View contentView;
    private RequestHandler initialLoadCallback;
    private RequestHandler pagingCallback;
    private RequestTask loader;
    /**
     * Items loaded so far; its size is the start index of the next page.
     */
    List knowledgeItems;
    private View errorLayout;
    private View loadingLayout;
    private View noDataLayout;
    private View reloadButton;
    /**
     * Sent with every page request; the first request built by buildInitialRequest carries none.
     */
    String loadTime;
    private TextView keywordView;
    OnAfterKnowledgeDataLoadListener listener;
    /**
     * onScrollStateChanged sets it before sending a page request, which blocks further page
     * requests; the offline path and KnowledgePageCallback clear it.
     */
    boolean loadingMore;
    boolean noMoreData;
    private String keyword;
    private String deviceId;
    /**
     * Updated by onScroll; the page trigger reads positions from the list itself instead of from
     * these fields.
     */
    private int visibleCount;
    private int lastVisibleIndex;

    public SearchKnowledgeResultFragment() {
        this.lastVisibleIndex = 0;
        this.loadingMore = false;
        this.noMoreData = false;
        this.knowledgeItems = new ArrayList();
        this.loader = new RequestTask(1);
    }

    private SearchVO buildInitialRequest() {
        TextView textView = (TextView) getActivity().findViewById(R.id.tv_knowledge_domain_val);
        SearchVO searchVO = new SearchVO();
        searchVO.setBeanType("2");
        searchVO.setKeyWord(this.keywordView.getText().toString());
        KnowledgeSearchVO knowledgeSearchVO = new KnowledgeSearchVO();
        // The first page asks for 10 items and sets no index or load time.
        knowledgeSearchVO.setSize(10);
        // an empty domain or "0" means no domain filter
        if (!TextUtils.isEmpty(textView.getText().toString()) && !"0".equals(textView.getText().toString())) {
            knowledgeSearchVO.setDomainKey(textView.getText().toString());
        }
        searchVO.setKnowledgeSearchVO(knowledgeSearchVO);
        return searchVO;
    }

    private SearchVO buildPageRequest() {
        TextView textView = (TextView) getActivity().findViewById(R.id.tv_knowledge_domain_val);
        SearchVO searchVO = new SearchVO();
        searchVO.setBeanType("2");
        searchVO.setKeyWord(this.keywordView.getText().toString());
        KnowledgeSearchVO knowledgeSearchVO = new KnowledgeSearchVO();
        if (!TextUtils.isEmpty(textView.getText().toString()) && !"0".equals(textView.getText().toString())) {
            knowledgeSearchVO.setDomainKey(textView.getText().toString());
        }
        // With 10 items loaded, this asks for 10 more starting at index 10.
        knowledgeSearchVO.setIndex(this.knowledgeItems.size());
        knowledgeSearchVO.setSize(10);
        knowledgeSearchVO.setLoadTime(this.loadTime);
        searchVO.setKnowledgeSearchVO(knowledgeSearchVO);
        return searchVO;
    }

    private void showLoading() {
        // Each state method hides the other three layouts and shows its own; the null checks let
        // them run without throwing before onActivityCreated has found the views.
        if (this.contentView != null) {
            this.contentView.setVisibility(8);
        }
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(8);
        }
        if (this.noDataLayout != null) {
            this.noDataLayout.setVisibility(8);
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(0);
        }
    }

    final void showNoData() {
        if (this.contentView != null) {
            this.contentView.setVisibility(8);
        }
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(8);
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
        if (this.noDataLayout != null) {
            this.noDataLayout.setVisibility(0);
        }
    }

    final void showError() {
        if (this.contentView != null) {
            this.contentView.setVisibility(8);
        }
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
        if (this.noDataLayout != null) {
            this.noDataLayout.setVisibility(8);
        }
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(0);
        }
    }

    final void showContent() {
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(8);
        }
        if (this.noDataLayout != null) {
            this.noDataLayout.setVisibility(8);
        }
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(8);
        }
        if (this.contentView != null) {
            this.contentView.setVisibility(0);
        }
    }

    public void loadKnowledge() {
        showLoading();
        // The footer is added before the request and removed again on the offline path.
        this.knowledgeList.addFooterView(this.footerView);
        // The URL combines the DeviceUtil device id with the deviceId field, which holds
        // UserSession.getUserId().
        String url = UrlBuilder.getSearchKnowledgeUrl(String.valueOf(DeviceUtil.getDeviceId(getActivity())), this.deviceId);
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            SearchVO buildInitialRequest = buildInitialRequest();
            this.loader.url = url;
            this.loader.execute(this.initialLoadCallback, JsonUtil.toJson(buildInitialRequest), true, this.accountId);
            return;
        }
        this.knowledgeList.removeFooterView(this.footerView);
        ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
        // Offline: the error layout, which contains the reload button, is shown.
        showError();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.app = (ISMApplication) getActivity().getApplication();
        this.deviceId = UserSession.getUserId();
        this.accountId = UserSession.getUserId();
        this.initialLoadCallback = new RequestHandler(getActivity(), new KnowledgeLoadCallback(this), ServerConfig.getInstance());
        this.pagingCallback = new RequestHandler(getActivity(), new KnowledgePageCallback(this), ServerConfig.getInstance());
        // The input is in the activity's action-bar custom view, so the host must have set that
        // view before this line runs; otherwise getCustomView() returns null and this throws.
        this.keywordView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.input_keyword_et);
        this.knowledgeList = (ListView) getView().findViewById(R.id.knowledge_listView);
        // Inflated with a null parent because the list attaches it later through addFooterView.
        this.footerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_footer_view, null);
        this.knowledgeList.setOnScrollListener(this);
        this.knowledgeList.setOnItemClickListener(new KnowledgeItemClickListener(this));
        this.contentView = getView().findViewById(R.id.content);
        this.loadingLayout = getView().findViewById(R.id.search_knowledge_loading_layout);
        this.errorLayout = getView().findViewById(R.id.search_knowledge_error_layout);
        this.noDataLayout = getView().findViewById(R.id.search_knowledge_nodata_layout);
        this.reloadButton = this.errorLayout.findViewById(R.id.reload_layout_btn);
        this.reloadButton.setOnClickListener(new KnowledgeReloadClickListener(this));
        // The first load starts only after every view above has been found, since loadKnowledge
        // touches the list, the footer and the state layouts.
        loadKnowledge();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (OnAfterKnowledgeDataLoadListener) activity;
        } catch (ClassCastException e) {
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(activity.toString()));
            throw new ClassCastException(stringBuilder.append(" must implement OnAfterBillDataLoadListener").toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.search_knowledge_result_view, viewGroup, false);
        // Requires an arguments Bundle; if none was set, getArguments() returns null and this line
        // throws.
        this.keyword = getArguments().getString("keyword");
        return inflate;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleCount = visibleItemCount;
        // With the first visible row at 5 and 6 rows visible, the last visible index is 5 + 6 - 1
        // = 10.
        this.lastVisibleIndex = (firstVisibleItem + visibleItemCount) - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // load the next page once scrolling stops at the last item
        if (!this.loadingMore && !this.noMoreData && scrollState == 0 && absListView.getLastVisiblePosition() + 1 == absListView.getCount()) {
            // Set before sending so that further idle events at the bottom do not issue duplicate
            // requests while this one is pending.
            this.loadingMore = true;
            this.knowledgeList.addFooterView(this.footerView);
            // The page URL differs from the first-load URL but is built from the same two ids.
            String url = UrlBuilder.getSearchKnowledgeMoreUrl(String.valueOf(DeviceUtil.getDeviceId(getActivity())), this.deviceId);
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                SearchVO buildPageRequest = buildPageRequest();
                this.loader.url = url;
                this.loader.execute(this.pagingCallback, JsonUtil.toJson(buildPageRequest), true, this.accountId);
                return;
            }
            // Without a network, the flag is cleared and the footer removed so that the next idle
            // scroll at the end can try again.
            this.loadingMore = false;
            this.knowledgeList.removeFooterView(this.footerView);
            ToastUtils.show(getActivity(), getString(R.string.common_network_error_hint));
        }
    }

    /**
     * 第一页：通知宿主数量，显示结果；不足一页时不再翻页
     */
    static class KnowledgeLoadCallback implements RequestTask2.RequestTaskListener2 {
        private final SearchKnowledgeResultFragment fragment;

        KnowledgeLoadCallback(SearchKnowledgeResultFragment fragment) {
            this.fragment = fragment;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            KnowledgeResultInfo info = JsonUtil.fromJson(result, KnowledgeResultInfo.class);
            if (fragment.listener != null) {
                fragment.listener.onAfterKnowledgeDataLoad(info);
            }
            fragment.knowledgeItems.clear();
            if (info.getKnowledgeList() != null) {
                fragment.knowledgeItems.addAll(info.getKnowledgeList());
            }
            fragment.loadTime = info.getLoadTime();
            fragment.noMoreData = fragment.knowledgeItems.size() < 10;
            if (fragment.knowledgeAdapter == null) {
                fragment.knowledgeAdapter = new KnowledgeResultAdapter(fragment.getActivity(), fragment.knowledgeItems);
                fragment.knowledgeList.setAdapter(fragment.knowledgeAdapter);
            } else {
                fragment.knowledgeAdapter.notifyDataSetChanged();
            }
            if (fragment.knowledgeItems.isEmpty()) {
                fragment.showNoData();
            } else {
                fragment.showContent();
            }
        }

        public void onSessionInvalid(String info) {
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            fragment.showError();
            if (fragment.getActivity() == null) return;
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.common_session_invalid));
            ActivityUtil.goToLoginActivity(fragment.getActivity());
        }

        public void onFailure(String error) {
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            fragment.showError();
            if (fragment.getActivity() == null) return;
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.common_network_error_hint));
        }
    }

    /**
     * 下一页：接在列表后面；不足一页时到底，不再翻页
     */
    static class KnowledgePageCallback implements RequestTask2.RequestTaskListener2 {
        private final SearchKnowledgeResultFragment fragment;

        KnowledgePageCallback(SearchKnowledgeResultFragment fragment) {
            this.fragment = fragment;
        }

        public void onStart() {
        }

        public void onSuccess(String result) {
            fragment.loadingMore = false;
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            List page = JsonUtil.fromJson(result, KnowledgeResultInfo.class).getKnowledgeList();
            if (page != null) {
                fragment.knowledgeItems.addAll(page);
                fragment.knowledgeAdapter.notifyDataSetChanged();
            }
            fragment.noMoreData = page == null || page.size() < 10;
        }

        public void onSessionInvalid(String info) {
            fragment.loadingMore = false;
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            if (fragment.getActivity() == null) return;
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.common_session_invalid));
            ActivityUtil.goToLoginActivity(fragment.getActivity());
        }

        public void onFailure(String error) {
            fragment.loadingMore = false;
            fragment.knowledgeList.removeFooterView(fragment.footerView);
            if (fragment.getActivity() == null) return;
            ToastUtils.show(fragment.getActivity(), fragment.getString(R.string.common_network_error_hint));
        }
    }

    static class KnowledgeReloadClickListener implements View.OnClickListener {
        private final SearchKnowledgeResultFragment fragment;

        KnowledgeReloadClickListener(SearchKnowledgeResultFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View v) {
            fragment.loadKnowledge();
        }
    }

    /**
     * 知识结果的一行：打开知识详情（KnowledgeDetailActivity，参数 knowledgeId）。
     * 知识搜索列表（KnowledgeSearchActivity）也用它。
     */
    static class KnowledgeItemClickListener implements AdapterView.OnItemClickListener {
        private Fragment fragment;
        private Activity activity;

        KnowledgeItemClickListener(Fragment fragment) {
            this.fragment = fragment;
        }

        KnowledgeItemClickListener(Activity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 列表的表头、表尾不是知识
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof KnowledgeResultVO)) {
                return;
            }
            Activity host = activity != null ? activity : fragment.getActivity();
            Intent intent = new Intent(host, KnowledgeDetailActivity.class);
            intent.putExtra("knowledgeId", ((KnowledgeResultVO) item).getPk());
            host.startActivity(intent);
            host.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
        }
    }
}
