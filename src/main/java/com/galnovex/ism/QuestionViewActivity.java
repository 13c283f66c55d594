/*
 * Shows one question with its answers. onCreate reads the ask_pk and ask_title extras, builds a
 * header holding the title, a description WebView, domain chips, tags, counts and a follow toggle,
 * adds it above the answer list and requests the first page. Each list request goes through the
 * shared requestSender, with its url set just before execute, and a RequestTask2 wrapper hands the
 * reply to one nested callback class. That class writes back into the activity's shared fields:
 * dataList, adapter, loadTime and followedState. The first page and the reload after writing an
 * answer redraw the header and the list; pull-to-refresh and load-more change only the list.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.util.TypeUtils;
import com.galnovex.ism.adapter.AnswerListAdapter;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.FlowLayout;
import com.galnovex.ism.view.PullDownListView;
import com.galnovex.ism.view.PullDownListView.OnRefreshListioner;
import com.galnovex.ism.vo.AnswerVO;
import com.galnovex.ism.vo.AskInfoVO;
import com.galnovex.ism.vo.AskResultInfo;
import com.galnovex.ism.vo.CommonSearchResultInfo;
import com.galnovex.ism.vo.CommonSearchVO;
import com.galnovex.ism.vo.DomainVO;
import com.galnovex.ism.vo.TagVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * The suppression covers setJavaScriptEnabled in initWebView, which the onclick handlers that
 * parseContent puts on image links need in order to reach the JSInterface bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuestionViewActivity extends Activity implements
		OnRefreshListioner {

	/**
	 * Log tag for the url traces in onRefresh and onLoadMore.
	 */
	static final String tag = QuestionViewActivity.class.getName();

	/**
	 * Applied in onCreate before setContentView so the inflated views use it; being static, one
	 * value serves every instance.
	 */
	public static int theme = R.style.MyTheme;

	private ActionBar actionBar;
	private ListView answerList;
	PullDownListView pullDownList;
	/**
	 * Key of the shown question, from the ask_pk extra; the page urls, the follow url and the
	 * answer editor's extra all carry it.
	 */
	String askPk;
	/**
	 * From the ask_title extra; shown as the action bar title before the question itself arrives.
	 */
	String askTitle;
	private ISMApplication app;
	private String userId;

	private TextView titleView;
	private TextView timeView;
	private FrameLayout descLayout;
	FlowLayout domainsLayout;
	FlowLayout tagsFlow;
	View tagsContainer;
	/**
	 * Created in code rather than inflated, placed into descLayout, and destroyed in onDestroy.
	 */
	private WebView contentWebView;
	private TextView answerCountView;
	private TextView viewerCountView;
	TextView followCountView;
	/**
	 * Inflated once; its child views are kept in the fields above and refilled by showQuestion on
	 * each first page or reload.
	 */
	private View headerView;

	private ProgressDialog progressDialog;
	/**
	 * Built once in onCreate; the refresh url returns the question with its first answers (read as
	 * AskResultInfo), the load-more url returns only further answers.
	 */
	private String refreshUrl;
	private String loadMoreUrl;
	/**
	 * Answers asked for by the first page, the reload and pull-to-refresh; loadMoreSize below is
	 * the count per further page.
	 */
	int pageSize = 10;

	private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
	/**
	 * Created on the first showAnswers and reused after that; the load-more callback notifies it
	 * after appending to dataList.
	 */
	AnswerListAdapter adapter;
	String searchKey;

	/**
	 * token and sessionId are both read from UserSession.getToken(); token goes into the urls,
	 * sessionId goes with each list request.
	 */
	String token;
	String sessionId;
	/**
	 * Load time reported with the latest first page or refresh; onLoadMore sends it back along
	 * with the index of the next answer.
	 */
	String loadTime;
	private View reloadView;
	private int loadMoreSize = 10;

	/**
	 * The loading, content and no-network views are shown one at a time by showLoading,
	 * showContent and showNoNetwork.
	 */
	private View loadingView;
	private View contentView;
	private View noNetworkView;
	/**
	 * Its checked state is mirrored into followedState by FollowToggleCheckedListener;
	 * showQuestion sets its on and off texts.
	 */
	ToggleButton followToggle;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The theme has to be set before setContentView, or the views are inflated with the
		// default one.
		setTheme(theme);
		setContentView(R.layout.question_viewer);

		loadingView = findViewById(R.id.fullscreen_loading);
		contentView = findViewById(R.id.main_content);
		noNetworkView = findViewById(R.id.ll_no_network);
		// Only the loading view shows until the first page arrives or fails.
		showLoading();

		app = (ISMApplication) getApplication();

		token = UserSession.getToken();
		sessionId = UserSession.getToken();
		// userId holds the device id as a string; every url built here carries it.
		userId = String.valueOf(DeviceUtil.getDeviceId(this));
		imageLoader = AppInfo.getImageOptions();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.processing));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// The intent must carry extras with ask_pk, since getExtras returns null when there are
		// none.
		Bundle extras = getIntent().getExtras();
		askPk = extras.getString("ask_pk");
		askTitle = extras.getString("ask_title");

		refreshUrl = UrlBuilder.getQuestionUrl(userId, token, askPk);
		loadMoreUrl = UrlBuilder.getQuestionAnswersMoreUrl(userId, token, askPk);
		actionBar = getActionBar();
		setupActionBar();

		answerButton = (Button) findViewById(R.id.question_answer_button);
		answerButton.setOnClickListener(new AnswerButtonClickListener(this));
		pullDownList = (PullDownListView) findViewById(R.id.pulldown_listview);
		pullDownList.setRefreshListioner(this);
		// The pull-down view wraps a ListView, exposed as its mListView field; the header, the
		// adapter and the item listener all go on that inner list.
		answerList = pullDownList.mListView;
		answerList.setOnItemClickListener(new AnswerItemClickListener(this));

		reloadView = findViewById(R.id.reload_layout_btn);
		reloadView.setOnClickListener(new QuestionReloadClickListener(this));

		// Must follow the answerList assignment, because it adds the header to that list, and
		// comes before any adapter is set, as showAnswers sets one only when a reply arrives.
		initHeader();

		loadFirstPage();

		app.registerActivity(this);
	}

	/**
	 * The header is inflated without a parent and added as a non-selectable row, so tapping it
	 * fires no item click.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.question_viewer_title, null);
		titleView = (TextView) headerView
				.findViewById(R.id.question_title_tv);
		descLayout = (FrameLayout) headerView
				.findViewById(R.id.question_desc_layout);
		// Needs descLayout already found, because the new WebView is added to it.
		initWebView();
		domainsLayout = (FlowLayout) headerView
				.findViewById(R.id.question_domains_fl);
		tagsFlow = (FlowLayout) headerView
				.findViewById(R.id.question_tags_fl);
		tagsContainer = headerView.findViewById(R.id.tags_layout);
		timeView = (TextView) headerView.findViewById(R.id.question_time_tv);
		answerCountView = (TextView) headerView
				.findViewById(R.id.answercount_tv);
		viewerCountView = (TextView) headerView
				.findViewById(R.id.viewercount_tv);

		followToggle = (ToggleButton) headerView
				.findViewById(R.id.followcount_tb);
		// The click listener runs after the toggle has flipped itself; the checked listener runs
		// on every flip, including setChecked in showQuestion and the turn-backs on failure.
		followToggle.setOnClickListener(new FollowToggleClickListener(this));
		followToggle.setOnCheckedChangeListener(new FollowToggleCheckedListener(this));

		answerList.addHeaderView(headerView, null, false);
	}

	private Button answerButton;

	private void initWebView() {
		// Built with the application context and filled only through loadDataWithBaseURL in
		// showQuestion.
		contentWebView = new WebView(getApplicationContext());
		contentWebView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWebView.getSettings().setDefaultFontSize(
				getResources().getInteger(R.integer.webview_knowledge_fontsize));
		contentWebView.getSettings().setLoadsImagesAutomatically(true);

		contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Resources the description references, such as images, are fetched without the cache on
		// each load.
		contentWebView.getSettings()
				.setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// The name must stay "JSInterface", because the onclick code that parseContent writes
		// calls JSInterface.showOriginalImg.
		contentWebView.addJavascriptInterface(new QuestionJsInterface(this), "JSInterface");
		contentWebView.setWebViewClient(new QuestionWebViewClient(this));
		descLayout.addView(contentWebView);
	}

	/**
	 * Routes follow replies to FollowRequestCallback; followRequestSender is separate from
	 * requestSender, so setting the follow url never overwrites a list url.
	 */
	RequestTask2 followCallback = new RequestTask2(this,
			new FollowRequestCallback(this), ServerConfig.getInstance());

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 101 is the request code used by AnswerButtonClickListener; only RESULT_OK, a saved
		// answer, reloads, so leaving the editor any other way keeps the page as it is.
		if (resultCode == RESULT_OK && requestCode == 101) {
			reloadAnswers();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	RequestTask followRequestSender = new RequestTask(0);

	/**
	 * One sender for the first page, reload, refresh and load-more; each caller assigns its url
	 * right before execute.
	 */
	private RequestTask requestSender = new RequestTask(1);

	/**
	 * Each wrapper binds one callback class; which wrapper is passed to execute decides how the
	 * reply is handled.
	 */
	private RequestTask2 loadRequest = new RequestTask2(this,
			new QuestionLoadCallback(this), ServerConfig.getInstance());

	private RequestTask2 reloadCallback = new RequestTask2(this,
			new AnswersReloadCallback(this), ServerConfig.getInstance());
	private RequestTask2 refreshCallback = new RequestTask2(this,
			new AnswersRefreshCallback(this), ServerConfig.getInstance());

	private RequestTask2 loadMoreCallback = new RequestTask2(this,
			new AnswersLoadMoreCallback(this), ServerConfig.getInstance());

	/**
	 * Called from QuestionLoadCallback, so it runs on the first page and again after each reload.
	 */
	private void showQuestion(AskInfoVO vo) {
		showDomains(vo);
		titleView.setText(vo.getAsktitle());

		String content = vo.getAskcontent();
		// parseContent appends every light-box link to imageUrls, so the list is emptied first;
		// otherwise a reload would hold each url twice and the positions sent to the image browser
		// would be wrong.
		contentWebView.removeAllViews();
		imageUrls.clear();
		// Null or blank content loads nothing, so the WebView keeps whatever it showed before.
		if (content != null && content.trim().length() > 0) {
			Document doc = parseContent(content);
			contentWebView.loadDataWithBaseURL(null, doc.html(), "text/html",
					"utf-8", null);
		}

		followedState = vo.getIsfollowed();
		String answerMsg = getString(R.string.ask_answer_count_show);
		String viewerMsg = getString(R.string.ask_viewer_count_show);
		String addFollow = getString(R.string.ask_add_follow);
		String cancelFollow = getString(R.string.ask_cancel_follow);
		// A missing count is shown as 0.
		int answerCount = vo.getCountofanswered() != null ? vo.getCountofanswered() : 0;
		int viewerCount = vo.getCountofviewed() != null ? vo.getCountofviewed() : 0;
		int followedCount = vo.getCountoffollowed() != null ? vo
				.getCountoffollowed() : 0;
		String answerText = String.format(answerMsg, answerCount);
		String viewerText = String.format(viewerMsg, viewerCount);
		timeView.setText(TimeUtil.formatTime(vo.getAsktime()));
		answerCountView.setText(answerText);
		viewerCountView.setText(viewerText);
		// Both labels are prepared so that a flip shows the count after the switch without a new
		// request; with a count of 5 and followed, the on text gets 5 and the off text 4, and when
		// not followed the off text gets 5 and the on text 6.
		if (followedState == 1) {
			followToggle.setChecked(true);
			String git = String.format(addFollow, followedCount - 1);
			String cancel = String.format(cancelFollow, followedCount);
			followToggle.setTextOn(cancel);
			followToggle.setTextOff(git);
			followToggle.setText(cancel);
		} else {
			String git = String.format(addFollow, followedCount);
			String cancel = String.format(cancelFollow, followedCount + 1);
			followToggle.setTextOn(cancel);
			followToggle.setTextOff(git);
			followToggle.setText(git);
		}

		// Looked up and given its listener on each call; the new listener replaces the earlier
		// one.
		followCountView = (TextView) headerView
				.findViewById(R.id.followcount_tv);
		followCountView.setOnClickListener(new FollowCountClickListener(this));

		showTags(vo);

	}

	/**
	 * Hrefs of the description's light-box links, in page order; the JS bridge sends the whole
	 * list and the tapped url's index to the image browser.
	 */
	ArrayList imageUrls = new ArrayList();
	/**
	 * 1 means followed, 0 not; set from the question and kept equal to the toggle's checked state
	 * afterwards.
	 */
	int followedState = 0;
	/**
	 * Posts the delayed ends of refresh and load-more when the network is down.
	 */
	private Handler handler = new Handler();

	/**
	 * Cleans the description HTML and then rewrites it: images get a width, and light-box links
	 * are recorded in imageUrls and rerouted to the JS bridge.
	 */
	private Document parseContent(String content) {
		// The relaxed whitelist drops class attributes; it is widened for links so the light-box
		// class survives cleaning and the selector below can find them.
		Whitelist whitelist = Whitelist.relaxed().addAttributes("a", "class");
		Document doc = new Cleaner(whitelist).clean(Jsoup
				.parseBodyFragment(content));
		Elements imgEles = doc.getElementsByTag("img");
		if (imgEles.size() > 0) {
			Iterator<Element> iterator = imgEles.iterator();
			while (iterator.hasNext()) {
				Element imgElement = iterator.next();
				imgElement.attr("style", "width:90%");
			}
		}

		// The attribute selector compares the whole class value, so a link whose class holds
		// light-boxs together with other classes is not matched.
		Elements links = doc.select("a[class=light-boxs]");
		if (links.size() > 0) {
			Iterator<Element> iterator2 = links.iterator();
			while (iterator2.hasNext()) {
				Element a = iterator2.next();
				String url = a.attr("href");
				// Added in document order, so a link's index here is the position the image
				// browser opens at.
				imageUrls.add(url);
				// escape for use inside a single-quoted JavaScript string
				String jsUrl = url.replace("\\", "\\\\").replace("'", "\\'");
				// These attributes are set after cleaning, so the whitelist cannot strip the
				// onclick or the javascript: href.
				a.attr("onclick",
						"javascript:JSInterface.showOriginalImg('" + jsUrl + "')");
				// With the href emptied of a destination, tapping runs only the onclick and the
				// WebView does not navigate away.
				a.attr("href", "javascript:void(0)");
			}
		}

		doc.body().attr(
				"style",
				"color:#777777;word-wrap:break-word;"
						+ "overflow:hidden;"
						+ "text-align:justify;text-align-last:justify;");
		return doc;
	}

	/**
	 * The chips are cleared at once but added on a later turn of the handler by
	 * ShowDomainsRunnable.
	 */
	private void showDomains(AskInfoVO vo) {
		domainsLayout.removeAllViews();
		final List<DomainVO> domains = vo.getDomains();
		new Handler().post(new ShowDomainsRunnable(this,domains));
		
	}

	/**
	 * The list the answers view shows; load-more appends to it and takes its size as the next
	 * index.
	 */
	List dataList = new ArrayList();

	/**
	 * Null or empty data becomes a new empty list, so a page without answers clears the rows.
	 */
	private void showAnswers(CommonSearchResultInfo info) {
		if (info.getDatas() != null && info.getDatas().size() > 0) {
			dataList = info.getDatas();
		} else {
			dataList = new ArrayList();
		}
		if (adapter == null) {
			adapter = new AnswerListAdapter(this, dataList, searchKey, imageLoader);
			answerList.setAdapter(adapter);
		} else {
			// The adapter's previous list is emptied before the new list replaces it, so dataList
			// and adapter.items end up as the same list and later appends show up.
			adapter.items.clear();
			adapter.items = dataList;
			adapter.notifyDataSetChanged();
		}
	}

	private void setupActionBar() {
		actionBar.setTitle(askTitle);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	private TextView createDomainView(DomainVO vo) {
		final String domainKey = vo.getPkofdomain();
		final String domainName = vo.getDomainname();
		TextView view = new TextView(this);
		view.setBackgroundResource(R.drawable.ask_domain_textview_selector);
		view.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		view.setText(domainName);
		// getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.ask_domain_textsize));
		view.setTextColor(getResources().getColor(
				R.color.ask_domain_textcolor_1));
		// The listener keeps the domain's key and name for the DomainInfoActivity extras.
		view.setOnClickListener(new DomainClickListener(this,domainKey,domainName));
		
		return view;
	}

	private TextView createTagView(TagVO vo) {
		TextView tagTv = new TextView(this);
		tagTv.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tagTv.setText(vo.getTagname());
		tagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.quesion_tags_textsize));
		tagTv.setTextColor(getResources().getColor(
				R.color.question_text_color_gray));
		return tagTv;
	}

	/**
	 * Used on opening and by the reload button; when offline it shows a toast and the no-network
	 * view.
	 */
	final void loadFirstPage() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(pageSize);
			String jsonString = JsonUtil.toJson(vo);
			// The url must be set before execute, since the same sender also serves the other list
			// requests.
			requestSender.url = refreshUrl;
			requestSender.execute(loadRequest, jsonString, true,
					sessionId);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			showNoNetwork();
		}
	}

	/**
	 * Sends the same request as the first page, but its reply goes to AnswersReloadCallback; when
	 * offline only a toast is shown and the page stays.
	 */
	private void reloadAnswers() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(pageSize);
			String jsonString = JsonUtil.toJson(vo);
			requestSender.url = refreshUrl;
			requestSender.execute(reloadCallback, jsonString, true,
					sessionId);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * Each of the three show methods makes exactly one of the loading, content and no-network
	 * views visible.
	 */
	final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
	}

	final void showContent() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		noNetworkView.setVisibility(View.GONE);
	}

	final void showNoNetwork() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView holds resources until destroy is called; it is taken out of use only after
		// its child views are removed.
		if (contentWebView != null) {
			contentWebView.removeAllViews();
			contentWebView.destroy();
		}
	}

	@Override
	public void onLoadMore() {
		// Each further page starts where dataList ends: after a first page of 10 answers, the
		// request asks for 10 more from index 10.
		if (NetworkUtil.isNetworkAvailable(this)) {
			Log.e(tag, "onLoadMore: url = " + loadMoreUrl);
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(loadMoreSize);
			vo.setIndex(dataList.size());
			vo.setLoadtime(loadTime);
			String jsonString = JsonUtil.toJson(vo);
			requestSender.url = loadMoreUrl;
			requestSender.execute(loadMoreCallback, jsonString, true,
					sessionId);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			// Offline, the load-more indicator is closed from the handler 100 ms later rather than
			// inside this call.
			handler.postDelayed(new LoadMoreCompleteRunnable(this), 100);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow closes this screen with a slide back to the right.
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			return true;
		case R.id.action_goback_home:
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void goHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP brings back an existing MainTabActivity and closes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			Log.e(tag, "refreshUrl: url = " + refreshUrl);
			CommonSearchVO vo = new CommonSearchVO();
			vo.setSize(pageSize);
			String jsonString = JsonUtil.toJson(vo);
			requestSender.url = refreshUrl;
			requestSender.execute(refreshCallback, jsonString, true,
					sessionId);
		} else {
			ToastUtils.show(this, getString(R.string.common_network_error_hint));
			// Offline, the refresh indicator is closed 1500 ms later through the handler.
			handler.postDelayed(new RefreshCompleteRunnable(this), 1500);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionBar = getActionBar();
		// The action bar is shown again on every resume.
		actionBar.show();
	}

	private void showTags(AskInfoVO vo) {
		// Tags are cleared now and refilled on a later handler turn, where the tags row is also
		// hidden or shown.
		tagsFlow.removeAllViews();
		final List<TagVO> tags = vo.getTags();
		new Handler().post(new ShowTagsRunnable(this,tags));
		
	}

	/**
	 * Opens the answer editor; its RESULT_OK (request 101) reloads the answers.
	 */
	static class AnswerButtonClickListener implements View.OnClickListener {
		private final QuestionViewActivity activity;

		AnswerButtonClickListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WriteAnswerActivity.class);
			// The editor gets the question key; its RESULT_OK comes back through onActivityResult.
			intent.putExtra("ask_pk", activity.askPk);
			activity.startActivityForResult(intent, 101);
		}
	}

	/**
	 * Opens the tapped answer; the header and footer rows hold no answer.
	 */
	static class AnswerItemClickListener implements AdapterView.OnItemClickListener {
		private final QuestionViewActivity activity;

		AnswerItemClickListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition counts the header row, so position needs no offset; rows that are
			// not an AnswerVO are ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof AnswerVO) {
				Intent intent = new Intent(activity, AnswerDetailActivity.class);
				// AnswerDetailActivity receives only the answer's key.
				intent.putExtra("answer_pk", ((AnswerVO) item).getPkofanswer());
				activity.startActivity(intent);
			}
		}
	}

	static class QuestionReloadClickListener implements View.OnClickListener {
		private final QuestionViewActivity activity;

		QuestionReloadClickListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The loading view hides the no-network view while the first page is asked for again.
			activity.showLoading();
			activity.loadFirstPage();
		}
	}

	/**
	 * A tap on the follow toggle (which already shows the new state and count) sends the follow
	 * switch; offline it is turned back.
	 */
	static class FollowToggleClickListener implements View.OnClickListener {
		private final QuestionViewActivity activity;

		FollowToggleClickListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				activity.followRequestSender.url = UrlBuilder.getQuestionFollowUrl(
						activity.userId, activity.token, activity.askPk);
				activity.followRequestSender.execute(activity.followCallback, true,
						activity.token);
			} else {
				ToastUtils.show(activity, activity.getString(R.string.common_network_error_hint));
				// Toggling back also resets followedState through the checked listener.
				activity.followToggle.toggle();
			}
		}
	}

	/**
	 * Keeps followedState in step with the toggle.
	 */
	static class FollowToggleCheckedListener implements
			CompoundButton.OnCheckedChangeListener {
		private final QuestionViewActivity activity;

		FollowToggleCheckedListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			activity.followedState = isChecked ? 1 : 0;
		}
	}

	/**
	 * The follow count label follows or unfollows like the toggle.
	 */
	static class FollowCountClickListener implements View.OnClickListener {
		private final QuestionViewActivity activity;

		FollowCountClickListener(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// performClick flips the toggle and runs its click listener, exactly as a tap on the
			// toggle would.
			activity.followToggle.performClick();
		}
	}

	/**
	 * The follow switch's reply: a refused switch turns the toggle back.
	 */
	static class FollowRequestCallback implements RequestTask2.RequestTaskListener2 {
		private final QuestionViewActivity activity;

		FollowRequestCallback(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			// Flipping the toggle back restores both the label and, through the checked listener,
			// followedState.
			activity.followToggle.toggle();
		}
	}

	/**
	 * The "JSInterface" bridge of the description: a tapped image opens the image browser with
	 * every image of the page, at the tapped one.
	 */
	static class QuestionJsInterface {
		private final QuestionViewActivity activity;

		QuestionJsInterface(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void showOriginalImg(String url) {
			Intent intent = new Intent(activity, ImagesBrowseActivity.class);
			intent.putExtra("imageurls", activity.imageUrls);
			// indexOf gives -1 when the url is not among the recorded links.
			intent.putExtra("position", activity.imageUrls.indexOf(url));
			activity.startActivity(intent);
		}
	}

	/**
	 * Keeps links of the description inside its WebView.
	 */
	static class QuestionWebViewClient extends WebViewClient {
		QuestionWebViewClient(QuestionViewActivity activity) {
		}
	}

	/**
	 * The first page (vo.AskResultInfo): the question and its first answers.
	 */
	static class QuestionLoadCallback implements RequestTask2.RequestTaskListener2 {
		final QuestionViewActivity activity;

		QuestionLoadCallback(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			AskResultInfo info = JsonUtil.fromJson(result, AskResultInfo.class);
			// loadTime is taken before the views are filled, so a load-more started right after
			// uses this page's time.
			activity.loadTime = info.getAnswerinfo().getLoadtime();
			activity.showQuestion(info.getAsk());
			activity.showAnswers(info.getAnswerinfo());
			// The content becomes visible only after both the header and the list are filled.
			activity.showContent();
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			activity.showNoNetwork();
		}
	}

	/**
	 * The first page again after an answer was written: the question (with its new count) and
	 * its answers; a failure leaves the page as it is.
	 */
	static class AnswersReloadCallback extends QuestionLoadCallback {
		AnswersReloadCallback(QuestionViewActivity activity) {
			super(activity);
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * Pull-to-refresh: the first page of answers replaces the list.
	 */
	static class AnswersRefreshCallback implements RequestTask2.RequestTaskListener2 {
		private final QuestionViewActivity activity;

		AnswersRefreshCallback(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			AskResultInfo info = JsonUtil.fromJson(result, AskResultInfo.class);
			// The header is left alone; only loadTime and the rows change.
			activity.loadTime = info.getAnswerinfo().getLoadtime();
			activity.showAnswers(info.getAnswerinfo());
			// The indicator is closed on both success and failure.
			activity.pullDownList.onRefreshComplete();
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			activity.pullDownList.onRefreshComplete();
		}
	}

	/**
	 * Load more: the next page (vo.CommonSearchResultInfo) is added below; an empty page ends
	 * loading.
	 */
	static class AnswersLoadMoreCallback implements RequestTask2.RequestTaskListener2 {
		private final QuestionViewActivity activity;

		AnswersLoadMoreCallback(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			// A page of 3 answers after 10 gives 13 rows and onLoadMoreComplete(false); an empty
			// or missing list adds nothing and passes true.
			List answers = JsonUtil.fromJson(result, CommonSearchResultInfo.class).getDatas();
			boolean noMore = answers == null || answers.isEmpty();
			if (!noMore) {
				activity.dataList.addAll(answers);
				activity.adapter.notifyDataSetChanged();
			}
			activity.pullDownList.onLoadMoreComplete(noMore);
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
			// Passes false, so loading more stays possible after an error.
			activity.pullDownList.onLoadMoreComplete(false);
		}
	}

	static class LoadMoreCompleteRunnable implements Runnable {
		private final QuestionViewActivity activity;

		LoadMoreCompleteRunnable(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.pullDownList.onLoadMoreComplete(false);
		}
	}

	static class RefreshCompleteRunnable implements Runnable {
		private final QuestionViewActivity activity;

		RefreshCompleteRunnable(QuestionViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.pullDownList.onRefreshComplete();
		}
	}

	/**
	 * Fills the domain chips; the question's domains come as parsed rows (see AskInfoVO).
	 */
	static class ShowDomainsRunnable implements Runnable {
		private final QuestionViewActivity activity;
		private final List domains;

		ShowDomainsRunnable(QuestionViewActivity activity, List domains) {
			this.activity = activity;
			this.domains = domains;
		}

		@Override
		public void run() {
			// A question without domains adds no chips.
			if (domains != null) {
				for (Object domain : domains) {
					// Each element is converted to a DomainVO by the fastjson type utilities
					// before its chip is built.
					activity.domainsLayout.addView(activity.createDomainView(TypeUtils
							.castToJavaBean(domain, DomainVO.class)));
				}
			}
		}
	}

	/**
	 * Fills the tag labels; without tags their row is hidden.
	 */
	static class ShowTagsRunnable implements Runnable {
		private final QuestionViewActivity activity;
		private final List tags;

		ShowTagsRunnable(QuestionViewActivity activity, List tags) {
			this.activity = activity;
			this.tags = tags;
		}

		@Override
		public void run() {
			boolean none = tags == null || tags.isEmpty();
			// The whole tags row is hidden when the list is null or empty.
			activity.tagsContainer.setVisibility(none ? View.GONE : View.VISIBLE);
			if (!none) {
				for (Object tag : tags) {
					activity.tagsFlow.addView(activity.createTagView(TypeUtils.castToJavaBean(
							tag, TagVO.class)));
				}
			}
		}
	}

	/**
	 * A domain chip opens the domain.
	 */
	static class DomainClickListener implements View.OnClickListener {
		private final QuestionViewActivity activity;
		private final String domainKey;
		private final String domainName;

		DomainClickListener(QuestionViewActivity activity, String domainKey, String domainName) {
			this.activity = activity;
			this.domainKey = domainKey;
			this.domainName = domainName;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, DomainInfoActivity.class);
			// DomainInfoActivity receives the key and the name of the tapped domain.
			intent.putExtra("domain_id", domainKey);
			intent.putExtra("domain_name", domainName);
			activity.startActivity(intent);
		}
	}
}
