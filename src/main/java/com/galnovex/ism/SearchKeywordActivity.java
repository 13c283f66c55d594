/*
 * Search entry screen: replaces the action bar title with a custom view that holds a keyword
 * input, a reset button and a search button, and shows a keyword suggestion list together with the
 * current user's saved search history. onCreate must call setupSearchActionBar before anything
 * touches keywordInput, because that field comes from the custom view and is focused at the end of
 * onCreate. The input, the buttons and both lists are wired to listener objects that each receive
 * this activity.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.galnovex.ism.adapter.KeywordSuggestionAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestHandler;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.KeyWordVO;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywordActivity extends Activity {
    static final String TAG = SearchKeywordActivity.class.getName();
    public static int themeResId = R.style.MyTheme;
    private ISMApplication app;
    ListView keywordList;
    private ProgressDialog progressDialog;
    View searchResultLayout;
    /**
     * Backing list for the suggestion adapter; clearResults empties it and then binds a new
     * adapter over the same list.
     */
    List keywords = new ArrayList();
    RequestTask loader = new RequestTask(1);
    com.galnovex.ism.adapter.KeywordSuggestionAdapter keywordAdapter;
    RequestHandler suggestionCallback = new RequestHandler(this, new SearchKeywordSuggestCallback(this), ServerConfig.getInstance());
    View historyLayout;
    /**
     * Holds UserSession.getUserId(), and this is the key used to read the stored search history.
     */
    String accountId;
    private ListView historyList;
    private View searchButton;
    View resetButton;
    private View clearHistoryButton;
    EditText keywordInput;
    private ActionBar actionBar;

    final void clearResults() {
        // Hides the result area and empties the suggestions; a new adapter is created and bound,
        // then notified so that the list redraws empty.
        this.searchResultLayout.setVisibility(8);
        this.keywords.clear();
        this.keywordAdapter = new com.galnovex.ism.adapter.KeywordSuggestionAdapter(this, this.keywords);
        this.keywordList.setAdapter(this.keywordAdapter);
        this.keywordAdapter.notifyDataSetChanged();
    }

    final void loadSearchHistory() {
        String[] history = UserSession.getSearchHistory(this.accountId);
        // A null or empty history hides the whole history section; otherwise each stored string
        // becomes one search_history_list_item row.
        if (history == null || history.length <= 0) {
            this.historyLayout.setVisibility(8);
            return;
        }
        this.historyLayout.setVisibility(0);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.search_history_list_item, history);
        this.historyList.setAdapter(arrayAdapter);
    }

    public void setupSearchActionBar() {
        this.actionBar.setLogo(R.drawable.ic_drawer_search_pressed);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(false);
        // Turning the title off and custom display on lets the inflated actionbar_newsearch view
        // take the title's place.
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setLogo(R.drawable.ic_drawer_search_pressed);
        this.actionBar.setTitle("");
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_newsearch, null);
        this.actionBar.setCustomView(view);
        // keywordInput and resetButton are found in the custom view, not in the activity layout,
        // so they exist only after this method has run.
        this.keywordInput = (EditText) view.findViewById(R.id.input_keyword_et);
        this.resetButton = view.findViewById(R.id.reset_input_btn);
        this.keywordInput.addTextChangedListener(new SearchKeywordInputWatcher(this));
        this.resetButton.setOnClickListener(new SearchKeywordResetClickListener(this));
        this.searchButton = view.findViewById(R.id.search_btn);
        this.searchButton.setOnClickListener(new SearchKeywordSearchClickListener(this));
    }

    public void hideSystemKeyBoard(View view) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(themeResId);
        setContentView(R.layout.search_keyword);
        this.app = (ISMApplication) getApplication();
        this.accountId = UserSession.getUserId();
        this.actionBar = getActionBar();
        setupSearchActionBar();
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.common_querying_text));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.keywordList = (ListView) findViewById(R.id.keyword_listview);
        this.keywordList.setOnItemClickListener(new SearchKeywordItemClickListener(this));
        this.searchResultLayout = findViewById(R.id.search_result_ll);
        this.historyLayout = findViewById(R.id.search_history_ll);
        this.historyList = (ListView) findViewById(R.id.search_history_listview);
        this.historyList.setOnItemClickListener(new SearchHistoryItemClickListener(this));
        this.clearHistoryButton = findViewById(R.id.btn_clear_history);
        this.clearHistoryButton.setOnClickListener(new ClearSearchHistoryClickListener(this));
        // History is read once at creation and is not reloaded in onResume.
        loadSearchHistory();
        // Focus goes to the action-bar input that setupSearchActionBar has already assigned.
        this.keywordInput.requestFocus();
        this.app.registerActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean z;
        switch (menuItem.getItemId()) {
            // Up only finishes this activity, returning to the previous screen.
            case android.R.id.home:
                finish();
                z = true;
                break;
            default:
                z = super.onOptionsItemSelected(menuItem);
                break;
        }
        return z;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().show();
    }

    /**
     * 搜索：关键字记入当前用户的搜索历史，打开搜索结果页（已打开的结果页换成新的），关闭本页
     */
    static void search(SearchKeywordActivity activity, String keyword) {
        activity.hideSystemKeyBoard(activity.keywordInput);
        UserSession.addSearchHistory(activity.accountId, keyword);
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 输入变化：有字时显示清除按钮并查询关键字提示，清空时收起提示
     */
    static class SearchKeywordInputWatcher implements TextWatcher {
        private final SearchKeywordActivity activity;

        SearchKeywordInputWatcher(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            String keyword = s.toString().trim();
            activity.resetButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            if (keyword.length() == 0) {
                activity.clearResults();
            } else if (NetworkUtil.isNetworkAvailable(activity)) {
                activity.loader.url = UrlBuilder.getKeywordSuggestUrl(keyword);
                activity.loader.execute(activity.suggestionCallback, true, UserSession.getToken());
            }
        }
    }

    /**
     * 关键字提示：回复是 KeyWordVO 的列表；输入已清空时不再显示
     */
    static class SearchKeywordSuggestCallback extends RequestCallback {
        private final SearchKeywordActivity activity;

        SearchKeywordSuggestCallback(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Object result) {
            if (!(result instanceof JSONArray) || activity.keywordInput.getText().toString().trim().length() == 0) {
                return;
            }
            activity.keywords.clear();
            activity.keywords.addAll(((JSONArray) result).toJavaList(KeyWordVO.class));
            if (activity.keywordAdapter == null) {
                activity.keywordAdapter = new KeywordSuggestionAdapter(activity, activity.keywords);
                activity.keywordList.setAdapter(activity.keywordAdapter);
            }
            activity.keywordAdapter.notifyDataSetChanged();
            activity.searchResultLayout.setVisibility(activity.keywords.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    static class SearchKeywordResetClickListener implements View.OnClickListener {
        private final SearchKeywordActivity activity;

        SearchKeywordResetClickListener(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.keywordInput.setText("");
        }
    }

    static class SearchKeywordSearchClickListener implements View.OnClickListener {
        private final SearchKeywordActivity activity;

        SearchKeywordSearchClickListener(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            String keyword = activity.keywordInput.getText().toString().trim();
            if (keyword.length() > 0) {
                search(activity, keyword);
            }
        }
    }

    static class SearchKeywordItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchKeywordActivity activity;

        SearchKeywordItemClickListener(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            search(activity, ((KeyWordVO) activity.keywords.get(position)).getKeyword());
        }
    }

    static class SearchHistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchKeywordActivity activity;

        SearchHistoryItemClickListener(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            search(activity, (String) parent.getItemAtPosition(position));
        }
    }

    static class ClearSearchHistoryClickListener implements View.OnClickListener {
        private final SearchKeywordActivity activity;

        ClearSearchHistoryClickListener(SearchKeywordActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            UserSession.clearSearchHistory(activity.accountId);
            activity.loadSearchHistory();
        }
    }
}
