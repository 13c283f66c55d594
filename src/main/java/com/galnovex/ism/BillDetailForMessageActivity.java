/*
 * Shows the details of one service bill, picked by the "bill_pk" intent extra, and lets the user
 * jump from its tags to a filtered bill search. onCreate reads the session credentials. If any is
 * blank it shows a dialog that leads to the login screen or closes the page. Otherwise it builds
 * the bill URL and calls requestBill, which hands RequestTask2 and its BillLoadCallback to the
 * shared RequestTask. The callback either binds the bill through onBillLoaded and bindBill, or
 * falls back to showNoNetwork, and these paths switch between the loading, no-network and main
 * content views.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.net.HttpSuccessHandler;
import com.galnovex.ism.net.RequestTask;
import com.galnovex.ism.net.RequestTask2;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.DeviceUtil;
import com.galnovex.ism.util.NetworkUtil;
import com.galnovex.ism.util.ServerConfig;
import com.galnovex.ism.util.ToastUtils;
import com.galnovex.ism.util.UserSession;
import com.galnovex.ism.view.FlowLayout;
import com.galnovex.ism.view.ProgressItem;
import com.galnovex.ism.view.ProgressLayout;
import com.galnovex.ism.vo.Progress;
import com.galnovex.ism.vo.ServiceBill;

import java.util.ArrayList;
import java.util.List;

public class BillDetailForMessageActivity extends Activity {

	static final String activityTag = BillDetailForMessageActivity.class
			.getName();
	private String userName;
	private String accessKey;
	private String serverAddress;
	private String deviceId;
	private String requestUrl;
	private ISMApplication application;
	/**
	 * One RequestTask instance is kept for the activity's lifetime; requestBill sets its url field
	 * before each execute call.
	 */
	private RequestTask requestHelper = new RequestTask(0);
	/**
	 * The callback keeps a reference to this activity so the response can reach onBillLoaded or
	 * showNoNetwork.
	 */
	private RequestTask2 requestTask = new RequestTask2(this,
			new BillLoadCallback(this), ServerConfig.getInstance());
	private ActionBar actionBar;

	LinearLayout submitterInfoLayout;
	View submitterUpDownButton;
	private RelativeLayout solutionLayout;
	private FlowLayout tagsLayout;
	private View contentLayout;
	private View loadingView;
	private View noNetworkView;
	private View mainContentView;
	private View reloadButton;
	private String billPk;
	/**
	 * Public and static, so any code can change the theme used by every later instance; it is
	 * applied at the start of onCreate.
	 */
	public static int theme = R.style.MyTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout and
		// action bar are styled with it.
		setTheme(theme);
		super.onCreate(savedInstanceState);
		actionBar = getActionBar();
		// Runs before setContentView; it only needs the action bar, not the layout views.
		setupActionBar();
		this.setContentView(R.layout.bill_detail);

		this.billPk = this.getIntent().getStringExtra("bill_pk");

		loadingView = findViewById(R.id.fullscreen_loading);
		submitterInfoLayout = (LinearLayout) findViewById(R.id.l_layout_submiterinfo);
		tagsLayout = (FlowLayout) findViewById(R.id.fl_billinfo_tags);
		contentLayout = findViewById(R.id.rl_billinfo_content);
		submitterUpDownButton = findViewById(R.id.btn_submiterinfo_updown);
		solutionLayout = (RelativeLayout) findViewById(R.id.rl_billinfo_solution);
		mainContentView = findViewById(R.id.sv_maincontent);
		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		application = (ISMApplication) getApplication();
		userName = UserSession.getUserName();
		accessKey = UserSession.getToken();
		serverAddress = UserSession.getServerUrl();
		deviceId = String.valueOf(DeviceUtil.getDeviceId(this));

		// All four values are needed to build and send the request; a null or whitespace-only one
		// sends the user to the token-error dialog instead of the network.
		if (isBlank(serverAddress) || isBlank(userName) || isBlank(accessKey)
				|| isBlank(deviceId)) {
			showTokenError();
		} else {
			// Set only when the credentials are complete, just before the first request.
			UserSession.setLoginType("2");
			loadingView.setVisibility(View.VISIBLE);
			requestUrl = UrlBuilder.buildBillUrl(
					String.valueOf(DeviceUtil.getDeviceId(this)), userName,
					billPk);
			// requestUrl is stored in a field so the reload button can resend the same request
			// through requestBill.
			requestBill();
		}

		// The listeners are attached on both branches, so the views respond even after the
		// token-error dialog is shown.
		submitterInfoLayout.setOnClickListener(new SubmitterInfoToggleListener(
				this));
		contentLayout.setOnClickListener(new BillContentClickListener(this));
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		application.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	private void setupActionBar() {
		actionBar.setTitle(this.getString(R.string.detail_actionbar_title));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; any other item's result comes from the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Unlike goHome, this path adds no intent flags, and it plays a slide-left-in,
			// slide-right-out animation.
			finish();
			startActivity(new Intent(this, MainTabActivity.class));
			overridePendingTransition(R.anim.base_slide_left_in,
							R.anim.base_slide_right_out);
			break;
		case R.id.action_goback_home:
			goHome();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the action bar again each time the activity resumes.
		this.getActionBar().show();
	}

	/**
	 * 
	 * @param key
	 *            Tag标签区点击后，搜索条件对应的Key
	 * @param tagName
	 *            Tag标签上现实的文字
	 * @param keyValue
	 *            Tag标签Key对应的值
	 */
	private TextView createTagView(String key, String tagName, String keyValue) {
		// Builds a plain tag; only its background, its missing text colour and its click handler
		// class differ from createColoredTagView.
		TextView tag = new TextView(BillDetailForMessageActivity.this);
		tag.setBackgroundResource(R.drawable.billdetail_tags_selector);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tag.setLayoutParams(layoutParams);
		tag.setText(tagName);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches getDimension returning a size
		// already converted to pixels.
		tag.setTextSize(0, getResources()
				.getDimension(R.dimen.billinfo_tag_textsize));
		tag.setOnClickListener(new TagClickHandler(this, key, keyValue));
		return tag;
	}

	/**
	 * Each tag is added only when its value is non-blank, in a fixed order: company, NC version,
	 * problem node, DB version, event type, urgency.
	 */
	private void addTags(ServiceBill bill) {
		if (bill != null) {
			String identifyno = bill.getIdentifyno();
			String identifynoName = bill.getCompany();
			// The label shows the company name, but the search value sent on click is identifyno,
			// under the key "identifyno".
			if (identifyno != null && identifyno.trim().length() > 0)
				tagsLayout.addView(this.createTagView("identifyno",
						identifynoName, identifyno));

			String ncversion = bill.getNcversion();
			if (ncversion != null && ncversion.trim().length() > 0)
				tagsLayout.addView(this.createColoredTagView("param_ncversion",
						ncversion, ncversion));

			String problemNode = bill.getProbNode();
			if (problemNode != null && problemNode.trim().length() > 0)
				tagsLayout.addView(this.createColoredTagView(
						"param_problemnode", problemNode, problemNode));

			String dbversion = bill.getDbversion();
			if (dbversion != null && dbversion.trim().length() > 0)
				tagsLayout.addView(this.createColoredTagView("param_dbversion",
						dbversion, dbversion));

			String eventType = bill.getEventType();
			if (eventType != null && eventType.trim().length() > 0)
				tagsLayout.addView(this.createColoredTagView("param_eventtype",
						eventType, eventType));

			String urgency = bill.getUrgency();
			if (urgency != null && urgency.trim().length() > 0)
				tagsLayout.addView(this.createColoredTagView("param_urgency",
						urgency, urgency));
		}
	}

	/**
	 * Same as createTagView, but uses the alternate background and text colour and a
	 * ColorTagClickHandler; that class adds nothing to TagClickHandler.
	 */
	private TextView createColoredTagView(String key, String tagName,
			String keyValue) {
		TextView tag = new TextView(BillDetailForMessageActivity.this);
		tag.setBackgroundResource(R.drawable.billdetail_tags_selector_1);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tag.setLayoutParams(layoutParams);
		tag.setText(tagName);
		tag.setTextSize(0, getResources()
				.getDimension(R.dimen.billinfo_tag_textsize));
		tag.setTextColor(getResources().getColor(
				R.color.bill_detail_size_color_b));
		tag.setOnClickListener(new ColorTagClickHandler(this, key, keyValue));
		return tag;
	}

	private void bindBill(ServiceBill bill) {
		if (bill != null) {
			String state = bill.getBillState();
			String billStateName = "";
			// The state name is looked up by resource name; for example, state "0004" becomes
			// "billstate_0004". getIdentifier returns 0 when no such string exists.
			int billStateId = getResources().getIdentifier(
					"billstate_" + state, "string", getApplication()
							.getPackageName());
			if (billStateId > 0)
				billStateName = getString(billStateId);

			// With no matching resource the name stays empty, and the title set in setupActionBar
			// is kept.
			if (billStateName != null && billStateName.trim().length() > 0) {
				String actionBarTitle = String.format(
						getString(R.string.detail_bar_title), billStateName);
				actionBar.setTitle(actionBarTitle);
			}

			((TextView) findViewById(R.id.detail_submiter_val)).setText(bill
					.getProvider());

			String submiterOtherInfo = String.format(
					getString(R.string.detail_submiter_other),
					bill.getBillDate());
			((TextView) findViewById(R.id.detail_submiter_other_val))
					.setText(submiterOtherInfo);

			((TextView) findViewById(R.id.detail_submiterorg_val)).setText(bill
					.getOrg());
			((TextView) findViewById(R.id.detail_submiterunit_val))
					.setText(bill.getUnit());

			((TextView) findViewById(R.id.detail_submiterphone_val)).setText(bill
					.getOrigin_phone());

			((TextView) findViewById(R.id.detail_submitertel_val)).setText(bill
					.getOrigin_mobile());

			((TextView) findViewById(R.id.detail_submiteremail_val))
					.setText(bill.getOrigin_email());

			((TextView) findViewById(R.id.detail_billtitle_val)).setText(bill
					.getTitle());

			((TextView) findViewById(R.id.detail_billdesc_val)).setText(bill
					.getDesc());

			View fileLayout = findViewById(R.id.ll_detail_file);
			String hasFile = bill.getHasfile();
			// Only the exact value "1" shows the attachment row; null or any other value hides it.
			if (hasFile != null && "1".equals(hasFile)) {
				((TextView) findViewById(R.id.detail_file_showtip))
						.setText(getString(R.string.detail_hasfile_showtip));
				fileLayout.setVisibility(View.VISIBLE);
			} else {
				fileLayout.setVisibility(View.GONE);
			}

			this.addTags(bill);

			((TextView) findViewById(R.id.detail_billno_val)).setText(bill
					.getBillNo());

			TextView nameTextView = ((TextView) findViewById(R.id.detail_supporter_username_val));
			String name = bill.getUfoper();
			// A blank name, phone or email sets an empty string, so the view never shows
			// whitespace or receives null.
			if (name != null && name.trim().length() > 0)
				nameTextView.setText(name);
			else
				nameTextView.setText("");

			TextView phoneTextView = ((TextView) findViewById(R.id.detail_supporter_phone_val));
			String phone = bill.getTelephone();
			if (phone != null && phone.trim().length() > 0)
				phoneTextView.setText(phone);
			else
				phoneTextView.setText("");

			TextView emailTextView = ((TextView) findViewById(R.id.detail_supporter_email_val));
			String email = bill.getEmail();
			if (email != null && email.trim().length() > 0)
				emailTextView.setText(email);
			else
				emailTextView.setText("");

			// The solution block is shown only when the trimmed state equals one of the two
			// state-code strings; every other state, including null or blank, hides it.
			if (state != null
					&& state.trim().length() > 0
					&& (state.trim().equals(
							getString(R.string.billstate_code_0004)) || state
							.trim().equals(
									getString(R.string.billstate_code_0005)))) {
				solutionLayout.setVisibility(View.VISIBLE);
				TextView solutionTextView = (TextView) findViewById(R.id.detail_solution_val);
				String solutionName = getString(R.string.billinfo_solution_label);
				String solutionValue = solutionName + bill.getResolution();

				SpannableStringBuilder style = new SpannableStringBuilder(
						solutionValue);
				ColorStateList csl = getResources()
						.getColorStateList(
								R.color.bill_billdetail_flow_textcurrent);
				// Only the span from 0 to the label's length is coloured, so the label stands out
				// from the resolution text after it. The colour is the default state of the
				// ColorStateList.
				style.setSpan(new ForegroundColorSpan(
						csl.getDefaultColor()),
						0, solutionName.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				solutionTextView.setText(style);
			} else
				solutionLayout.setVisibility(View.GONE);

			// The supporter contact fields are passed along with the progress list because
			// bindProgress attaches them to the first entry.
			this.bindProgress(bill, bill.getProgressList());
		}
	}

	public static boolean isBlank(String s) {
		// True for null, empty or whitespace-only input; for example, "  " trims to "" and counts
		// as blank.
		return s == null || "".equals(s.trim()) || s.trim().length() == 0;
	}

	/**
	 * With a null or empty list nothing is added, and the progress layout keeps whatever it
	 * already holds.
	 */
	private void bindProgress(ServiceBill bill, List progressList) {
		ProgressLayout progressLayout = (ProgressLayout) findViewById(R.id.billinfo_progress);
		if (progressList != null && progressList.size() > 0) {
			List list = new ArrayList();
			for (int i = 0; i < progressList.size(); i++) {
				// The list is raw, so each element is cast to Progress; an element of another type
				// would throw ClassCastException.
				Progress progress = (Progress) progressList.get(i);
				ProgressItem dataItem = new ProgressItem();
				dataItem.setDesc(progress.getMessage());
				dataItem.setDate(progress.getTime());
				// Contact details go only on the first item. Note that the item's phone comes from
				// getTelephone and its tel from getMobilePhone.
				if (i == 0) {
					dataItem.setPhone(bill.getTelephone());
					dataItem.setTel(bill.getMobilePhone());
					dataItem.setEmail(bill.getEmail());
				}
				list.add(dataItem);
			}
			// All items are passed in one add call after the loop, not one at a time.
			progressLayout.add(list);
		}
	}

	final void requestBill() {
		// The loading view is shown first on both branches; on the offline branch showNoNetwork
		// hides it again.
		loadingView.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(this)) {
			noNetworkView.setVisibility(View.GONE);
			mainContentView.setVisibility(View.VISIBLE);
			// The URL is assigned right before execute, because RequestTask takes it from its url
			// field, not as an argument.
			this.requestHelper.url = this.requestUrl;
			this.requestHelper.execute(this.requestTask, true, serverAddress);
		} else {
			Log.e(activityTag,
					this.getString(R.string.common_network_error_hint));
			ToastUtils.show(this,
					this.getString(R.string.common_network_error_hint));
			this.showNoNetwork();
		}
	}

	/**
	 * The bill is bound before the loading view is hidden, so the content appears already filled
	 * in.
	 */
	final void onBillLoaded(ServiceBill bill) {
		bindBill(bill);
		loadingView.setVisibility(View.GONE);
		this.noNetworkView.setVisibility(View.GONE);
		this.mainContentView.setVisibility(View.VISIBLE);
	}

	private void goHome() {
		// The activity is finished before MainTabActivity starts; FLAG_ACTIVITY_CLEAR_TOP removes
		// any activities above an existing MainTabActivity in the task.
		this.finish();
		Intent intent = new Intent(this, MainTabActivity.class);
		// 清空之前的
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showTokenError(){
		 // The two buttons lead in different directions: the positive button opens login and the
		 // negative one closes this page. Both listeners finish the activity.
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setIcon(R.drawable.msp_warning);
	        alertDialog.setTitle(R.string.common_alertdialog_title);
	        String tokenerror = getString(R.string.common_alertdialog_tokenerror);
	        alertDialog.setMessage(tokenerror);
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
	        		this.getString(R.string.btn_confirm), new TokenConfirmListener(this));
	        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
	        		this.getString(R.string.btn_cancel), new TokenCancelListener(this));
	        alertDialog.show();
	}
	
	/**
	 * Leaves only the no-network view, which holds the reload button, visible; it is used both
	 * when the device is offline and when the response is not a bill.
	 */
	final void showNoNetwork() {
		this.mainContentView.setVisibility(View.GONE);
		this.noNetworkView.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.GONE);
	}

	/**
	 * 单据详情的回复：解析成 ServiceBill 的显示出来，其它（失败时为 null）显示无网络页
	 */
	static final class BillLoadCallback extends HttpSuccessHandler {
		private final BillDetailForMessageActivity activity;

		BillLoadCallback(BillDetailForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object object) {
			// A null object fails instanceof, so a failed response takes the else branch.
			if (object instanceof ServiceBill) {
				activity.onBillLoaded((ServiceBill) object);
			} else {
				activity.showNoNetwork();
			}
		}
	}

	/**
	 * 点击提交人一栏：展开或收起提交人的详细信息
	 */
	static class SubmitterInfoToggleListener implements View.OnClickListener {
		private final BillDetailForMessageActivity activity;

		SubmitterInfoToggleListener(BillDetailForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The current visibility decides the direction, so each click flips between expanded
			// and collapsed.
			boolean visible = activity.contentLayout.getVisibility() == View.VISIBLE;
			activity.contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			// When the content was visible, it collapses and the button gets the down drawable;
			// when it was hidden, it expands and the button gets the up drawable.
			activity.submitterUpDownButton.setBackgroundResource(visible ? R.drawable.msg_item_down
					: R.drawable.msg_item_up);
		}
	}

	/**
	 * 详细信息本身也可以点击收起
	 */
	static final class BillContentClickListener extends SubmitterInfoToggleListener {
		/**
		 * Registered on the content view itself, so tapping the expanded details runs the same
		 * toggle as tapping the submitter row.
		 */
		BillContentClickListener(BillDetailForMessageActivity activity) {
			super(activity);
		}
	}

	static final class ReloadClickListener implements View.OnClickListener {
		private final BillDetailForMessageActivity activity;

		ReloadClickListener(BillDetailForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Resends the request with the URL built in onCreate; it is only attached after
			// requestBill's own checks, and it re-checks the network each time.
			activity.requestBill();
		}
	}

	/**
	 * 点击标签：打开按这个条件过滤的单据列表（SearchListActivity 按条件名读取）
	 */
	static class TagClickHandler implements View.OnClickListener {
		private final Activity activity;
		private final String key;
		private final String keyValue;

		TagClickHandler(Activity activity, String key, String keyValue) {
			this.activity = activity;
			this.key = key;
			this.keyValue = keyValue;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, SearchListActivity.class);
			// The extra's name is the search condition key, for example "param_urgency" paired
			// with the bill's urgency value.
			intent.putExtra(key, keyValue);
			activity.startActivity(intent);
			// The right-in, left-out slide is the reverse of the animation used when the home item
			// leaves this page.
			activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
		}
	}

	static final class ColorTagClickHandler extends TagClickHandler {
		ColorTagClickHandler(BillDetailForMessageActivity activity, String key, String keyValue) {
			super(activity, key, keyValue);
		}
	}

	/**
	 * 登录信息不全：确定回到登录页
	 */
	static class TokenConfirmListener implements DialogInterface.OnClickListener {
		private final Activity activity;

		TokenConfirmListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			ActivityUtil.goToLoginActivity(activity);
			// Finishing after starting login means back navigation from login does not return to
			// this incomplete page.
			activity.finish();
		}
	}

	/**
	 * 登录信息不全：取消关掉这个页面
	 */
	static class TokenCancelListener implements DialogInterface.OnClickListener {
		private final Activity activity;

		TokenCancelListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Closes the page without opening login, so the user goes back to whatever activity
			// opened it.
			activity.finish();
		}
	}
}
