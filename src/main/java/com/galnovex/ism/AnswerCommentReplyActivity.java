/*
 * Shows one answer's header (question, author, avatar, time, excerpt) above a list of comments,
 * and lets the user post a reply to one chosen comment. onCreate reads the answer pk, the comment
 * pk and the comment author's id and name from the intent extras. It then builds the header and
 * list and starts network loads whose results arrive through ResponseHandler objects, each built
 * from a callback object and a ServerConfig result descriptor. Sending builds a CommentVO,
 * serializes it with JsonUtil.toXml and posts it through its own RequestTask. The session user's
 * pk and token from UserSession are passed with every request.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.ism.adapter.CommentAdapter;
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
import com.galnovex.ism.vo.AskAndAnswerVO;
import com.galnovex.ism.vo.CommentVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复评论
 */
public class AnswerCommentReplyActivity extends Activity {
	static final String TAG = AnswerCommentReplyActivity.class.getName();
	private ISMApplication app;
	/**
	 * commentUsername fills the input hint, and commentUserId becomes the reply's target user in
	 * sendComment; both come from the intent extras.
	 */
	private String token, commentUsername;
	String commentUserId, pkUser;
	private String answerPk;
	String commentPk;
	ProgressDialog progressDialog;
	private ActionBar actionBar;
	private View headerView;
	private TextView questionIdTv;
	private TextView questionTitleTv;
	private TextView personIdTv;
	private TextView personNameTv;
	private ImageView personAvatarIv;
	private TextView answerIdTv;
	private TextView answerContentTv;
	private TextView answerTimeTv;
	String pkOfAsk, askTitle, pkOfUser;
	DisplayImageOptions displayOptions;
	ListView listView;
	Button sendButton;
	EditText inputEditText;
	CommentAdapter commentAdapter;
	/**
	 * initHeader replaces this list with a fresh one and hands that instance to the adapter.
	 */
	List comments = new ArrayList();
	/**
	 * loadComments and loadReplies both use this task, setting its url field just before each
	 * execute.
	 */
	private RequestTask listLoader = new RequestTask(0);
    private ResponseHandler commentListHandler = new ResponseHandler(this,
                    new CommentListCallback(this), ServerConfig.getInstance());
    private ResponseHandler replyCountHandler = new ResponseHandler(this,
            new ReplyCountCallback(this), ServerConfig.getInstance());
	/**
	 * The send uses its own task, so posting a reply never overwrites the url held by listLoader.
	 */
	private RequestTask sendLoader = new RequestTask(1);
	private ResponseHandler sendHandler = new ResponseHandler(this,
            new SendResultCallback(this), ServerConfig.getInstance());
	public static int theme = R.style.MyTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView so the inflated views pick up its styles.
		setTheme(theme);
		setContentView(R.layout.answer_comment_reply_viewer);
		app = (ISMApplication) getApplication();
		pkUser = UserSession.getUserId();
		token = UserSession.getToken();
		displayOptions = AppInfo.getImageOptions();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.common_querying_text));
		// Back and outside touches cannot close the dialog, so it stays until code dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
			// The keys answer_pk, comment_pk, comment_userid and comment_username must match what
			// the launching code puts into the intent.
			Bundle bundle = getIntent().getExtras();
			answerPk = bundle.getString("answer_pk");
			commentPk = bundle.getString("comment_pk");
			commentUserId = bundle.getString("comment_userid");
			commentUsername = bundle.getString("comment_username");
		actionBar = getActionBar();
		setupActionBar();
		inputEditText = (EditText) findViewById(R.id.input_comment_et);
		inputEditText.clearFocus();
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		inputEditText.addTextChangedListener(new ReplyTextWatcher(this));
		listView = (ListView) findViewById(R.id.comment_listview);
		listView.setOnItemClickListener(new CommentItemClickListener(this));
		// initHeader adds the header and adapter to listView, so it must run after listView is
		// looked up.
		initHeader();
		loadReplies();
		updateHint();
        app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			// Called after finish so the slide animation applies to this screen's exit.
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns null when serialization throws, after logging and showing a toast; sendComment
	 * treats null or blank XML as nothing to send.
	 */
	private String commentToXml(CommentVO commentChat) {
		String commentXml = null;
		try {
			commentXml = JsonUtil.toXml(commentChat);
		} catch (Exception e) {
			Log.e(TAG, "User toxml error:" + e.getMessage());
			ToastUtils.show(this, getString(R.string.requestparam_null_tip));
		}
		
		return commentXml;
	}

	/**
	 * Keeps the question pk, title and author pk in fields so they outlive this call, then fills
	 * the header views and loads the author's avatar from a URL built from that pk.
	 */
	private void bindHeader(AskAndAnswerVO askAndAnswer) {
		pkOfAsk = askAndAnswer.getPkofask();
		askTitle = askAndAnswer.getAsktitle();
		pkOfUser = askAndAnswer.getPkofuser();
		questionIdTv.setText(askAndAnswer.getPkofask());
		questionTitleTv.setText(askAndAnswer.getAsktitle());
		personIdTv.setText(askAndAnswer.getPkofuser());
		personNameTv.setText(askAndAnswer.getUsername());
		String avatarUrl = UrlBuilder.getAvatarUrl(pkOfUser);
		ImageLoader.getInstance().displayImage(avatarUrl,
				personAvatarIv,
				displayOptions);
		answerIdTv.setText(answerPk);
		answerTimeTv.setText(TimeUtil.formatTime(askAndAnswer
				.getAnswertime()));
		answerContentTv.setText(askAndAnswer.getShortcontent());
	}

	private void setupActionBar() {
		// 设置操作条（ActionBar）
		actionBar.setTitle(R.string.reply);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

	}

	private void initHeader() {
		// Inflated with a null parent, so the header takes its size from the ListView once it is
		// added.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.answer_comment_reply_viewer_header, null);
		questionIdTv = (TextView) headerView.findViewById(R.id.question_id_tv);
		questionTitleTv = (TextView) headerView
				.findViewById(R.id.question_title_tv);
		personIdTv = (TextView) headerView.findViewById(R.id.person_id_iv);
		personNameTv = (TextView) headerView.findViewById(R.id.person_name_tv);
		personAvatarIv = (ImageView) headerView
				.findViewById(R.id.person_avatar_iv);
		answerIdTv = (TextView) headerView.findViewById(R.id.answer_id_tv);
		answerContentTv = (TextView) headerView
				.findViewById(R.id.answer_content_tv);
		answerTimeTv = (TextView) headerView.findViewById(R.id.answer_time_tv);
		headerView.findViewById(R.id.question_about_ll).setOnClickListener(
				new QuestionAboutClickListener(this));
		headerView.findViewById(R.id.person_about_ll).setOnClickListener(
				new PersonAboutClickListener(this));
		loadComments();
		// Passing false for isSelectable keeps taps on the header row away from the item click
		// listener; the two inner layouts have their own listeners. On older platforms the header
		// must be added before setAdapter, which is the order kept here.
		listView.addHeaderView(headerView, null, false);
		comments = new ArrayList();
		commentAdapter = new CommentAdapter(this, comments, displayOptions);
		listView.setAdapter(commentAdapter);
	}

	private void loadComments() {
		// 初始化加载留言
		String deviceId = String.valueOf(DeviceUtil
				.getDeviceId(this));
		String userId = pkUser;
		String askId = answerPk;

		// The list URL is built from the device id, the session user pk and the answer pk; when
		// there is no network only a toast is shown and nothing is retried.
		String url = UrlBuilder.getCommentListUrl(deviceId, userId, askId);
		if (NetworkUtil.isNetworkAvailable(this)) {
			listLoader.url = url;
			listLoader.execute(commentListHandler, true, token);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}
	}

	final void loadReplies() {
		String deviceId = String.valueOf(DeviceUtil
				.getDeviceId(this));
		String userId = pkUser;
		String answerId = commentPk;
		// Same flow as loadComments, but keyed by the comment pk and delivered to
		// replyCountHandler.
		String url = UrlBuilder.getReplyListUrl(deviceId, userId, answerId);
		if (NetworkUtil.isNetworkAvailable(this)) {
			listLoader.url = url;
			listLoader.execute(replyCountHandler, true, token);
		} else {
			ToastUtils.show(this,
					getString(R.string.common_network_error_hint));
		}
	}

	final void sendComment() {
		// The reply text is trimmed before it goes into the CommentVO.
		String content = inputEditText.getText().toString().trim();
		// Showing the blocking dialog and disabling the button before the request stops a second
		// tap from posting the same reply twice.
		progressDialog.show();
		sendButton.setEnabled(false);
		CommentVO comment = new CommentVO();
		comment.setContent(content);
		comment.setPkanswer(answerPk);
		comment.setPkuser(pkUser);
		// pid ties the reply to the comment being answered, and pkreplyuser names that comment's
		// author.
		comment.setPid(commentPk);
		comment.setPkreplyuser(commentUserId);
		String commentXml = commentToXml(comment);
		String deviceId = String.valueOf(DeviceUtil
				.getDeviceId(this));
		String userId = pkUser;
		String url = UrlBuilder.getAddCommentUrl(deviceId, userId);
		if (commentXml != null && commentXml.trim().length() > 0) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				sendLoader.url = url;
				sendLoader.execute(sendHandler, commentXml, true, token);
			} else {
				// With no network, the dialog and button are restored here because no response
				// will arrive to restore them.
				progressDialog.dismiss();
				ToastUtils.show(this,
						getString(R.string.common_network_error_hint));
				sendButton.setEnabled(true);
			}
		} else {
			progressDialog.dismiss();
			sendButton.setEnabled(true);
		}
	}

	final void updateHint() {
		// The hint resource is a format string; the comment author's name is filled into its
		// placeholder.
		String hint = String.format(
				getString(R.string.input_comment_reply_et_hint),
				commentUsername);
		inputEditText.setHint(hint);
	}

	public void hideSystemKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses v's window token, so v must be attached to a window for the keyboard to be hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the action bar on every resume, including returns from other screens.
		getActionBar().show();
	}

	/**
	 * The answer's comments ({"datas": [vo.CommentVO]}) fill the list.
	 */
	static class CommentListCallback implements RequestTask2.RequestTaskListener2 {
		private final AnswerCommentReplyActivity activity;

		CommentListCallback(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			activity.comments.clear();
			activity.comments.addAll(JSON.parseObject(result).getJSONArray("datas")
					.toJavaList(CommentVO.class));
			activity.commentAdapter.notifyDataSetChanged();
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
	 * The thread of the comment: its answer and question (vo.AskAndAnswerVO) fill the header.
	 */
	static class ReplyCountCallback extends CommentListCallback {
		private final AnswerCommentReplyActivity activity;

		ReplyCountCallback(AnswerCommentReplyActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void onSuccess(String result) {
			activity.bindHeader(JsonUtil.fromJson(result, AskAndAnswerVO.class));
		}
	}

	/**
	 * A sent reply: the input is emptied and the comments are loaded again, where it now shows.
	 */
	static class SendResultCallback extends CommentListCallback {
		private final AnswerCommentReplyActivity activity;

		SendResultCallback(AnswerCommentReplyActivity activity) {
			super(activity);
			this.activity = activity;
		}

		@Override
		public void onSuccess(String result) {
			activity.progressDialog.dismiss();
			activity.inputEditText.setText("");
			activity.loadComments();
		}

		@Override
		public void onFailure(String error) {
			activity.progressDialog.dismiss();
			activity.sendButton.setEnabled(true);
			super.onFailure(error);
		}
	}

	static class SendClickListener implements View.OnClickListener {
		private final AnswerCommentReplyActivity activity;

		SendClickListener(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.hideSystemKeyBoard(v);
			activity.sendComment();
		}
	}

	/**
	 * Sending is possible only with some text.
	 */
	static class ReplyTextWatcher implements TextWatcher {
		private final AnswerCommentReplyActivity activity;

		ReplyTextWatcher(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.sendButton.setEnabled(s.toString().trim().length() > 0);
		}
	}

	/**
	 * A picked comment becomes the one replied to: in its thread, to its author.
	 */
	static class CommentItemClickListener implements AdapterView.OnItemClickListener {
		private final AnswerCommentReplyActivity activity;

		CommentItemClickListener(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CommentVO) {
				CommentVO comment = (CommentVO) item;
				activity.commentPk = comment.getPid() != null ? comment.getPid() : comment
						.getPkcomment();
				activity.commentUserId = comment.getPkuser();
				activity.commentUsername = comment.getUsername();
				activity.updateHint();
			}
		}
	}

	/**
	 * The question row opens the question.
	 */
	static class QuestionAboutClickListener implements View.OnClickListener {
		private final AnswerCommentReplyActivity activity;

		QuestionAboutClickListener(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, QuestionViewActivity.class);
			intent.putExtra("ask_pk", activity.pkOfAsk);
			intent.putExtra("ask_title", activity.askTitle);
			activity.startActivity(intent);
		}
	}

	/**
	 * The person row opens the answer's author.
	 */
	static class PersonAboutClickListener implements View.OnClickListener {
		private final AnswerCommentReplyActivity activity;

		PersonAboutClickListener(AnswerCommentReplyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, UserInfoActivity.class);
			intent.putExtra("person_id", activity.pkOfUser);
			activity.startActivity(intent);
		}
	}
}
