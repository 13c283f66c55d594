/*
 * Shows one domain's details and lets the signed-in user follow or stop following it. onCreate
 * reads domain_id and domain_name from the launching intent, builds a detail URL and a follow URL,
 * and calls loadDomain to send the detail request. DomainCallback binds the reply through
 * bindDomain and swaps the loading view for the content. A tap on the follow button shows a modal
 * progress dialog and sends the follow request over the same RequestTask, whose url field is
 * reassigned before every call; FollowersCallback then dismisses the dialog and redraws the
 * button. The follow flag and the shown follower count are fields that showFollowing and
 * showNotFollowing keep in step with the button.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.DomainVO;

public class DomainInfoActivity extends Activity {

	static final String TAG = DomainInfoActivity.class.getName();
	/**
	 * Public and static, so one assignment changes the style for every later instance; onCreate
	 * applies it with setTheme before setContentView inflates the layout.
	 */
	public static int theme = R.style.MyTheme;

	View loadingView;
	View contentView;
	View noNetworkLayout;
	private ActionBar actionBar;
	private View reloadButton;

	private TextView followBtnText;
	private TextView followersText;
	private ImageView domainIcon;
	private ImageView followBtnIcon;
	private View followButton;
	private View parentLayout;
	private View childrenLayout;
	private View dynamicsLayout;
	private View questionsLayout;

	private ISMApplication app;
	private String currentUserId;
	private String followUrl;
	String detailUrl;
	String domainId;
	String domainName;
	String parentId;
	String parentName;
	/**
	 * Follower count as shown. bindDomain sets it from the server, and each call of showFollowing
	 * or showNotFollowing moves it by one.
	 */
	private int followerCount = 0;

	/**
	 * True while the button is drawn in its following state; only showFollowing and
	 * showNotFollowing write it.
	 */
	boolean following = false;

	ProgressDialog progressDialog;

	/**
	 * A single RequestTask sends both the detail request and the follow request, so every caller
	 * must set its url field just before execute.
	 */
	RequestTask requestHelper = new RequestTask(0);
	/**
	 * Each RequestTask2 pairs this activity with the callback for one kind of reply: domainHelper
	 * feeds DomainCallback and followersHelper feeds FollowersCallback. They are built as fields
	 * are initialised, so each callback holds this instance from construction on.
	 */
	private RequestTask2 domainHelper = new RequestTask2(this,
			new DomainCallback(this), ServerConfig.getInstance());
	RequestTask2 followersHelper = new RequestTask2(this,
			new FollowersCallback(this), ServerConfig.getInstance());

	private DisplayImageOptions options;
	String sessionToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(theme);
		setContentView(R.layout.domain_info);

		// The launching intent must carry extras. domain_id keys every URL built below, and
		// domain_name becomes the action bar title, so it must be read before setupActionBar runs.
		Bundle extras = getIntent().getExtras();
		domainId = extras.getString("domain_id");
		domainName = extras.getString("domain_name");

		app = (ISMApplication) this.getApplication();
		currentUserId = UserSession.getUserId();
		sessionToken = UserSession.getToken();

		options = AppInfo.getImageOptions();

		actionBar = this.getActionBar();

		setupActionBar();

		// Back and outside touches cannot cancel the dialog, so it stays up until
		// FollowersCallback dismisses it on success or on failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.processing));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		domainIcon = (ImageView) findViewById(R.id.domain_icon_iv);
		contentView = findViewById(R.id.maincontent_sv);
		loadingView = findViewById(R.id.fullscreen_loading);
		// Loading shows and content stays hidden until DomainCallback receives the details.
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);

		noNetworkLayout = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);
		// Reload repeats the whole detail load, including the network check.
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDomain();
			}
		});

		followersText = (TextView) findViewById(R.id.domain_followers_tv);
		followButton = findViewById(R.id.follow_btn);
		followBtnText = (TextView) findViewById(R.id.follow_btn_text);
		followBtnIcon = (ImageView) findViewById(R.id.follow_btn_icon);

		parentLayout = findViewById(R.id.domain_parent_rl);
		childrenLayout = findViewById(R.id.domain_children_rl);
		dynamicsLayout = findViewById(R.id.domain_dynamics_rl);
		questionsLayout = findViewById(R.id.domain_questions_rl);

		// Both URLs combine the device id, the signed-in user id and the domain id, and they stay
		// fixed for this instance's life.
		followUrl = UrlBuilder
				.buildFollowUrl(String.valueOf(DeviceUtil.getDeviceId(this)),
						currentUserId, domainId);
		detailUrl = UrlBuilder.buildDetailUrl(String.valueOf(DeviceUtil.getDeviceId(this)),
				currentUserId, domainId);

		loadDomain();

		followButton.setOnClickListener(new FollowButtonClickListener(this));

		followersText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DomainInfoActivity.this,
						DomainFollowersListActivity.class).putExtra(
						"domain_id", domainId));
			}
		});

		// Opens another instance of this screen for the parent domain.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toDomainInfo = new Intent(DomainInfoActivity.this,
						DomainInfoActivity.class);
				toDomainInfo.putExtra("domain_name", parentName);
				// parentId and parentName are filled by bindDomain, so they are still null until
				// the details arrive.
				startActivity(toDomainInfo.putExtra("domain_id", parentId));

			}
		});

		childrenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toDomainRel = new Intent(DomainInfoActivity.this,
						RelativeDomainsActivity.class);
				toDomainRel.putExtra("relation_type", 2);
				toDomainRel.putExtra("domain_id", domainId);
				toDomainRel.putExtra("domain_name", domainName);
				startActivity(toDomainRel);
			}
		});

		dynamicsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toDomainDynamics = new Intent(DomainInfoActivity.this,
						DomainDynamicsActivity.class);
				toDomainDynamics.putExtra("domain_id", domainId);
				toDomainDynamics.putExtra("domain_name", domainName);
				startActivity(toDomainDynamics);
			}
		});

		questionsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toDomainQuestions = new Intent(DomainInfoActivity.this,
						DomainQuestionsListActivity.class);
				toDomainQuestions.putExtra("domain_id", domainId);
				toDomainQuestions.putExtra("domain_name", domainName);
				startActivity(toDomainQuestions);
			}
		});

		app.registerActivity(this);
	}

	/**
	 * Fills the view from a DomainVO. The follow state is drawn first, and because showFollowing
	 * and showNotFollowing move followerCount by one, the count is then overwritten with the
	 * server's value and redrawn. Example: a reply with isfollowed 1 and countoffollower 5 first
	 * bumps the count, then sets it to 5, and 5 is shown. A null follower or question count shows
	 * as 0. parentId and parentName are kept for the parent row's click.
	 */
	final void bindDomain(DomainVO domain) {

		if (1 == domain.getIsfollowed().intValue()) {
			showFollowing();
		} else {
			showNotFollowing();
		}

		TextView domainNameTV = (TextView) findViewById(R.id.domain_name_tv);
		TextView domainDescTV = (TextView) findViewById(R.id.domain_desc_tv);
		TextView questionsCountTV = (TextView) findViewById(R.id.domain_questions_count_tv);

		domainNameTV.setText(domain.getDomainname());
		parentId = domain.getParentdomain();
		parentName = domain.getParentname();
		domainDescTV.setText(domain.getDescription());

		followerCount = (domain.getCountoffollower() != null) ? domain
				.getCountoffollower().intValue() : 0;
		int questionsCount = (domain.getCountofasks() != null) ? domain
				.getCountofasks().intValue() : 0;

		String template1 = this.getString(R.string.follower_count_show);
		followersText.setText(String.format(template1, followerCount));

		questionsCountTV.setText(String.valueOf(questionsCount));
	}

	private void setupActionBar() {
		actionBar.setTitle(domainName);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Starts or restarts the detail load. With a network, the icon is requested through
	 * ImageLoader with the shared display options and the detail request is sent; DomainCallback
	 * later hides the loading view. Without a network, a toast and an error log are written and
	 * showNetworkError leaves the reload layout on screen.
	 */
	final void loadDomain() {

		loadingView.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			noNetworkLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
			String domainIconUrl = UrlBuilder.buildDomainIconUrl(domainId);
			ImageLoader.getInstance().displayImage(domainIconUrl, domainIcon,
					this.options);

			// The shared request object is pointed at detailUrl immediately before the call,
			// because its url field may hold the follow URL of an earlier request.
			requestHelper.url = detailUrl;
			// Unlike the follow request, this request passes null where the session token goes.
			requestHelper.execute(domainHelper, false, null);

		} else {
			Log.e(TAG, this.getString(R.string.common_network_error_hint));
			ToastUtils
					.show(this,
							this.getString(R.string.common_network_error_hint));

			showNetworkError();
		}
	}

	/**
	 * Leaves only the no-network layout visible. It is used both when no network is found and when
	 * the detail request fails, so the reload button can retry either case.
	 */
	final void showNetworkError() {
		contentView.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * finish removes this screen first. FLAG_ACTIVITY_CLEAR_TOP then brings an existing
	 * MainTabActivity forward and closes the activities above it in the task.
	 */
	private void goHome() {
		finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		ActionBar bar = this.getActionBar();
		bar.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The up arrow closes this screen with the slide-back animation instead of opening a
		// parent activity.
		case android.R.id.home:
			// app icon in action bar clicked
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

	/**
	 * Draws the followed state with the grey button and done icon, and adds one to the shown
	 * count. Example: 5 followers are shown, a reply with isfollowed 1 arrives, and 6 is shown.
	 */
	final void showFollowing() {
		following = true;
		followButton
				.setBackgroundResource(R.drawable.btn_follow_light_grey);
		followBtnText.setText(R.string.following);
		followBtnText.setTextColor(getResources().getColor(
				R.color.follow_btn_textcolor_grey));
		followBtnIcon
				.setBackgroundResource(R.drawable.abc_ic_cab_done_holo_light);

		followerCount++;
		String template1 = this.getString(R.string.follower_count_show);
		followersText.setText(String.format(template1, followerCount));
	}

	/**
	 * Draws the not-followed state with the blue button and add icon, and takes one from the shown
	 * count, so 6 becomes 5.
	 */
	final void showNotFollowing() {
		following = false;
		followButton.setBackgroundResource(R.drawable.btn_follow_blue);
		followBtnText.setText(R.string.btn_follow);
		followBtnText.setTextColor(getResources().getColor(R.color.white));
		followBtnIcon.setBackgroundResource(R.drawable.icon_add_follow);

		followerCount--;
		String template1 = this.getString(R.string.follower_count_show);
		followersText.setText(String.format(template1, followerCount));
	}

	/**
	 * The domain's details (a DomainVO) fill the content; a failure leaves the reload layout.
	 */
	static final class DomainCallback extends RequestCallback {

		private final DomainInfoActivity activity;

		DomainCallback(DomainInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The reply JSONObject is converted to DomainVO and bound before the content is made
			// visible.
			activity.bindDomain(((JSONObject) result).toJavaObject(DomainVO.class));
			activity.loadingView.setVisibility(View.GONE);
			activity.contentView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(String message) {
			// Every failure ends on the no-network layout, where the reload button can retry.
			ToastUtils.show(activity, message);
			activity.showNetworkError();
		}

		@Override
		public void onNetworkError() {
			// Network errors go through onFailure with the generic hint text.
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * Reply of the follow URL: the domain with its new follow state, drawn on the button (the
	 * shown follower count moves by one with it).
	 */
	static final class FollowersCallback extends RequestCallback {

		private final DomainInfoActivity activity;

		FollowersCallback(DomainInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The dialog is dismissed first, so it closes whatever the reply holds.
			activity.progressDialog.dismiss();
			DomainVO domain = ((JSONObject) result).toJavaObject(DomainVO.class);
			// The button is redrawn from the isfollowed value in the reply, not by flipping the
			// local following flag.
			if (1 == domain.getIsfollowed().intValue()) {
				activity.showFollowing();
			} else {
				activity.showNotFollowing();
			}
		}

		@Override
		public void onFailure(String message) {
			// On failure the button and the shown count keep their last state.
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, message);
		}

		@Override
		public void onNetworkError() {
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/**
	 * Follows the domain, or stops following it: the server turns the signed-in user's follow
	 * over.
	 */
	static final class FollowButtonClickListener implements View.OnClickListener {

		private final DomainInfoActivity activity;

		FollowButtonClickListener(DomainInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The non-cancelable dialog stays over the screen until FollowersCallback dismisses
			// it.
			activity.progressDialog.show();
			// The url is set here because loadDomain may have left detailUrl on the shared
			// request. This request sends the session token along.
			activity.requestHelper.url = activity.followUrl;
			activity.requestHelper.execute(activity.followersHelper, true, activity.sessionToken);
		}
	}
}
