/*
 * Shows another person's profile, chosen by the person_id extra, and lets the signed-in user
 * follow or stop following them. onCreate builds two URLs from the device id, the signed-in user
 * id and that person id. loadData then fetches the profile without a session token while a
 * full-screen loading view hides the content. UserInfoCallback2 either fills the page or switches
 * to the no-network layout, whose reload button calls loadData again. The follow button sends the
 * follow URL with the session token, and FollowStatusCallback redraws the button and moves the
 * shown follower count by one.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.RequestCallback;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.AppInfo;
import com.galnovex.ism.util.Base64Utils;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.vo.User;
import com.galnovex.ism.vo.Userinfo;

/**
 * ISM 用户信息类
 *
 */
public class UserInfoActivity extends Activity {

	
	static final String TAG = UserInfoActivity.class.getName();
	public static int theme = R.style.MyTheme;
	
	private ActionBar actionBar;
	private ISMApplication application;
	private String userId;
	
	private ImageView photoIv;// 头像
	private ImageView followBtnIcon;
	String sessionId;
	ProgressDialog progressDialog;
	
	private TextView followersTv;
	
	String photoUrl;//头像路径

	private TextView followBtnText;//关注、取消文字
	View loadingView;//加载动画
	
	View mainContent;//正文
	private View reloadBtn;//重新加载
	
	View noNetworkLayout;//无网络提示区域
	
	private View photoClickView;

	String followUrl;// 关注、取消关注请求URL
	String personId;
	String username;
	private String picture;
	
	private View followBtn;//关注按钮

	private View domainsFollowingLayout;
	private View personsFollowingLayout;
	private View questionsFollowingLayout;
	private View questionsAskedLayout;
	private View questionsAnsweredLayout;
	
	/**
	 * showFollowed and showUnfollowed keep this in step with the button. The follow request does
	 * not read it; the reply decides the new state.
	 */
	boolean followed = false;//关注标志量
	/**
	 * The shown follower count. showUserinfo sets it from the server, and each follow reply moves
	 * it by one.
	 */
	private int followerCount;
	
	
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

	/**
	 * Shared by the profile load and the follow request; each sets url immediately before calling
	 * execute.
	 */
	RequestTask requestTask = new RequestTask(0);
	
	/**
	 * Field initializers run before onCreate, and this activity is passed as both the context and
	 * the callback target.
	 */
	private RequestTask2 userInfoTask = new RequestTask2(UserInfoActivity.this,new UserInfoCallback2(UserInfoActivity.this),ServerConfig.getInstance());
	
	RequestTask2 followTask = new RequestTask2(UserInfoActivity.this,new FollowStatusCallback(UserInfoActivity.this),ServerConfig.getInstance());
	
	private String userInfoUrl;// 获取用户基本信息URL

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	      // setTheme runs before setContentView so the inflated views pick up the theme.
	      setTheme(theme);
	      setContentView(R.layout.user_info);
	      
			imageOptions = AppInfo.getImageOptions();
			
			// 获取待关注号
			Bundle bundle = getIntent().getExtras();
			// The intent must carry extras with person_id. Without extras, getExtras returns null
			// and this line throws.
			personId = bundle.getString("person_id");// oid
			
			// The avatar URL is built for the viewed person, not for the signed-in user.
			photoUrl = UrlBuilder.getAvatarUrl(personId);				
			
			photoIv = (ImageView) findViewById(R.id.person_photo_iv);
			
			application = (ISMApplication) getApplication();
			userId = UserSession.getUserId();
			sessionId = UserSession.getToken();
			actionBar = getActionBar();
			initActionBar();

			// 关注请求之loading进度条
			progressDialog = new ProgressDialog(UserInfoActivity.this);
			progressDialog.setMessage(getString(R.string.processing));
			// The dialog cannot be cancelled, so it stays up, blocking further taps, until a
			// follow callback dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			// The content starts hidden; only a successful profile load makes it visible.
			mainContent = findViewById(R.id.maincontent_sv);
			mainContent.setVisibility(View.GONE);
			
			//加载动画
			loadingView = findViewById(R.id.fullscreen_loading);
			loadingView.setVisibility(View.VISIBLE);

			noNetworkLayout = findViewById(R.id.ll_no_network);
			reloadBtn = findViewById(R.id.reload_layout_btn);
			reloadBtn.setOnClickListener(new ReloadClickListener5(UserInfoActivity.this));
						

			//粉丝数
			followersTv = (TextView) findViewById(R.id.followers_tv);

			followBtn = findViewById(R.id.follow_btn);

			followBtnText = (TextView) findViewById(R.id.follow_btn_text);
			followBtnIcon = (ImageView) findViewById(R.id.follow_btn_icon);

			domainsFollowingLayout = findViewById(R.id.domains_following_rl);
			personsFollowingLayout = findViewById(R.id.persons_following_rl);
			questionsFollowingLayout = findViewById(R.id.quesions_following_rl);
			questionsAskedLayout = findViewById(R.id.quesions_asked_rl); 
			questionsAnsweredLayout = findViewById(R.id.quesions_answered_rl);
			
			// 根据本人id、待关注号生成请求URL
			userInfoUrl = UrlBuilder.getPersonInfoUrl(String.valueOf(DeviceUtil.getDeviceId(UserInfoActivity.this)),userId,personId);
			
			followUrl = UrlBuilder.getFollowUrl(String.valueOf(DeviceUtil.getDeviceId(UserInfoActivity.this)),userId,personId);


			loadData();

			// 关注与取消关注
			followBtn.setOnClickListener(new FollowClickListener(UserInfoActivity.this));

			photoClickView = findViewById(R.id.person_photo_clickshow);
			photoClickView.setOnClickListener(new PhotoClickListener(UserInfoActivity.this));
		
			followersTv.setOnClickListener(new FollowersCountClickListener(UserInfoActivity.this));
			domainsFollowingLayout.setOnClickListener(new DomainsClickListener2(UserInfoActivity.this));
			personsFollowingLayout.setOnClickListener(new PersonsClickListener2(UserInfoActivity.this));
			questionsFollowingLayout.setOnClickListener(new QuestionsFollowingClickListener2(UserInfoActivity.this));
			questionsAskedLayout.setOnClickListener(new QuestionsAskedClickListener2(UserInfoActivity.this));
			questionsAnsweredLayout.setOnClickListener(new QuestionsAnsweredClickListener2(UserInfoActivity.this));
			
			
			application.addActivity(UserInfoActivity.this);
	}


	//界面显示
	final void showUserinfo(Userinfo userinfo) {
		User user = userinfo.getUser();
		username = user.getUsername();
		picture = user.getPicture();
		// 关注
		if (userinfo.getIsfollowed().intValue() == 1) {
			showFollowed();//已关注
		} else {
			showUnfollowed();//未关注
		}
		
		// person_photo_iv is the same view as photoIv, so a non-null Base64 picture replaces the
		// image ImageLoader placed there in loadData.
		ImageView personPhotoIv = (ImageView) findViewById(R.id.person_photo_iv);
		TextView personNameTv = (TextView) findViewById(R.id.person_name_tv);
		TextView domainsFollowingCountTv = (TextView) findViewById(R.id.domains_following_count_tv);
		TextView personsFollowingCountTv = (TextView) findViewById(R.id.persons_following_count_tv);
		TextView QuestionsFollowingCountTv = (TextView) findViewById(R.id.questions_following_count_tv);  
		TextView QuestionsAskedCountTv = (TextView) findViewById(R.id.questions_asked_count_tv);
		TextView QuestionsAnsweredCountTv = (TextView) findViewById(R.id.questions_answered_count_tv);
		
		personNameTv.setText(username);

		if (picture != null) {
			byte[] imagebytes = Base64Utils.decode(picture);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length);
			personPhotoIv.setImageBitmap(bitmap);
		}

		//粉丝数
		followerCount = userinfo.getCountoffollowers() != null ? userinfo.getCountoffollowers().intValue() : 0;
		String s2 = getString(R.string.follower_count_show_2);
		followersTv.setText(String.format(s2, followerCount));
		
		int count = 0;
		count = userinfo.getCountoffolloweddomains() != null ? userinfo.getCountoffolloweddomains().intValue() : 0;
		domainsFollowingCountTv.setText(String.valueOf(count));
		
		count = userinfo.getCountoffollowingusers() != null ? userinfo.getCountoffollowingusers().intValue() : 0;
		personsFollowingCountTv.setText(String.valueOf(count));

		count = userinfo.getCountoffollowedasks() != null ? userinfo.getCountoffollowedasks().intValue() : 0;
		QuestionsFollowingCountTv.setText(String.valueOf(count));

		count = userinfo.getCountofasked() != null ? userinfo.getCountofasked().intValue() : 0;
		QuestionsAskedCountTv.setText(String.valueOf(count));		
		
		count = userinfo.getCountofanswered() != null ? userinfo.getCountofanswered().intValue() : 0;
		QuestionsAnsweredCountTv.setText(String.valueOf(count));		

	}


	// 客户端ActionBar
	private void initActionBar() {
		actionBar.setTitle(R.string.setting_account_category_personalinfo);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	//载入数据
	final void loadData() {
		loadingView.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(UserInfoActivity.this)) {
			noNetworkLayout.setVisibility(View.GONE);
			mainContent.setVisibility(View.GONE);
			
			ImageLoader.getInstance().displayImage(photoUrl, photoIv, imageOptions);//用户头像数据加载
			requestTask.url = userInfoUrl;//获取用户相关信息URL
			requestTask.execute(userInfoTask, false, null);
		} else {
			Log.e(TAG, getString(R.string.common_network_error_hint));
			ToastUtils.show(UserInfoActivity.this,getString(R.string.common_network_error_hint));
			showNoNetwork();
		}
	}

	
	/**
	 * UserInfoCallback2 also calls this on failure. Hiding the loading view leaves only the
	 * no-network layout and its reload button.
	 */
	final void showNoNetwork() {
		mainContent.setVisibility(View.GONE);
		noNetworkLayout.setVisibility(View.VISIBLE);

		loadingView.setVisibility(View.GONE);
	}
	
	/**
	 * finish runs first. CLEAR_TOP then removes any activities stacked above an existing
	 * MainTabActivity in the task.
	 */
	private void goHome() {
		finish();
		Intent intent = new Intent(UserInfoActivity.this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	//ui加载为已关注状态
	final void showFollowed() {
		followed = true;//已关注
		followBtn.setBackgroundResource(R.drawable.btn_follow_light_grey);
		followBtnText.setText(R.string.following);
		followBtnText.setTextColor(getResources().getColor(R.color.follow_btn_textcolor_grey));//设置字体颜色
		followBtnIcon.setBackgroundResource(R.drawable.abc_ic_cab_done_holo_light);
		followerCount++;
		String s2 = getString(R.string.follower_count_show_2);
		followersTv.setText(String.format(s2, followerCount));

	}
	
	//取消关注
	final void showUnfollowed() {
		followed = false;//未关注
		followBtn.setBackgroundResource(R.drawable.btn_follow_blue);
		followBtnText.setText(R.string.btn_follow_ta);
		followBtnText.setTextColor(getResources().getColor(R.color.white));
		followBtnIcon.setBackgroundResource(R.drawable.icon_add_follow);
		followerCount--;
		String s2 = getString(R.string.follower_count_show_2);
		followersTv.setText(String.format(s2, followerCount));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.goback_home, menu);
		return true;
	}

	//actionbar菜单点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow finishes with a left-in, right-out slide, the reverse of the right-in,
		// left-out slide other screens here use when opening.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			return true;
		case R.id.action_goback_home:
			// 跳转至主界面
			goHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		getActionBar().show();
	}

	/** The person's details (a Userinfo) fill the page; a failure leaves the reload layout. */
	static final class UserInfoCallback2 extends RequestCallback {

		private final UserInfoActivity activity;

		UserInfoCallback2(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The cast assumes RequestCallback delivers a parsed JSONObject. Loading is hidden and
			// the content shown only after showUserinfo has finished.
			activity.showUserinfo(((JSONObject) result).toJavaObject(Userinfo.class));
			activity.loadingView.setVisibility(View.GONE);
			activity.mainContent.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(String message) {
			// A server failure shows a toast, then uses the same no-network layout, so reload
			// retries the whole load.
			ToastUtils.show(activity, message);
			activity.showNoNetwork();
		}

		@Override
		public void onNetworkError() {
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	/** Reply of the follow URL: the new follow state ({"isfollowed": 0 or 1}) drawn on the button. */
	static final class FollowStatusCallback extends RequestCallback {

		private final UserInfoActivity activity;

		FollowStatusCallback(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(Object result) {
			// The dialog is dismissed first on every outcome, so it never outlives the reply.
			activity.progressDialog.dismiss();
			// fastjson's getIntValue reads a missing field as 0, so anything other than 1 counts
			// as not followed.
			if (((JSONObject) result).getIntValue("isfollowed") == 1) {
				activity.showFollowed();
			} else {
				activity.showUnfollowed();
			}
		}

		@Override
		public void onFailure(String message) {
			// On failure, the button and the count stay as they were.
			activity.progressDialog.dismiss();
			ToastUtils.show(activity, message);
		}

		@Override
		public void onNetworkError() {
			onFailure(activity.getString(R.string.common_network_error_hint));
		}
	}

	static final class ReloadClickListener5 implements View.OnClickListener {

		private final UserInfoActivity activity;

		ReloadClickListener5(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reload re-runs the full load, including the network check.
			activity.loadData();
		}
	}

	/** Follows the person, or stops following: the server turns the signed-in user's follow over. */
	static final class FollowClickListener implements View.OnClickListener {

		private final UserInfoActivity activity;

		FollowClickListener(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Unlike the profile load, this request sends the session token read once in onCreate.
			activity.progressDialog.show();
			activity.requestTask.url = activity.followUrl;
			activity.requestTask.execute(activity.followTask, true, activity.sessionId);
		}
	}

	/** The photo opens full screen. */
	static final class PhotoClickListener implements View.OnClickListener {

		private final UserInfoActivity activity;

		PhotoClickListener(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The full-screen view receives the avatar URL, not the Base64 picture shown on the
			// page.
			activity.startActivity(new Intent(activity, PhotoBrowseActivity.class).putExtra(
					"image_url", activity.photoUrl));
		}
	}

	/**
	 * Opens a list of the person's own (here the followers), titled with the person's name. The
	 * listeners below open the other lists.
	 */
	static class FollowersCountClickListener implements View.OnClickListener {

		private final UserInfoActivity activity;

		FollowersCountClickListener(UserInfoActivity activity) {
			this.activity = activity;
		}

		/**
		 * Subclasses override only this to choose the list screen; onClick stays shared.
		 */
		Class target() {
			return UserFollowersListActivity.class;
		}

		@Override
		public void onClick(View v) {
			// Passes the viewed person's id and name; username stays null until showUserinfo has
			// run.
			activity.startActivity(new Intent(activity, target()).putExtra("person_id",
					activity.personId).putExtra("person_name", activity.username));
		}
	}

	static final class DomainsClickListener2 extends FollowersCountClickListener {

		DomainsClickListener2(UserInfoActivity activity) {
			super(activity);
		}

		@Override
		Class target() {
			return DomainsFollowingListActivity.class;
		}
	}

	static final class PersonsClickListener2 extends FollowersCountClickListener {

		PersonsClickListener2(UserInfoActivity activity) {
			super(activity);
		}

		@Override
		Class target() {
			return FollowingPersonsListActivity.class;
		}
	}

	static final class QuestionsFollowingClickListener2 extends FollowersCountClickListener {

		QuestionsFollowingClickListener2(UserInfoActivity activity) {
			super(activity);
		}

		@Override
		Class target() {
			return QuestionsFollowingListActivity.class;
		}
	}

	static final class QuestionsAskedClickListener2 extends FollowersCountClickListener {

		QuestionsAskedClickListener2(UserInfoActivity activity) {
			super(activity);
		}

		@Override
		Class target() {
			return QuestionsAskedListActivity.class;
		}
	}

	static final class QuestionsAnsweredClickListener2 extends FollowersCountClickListener {

		QuestionsAnsweredClickListener2(UserInfoActivity activity) {
			super(activity);
		}

		@Override
		Class target() {
			return QuestionsAnsweredListActivity.class;
		}
	}
}
