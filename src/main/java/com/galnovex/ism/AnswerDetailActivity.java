/*
 * Shows one answer in full: the author row, the HTML body in a WebView, a comment count, and three
 * toggles for favour, against and helpful. Every onResume reloads the detail. bindDetail then
 * fills the views, cleans and rewrites the HTML through formatContent, and attaches the toggles'
 * checked-change listeners. Image links in the body are rewritten to call showOriginalImg on the
 * JavaScript bridge registered as "JSInterface", and their hrefs are collected in imageUrls.
 * Actions go through submitRequest, which runs detailLoader with actionHandler. The WebView is
 * built in code and destroyed in onDestroy.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.ResponseHandler;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.JsonUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.AnswerDetailVO;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
public class AnswerDetailActivity extends Activity {
	static final String TAG = AnswerDetailActivity.class.getName();
	private ISMApplication app;
	String pkUser;
	private String token;
	String answerPk;
	private ProgressDialog progressDialog;
	private ActionBar actionBar;
    private LinearLayout contentLayout;
	private WebView webView;
	/**
	 * Holds the lightbox link targets in document order; formatContent fills it and bindDetail
	 * clears it before each reformat.
	 */
	ArrayList imageUrls = new ArrayList();
	private View userLayout;
	private TextView unameTv, timeTv, commentTv;
	private ImageView avatarIv;
	private DisplayImageOptions displayOptions;
	ToggleButton favourToggle;
	ToggleButton againstToggle;
	ToggleButton helpfulToggle;
	/**
	 * Counts from the last bind; a null count from the server is stored as 0.
	 */
	private int approvalCount, unapprovalCount, commentCount;
	String userPk, pkOfAsk;
	/**
	 * loadDetail and submitRequest both use this task, setting its url just before each execute.
	 */
	private RequestTask detailLoader = new RequestTask(0);
	private ResponseHandler detailHandler = new ResponseHandler(this,
            new DetailCallback(this), ServerConfig.getInstance());
    private ResponseHandler actionHandler = new ResponseHandler(
            this, new ActionCallback(this), ServerConfig.getInstance());
	public static int theme = R.style.MyTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(theme);
		setContentView(R.layout.answer_viewer);
		app = (ISMApplication) getApplication();
		pkUser = UserSession.getUserId();
		token = UserSession.getToken();
		displayOptions = AppInfo.getImageOptions();
		contentLayout = (LinearLayout) findViewById(R.id.answer_content_ll);
		unameTv = (TextView) findViewById(R.id.answer_uname);
		timeTv = (TextView) findViewById(R.id.time);
		avatarIv = (ImageView) findViewById(R.id.user_photo_iv);
		// initWebView adds the WebView to contentLayout, so contentLayout must be looked up first.
		initWebView();

		userLayout = findViewById(R.id.user_layout);
		userLayout.setOnClickListener(new UserLayoutClickListener(this));

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.common_querying_text));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Bundle bundle = getIntent().getExtras();
		answerPk = bundle.getString("answer_pk");

		actionBar = getActionBar();
		setupActionBar();

		commentTv = (TextView) findViewById(R.id.comment_tv);
		commentTv.setOnClickListener(new CommentTvClickListener(this));

		favourToggle = (ToggleButton) findViewById(R.id.favour_togbtn);
		againstToggle = (ToggleButton) findViewById(R.id.against_togbtn);
		helpfulToggle = (ToggleButton) findViewById(R.id.helpful_togbtn);

		favourToggle.setOnClickListener(new FavourClickListener(this));
		againstToggle.setOnClickListener(new AgainstClickListener(this));
		helpfulToggle.setOnClickListener(new HelpfulClickListener(this));

        app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView is built in code, so this activity removes its children and destroys it
			// itself.
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_goback_home:
			backToHome();
			return true;
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupActionBar() {
		// 设置操作条（ActionBar）
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

	}

	/**
	 * Runs an action URL with the session token; the result goes to actionHandler rather than
	 * detailHandler.
	 */
	final void submitRequest(String url) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			detailLoader.url = url;
			detailLoader.execute(actionHandler, true, token);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}
	}

	private void loadDetail() {
		String deviceId = String.valueOf(DeviceUtil
				.getDeviceId(this));
		String userId = pkUser;
		String answerId = answerPk;
		String url = UrlBuilder.getAnswerDetailUrl(deviceId, userId, answerId);
		if (NetworkUtil.isNetworkAvailable(this)) {
			detailLoader.url = url;
			// Unlike submitRequest, this call passes false and no token.
			detailLoader.execute(detailHandler, false, null);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}
	}

	private void bindDetail(AnswerDetailVO answerDetail) {
		userPk = answerDetail.getUser().getPk_user();
		pkOfAsk = answerDetail.getPkofask();
		String usernameName = answerDetail.getUser().getUsername();
		String title = String.format(
				getString(R.string.anser_detail_actionbar_title),
				usernameName);
		actionBar.setTitle(title);

		// Clearing the child views and imageUrls before rebuilding means repeated onResume reloads
		// do not pile up old image URLs.
		webView.removeAllViews();
		imageUrls.clear();
		String content = answerDetail.getContent();
		// Null or blank content skips loading the page.
		if (content != null && content.trim().length() > 0) {
			Document formattedDoc = formatContent(content);
			String formattedContent = formattedDoc.html();
			webView.loadDataWithBaseURL(null,
					formattedContent, "text/html", "utf-8",
					null);
		}
		String avatarUrl = UrlBuilder.getAvatarUrl(userPk);
		ImageLoader.getInstance().displayImage(avatarUrl,
				avatarIv,
				displayOptions);
		unameTv.setText(answerDetail.getUser().getUsername());
		timeTv.setText(TimeUtil.formatTime(answerDetail
				.getAnswertime()));
		approvalCount = answerDetail.getCountofapproval() == null ? 0
				: answerDetail.getCountofapproval();
		unapprovalCount = answerDetail.getCountofunapproval() == null ? 0
				: answerDetail.getCountofunapproval();
		commentCount = answerDetail.getCountofcomment() == null ? 0
				: answerDetail.getCountofcomment();
		String commentCountShow = String.format(
				getString(R.string.answer_comment_count_show),
				commentCount);
		commentTv.setText(commentCountShow);

		String favourCountShow = getString(R.string.answer_favour_count_show);
		String againstCountShow = getString(R.string.answer_against_count_show);
		// The toggle's on and off texts are the counts for each state. For example, with 5
		// approvals not yet given, off shows 5 and on shows 6. If the user has already approved,
		// the toggle is checked and made unclickable, with on showing 5 and off showing 4.
		if (answerDetail.getIsapproval() == 1) {
			favourToggle.setChecked(true);
			favourToggle.setClickable(false);
			favourToggle.setTextOn(String.format(favourCountShow,
					approvalCount));
			favourToggle.setTextOff(String.format(favourCountShow,
					(approvalCount - 1)));
		} else {
			favourToggle.setTextOn(String.format(favourCountShow,
					approvalCount + 1));
			favourToggle.setTextOff(String.format(favourCountShow,
					approvalCount));
		}
		favourToggle.setText(String.format(favourCountShow, approvalCount));

		// Same scheme as the favour toggle, applied to the unapproval count.
		if (answerDetail.getIsunapproval() == 1) {
			againstToggle.setChecked(true);
			againstToggle.setClickable(false);
			againstToggle.setTextOn(String.format(againstCountShow,
					unapprovalCount));
			againstToggle.setTextOff(String.format(againstCountShow,
					unapprovalCount - 1));
		} else {
			againstToggle.setTextOn(String.format(againstCountShow,
					unapprovalCount + 1));
			againstToggle.setTextOff(String.format(againstCountShow,
					unapprovalCount));
		}
		againstToggle.setText(String.format(againstCountShow, unapprovalCount));

		if (answerDetail.getIshelpful() == 1) {
			helpfulToggle.setChecked(true);
		}

		// Listeners are attached after the initial checked states are applied, so on the first
		// bind those states do not fire them.
		favourToggle.setOnCheckedChangeListener(new FavourCheckedListener(this));

		againstToggle
				.setOnCheckedChangeListener(new AgainstCheckedListener(this));

		helpfulToggle
				.setOnCheckedChangeListener(new HelpfulCheckedListener(this));

		// All three toggles are made visible only after their texts and states are set.
		favourToggle.setVisibility(View.VISIBLE);
		againstToggle.setVisibility(View.VISIBLE);
		helpfulToggle.setVisibility(View.VISIBLE);
	}

	private Document formatContent(String content) {
		Document doc;
		// Jsoup.clean keeps only the relaxed tag set plus class and style on every element,
		// dropping scripts and event attributes. The onclick added below is therefore the only
		// handler in the page.
		Whitelist whitelist = Whitelist.relaxed()
				.addAttributes(":all", "class", "style");
		doc = Jsoup.parseBodyFragment(Jsoup.clean(content, whitelist));
		Elements imgs = doc.getElementsByTag("img");
		if (imgs.size() > 0) {
			Iterator i = imgs.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				// Replaces any inline style on every image so images fit within 90 percent of the
				// view width.
				element.attr("style",
						"width:90%");
			}
		}

		// The selector matches only anchors whose class attribute is exactly light-boxs; an anchor
		// with extra classes is not rewritten.
		Elements anchors = doc.select("a[class=light-boxs]");
		if (anchors.size() > 0) {
			Iterator i = anchors.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				String imgUrl = element
						.attr("href");
				imageUrls.add(imgUrl);
				// The tap is routed to the bridge's showOriginalImg with the escaped URL. The href
				// becomes javascript:void(0) so the tap does not navigate the WebView.
				element.attr(
						"onclick",
						"javascript:JSInterface.showOriginalImg('"
								+ escapeJsString(imgUrl) + "')");
				element.attr("href",
						"javascript:void(0)");
			}
		}
		// Overwrites the body's style with the text colour, wrapping, overflow and justified
		// alignment.
		doc.body().attr("style", "" // 正文主体样式
				+ "color:#777777;" // 字体颜色
				+ "word-wrap:break-word;" // 文本是否换行,break-word换行
				+ "overflow:hidden;" // 文本溢出控制
				+ "text-align:justify;" // 文本对齐方式
				+ "text-align-last:justify;" // 文本对齐方式
		);

		return doc;
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '<'
					|| c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
		// Loading in onResume rather than onCreate refreshes counts and toggle states whenever the
		// user returns to this screen.
		loadDetail();
	}

	private void backToHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainTabActivity in the task instead
		// of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void initWebView() {
		// Built with the application context and added to contentLayout in code rather than
		// declared in the layout.
		webView = new WebView(getApplicationContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The default font size comes from an integer resource, so it can be changed without code
		// edits.
		webView.getSettings().setDefaultFontSize(
				getResources().getInteger(
						R.integer.webview_knowledge_fontsize));
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setJavaScriptEnabled(true);
		JsBridge jsBridge = new JsBridge(this);
		// This name must stay equal to the JSInterface prefix that formatContent writes into each
		// onclick, or image taps reach nothing.
		String jsCallback = "JSInterface";
		webView.addJavascriptInterface(jsBridge, jsCallback);

		// 自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new DetailWebViewClient(this));

		contentLayout.addView(webView);
	}

	/**
	 * The author row opens the author.
	 */
	static class UserLayoutClickListener implements View.OnClickListener {
		private final AnswerDetailActivity activity;

		UserLayoutClickListener(AnswerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, UserInfoActivity.class);
			intent.putExtra("person_id", activity.userPk);
			activity.startActivity(intent);
		}
	}

	/**
	 * The comment count opens the answer's comments.
	 */
	static class CommentTvClickListener implements View.OnClickListener {
		private final AnswerDetailActivity activity;

		CommentTvClickListener(AnswerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CommentListActivity.class);
			intent.putExtra("answer_pk", activity.answerPk);
			activity.startActivity(intent);
		}
	}

	/**
	 * A tap on a toggle (which then shows the new count and is locked) sends its action on the
	 * answer: approval, unapproval or helpful.
	 */
	static class ActionClickListener implements View.OnClickListener {
		private final AnswerDetailActivity activity;
		private final String action;

		ActionClickListener(AnswerDetailActivity activity, String action) {
			this.activity = activity;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			activity.submitRequest(UrlBuilder.getAnswerActionUrl(
					DeviceUtil.getDeviceId(activity), activity.pkUser, activity.answerPk, action));
		}
	}

	static class FavourClickListener extends ActionClickListener {
		FavourClickListener(AnswerDetailActivity activity) {
			super(activity, "approval");
		}
	}

	static class AgainstClickListener extends ActionClickListener {
		AgainstClickListener(AnswerDetailActivity activity) {
			super(activity, "unapproval");
		}
	}

	static class HelpfulClickListener extends ActionClickListener {
		HelpfulClickListener(AnswerDetailActivity activity) {
			super(activity, "helpful");
		}
	}

	/**
	 * A toggle once given stays given: checked, it is no longer clickable.
	 */
	static class LockCheckedListener implements CompoundButton.OnCheckedChangeListener {
		LockCheckedListener(AnswerDetailActivity activity) {
		}

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (isChecked) {
				button.setClickable(false);
			}
		}
	}

	static class FavourCheckedListener extends LockCheckedListener {
		FavourCheckedListener(AnswerDetailActivity activity) {
			super(activity);
		}
	}

	static class AgainstCheckedListener extends LockCheckedListener {
		AgainstCheckedListener(AnswerDetailActivity activity) {
			super(activity);
		}
	}

	static class HelpfulCheckedListener extends LockCheckedListener {
		HelpfulCheckedListener(AnswerDetailActivity activity) {
			super(activity);
		}
	}

	/**
	 * The answer (vo.AnswerDetailVO) fills the screen.
	 */
	static class DetailCallback implements RequestTask2.RequestTaskListener2 {
		private final AnswerDetailActivity activity;

		DetailCallback(AnswerDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			activity.bindDetail(JsonUtil.fromJson(result, AnswerDetailVO.class));
		}

		@Override
		public void onSessionInvalid(String info) {
			onFailure(activity.getString(R.string.common_session_invalid));
		}

		@Override
		public void onFailure(String error) {
			ToastUtils.show(activity, error);
		}
	}

	/**
	 * The reply to an action: the toggle already shows it; a refusal is shown.
	 */
	static class ActionCallback implements RequestTask2.RequestTaskListener2 {
		private final AnswerDetailActivity activity;

		ActionCallback(AnswerDetailActivity activity) {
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
		}
	}

	/**
	 * The "JSInterface" bridge of the body: a tapped image opens the image browser with every image
	 * of the answer, at the tapped one.
	 */
	static class JsBridge {
		private final AnswerDetailActivity activity;

		JsBridge(AnswerDetailActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void showOriginalImg(String url) {
			Intent intent = new Intent(activity, ImagesBrowseActivity.class);
			intent.putExtra("imageurls", activity.imageUrls);
			intent.putExtra("position", activity.imageUrls.indexOf(url));
			activity.startActivity(intent);
		}
	}

	/**
	 * Keeps links of the answer inside its WebView.
	 */
	static class DetailWebViewClient extends WebViewClient {
		DetailWebViewClient(AnswerDetailActivity activity) {
		}
	}
}
