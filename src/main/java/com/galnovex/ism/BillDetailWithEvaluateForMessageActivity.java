/*
 * Loads one service bill from the server and shows its submitter, tags, supporter, solution, stage
 * durations and progress, plus a button that opens the product review screen. onCreate reads the
 * session values, builds the detail URL from the device id, user id and the "bill_pk" extra, and
 * either asks the user to log in again or calls loadBill. loadBill hands the request to
 * serviceRequest with serviceResponseHandler, whose BillDetailCallback calls showBill (which runs
 * bindBill and its helpers) or showNoNetwork. Three views share the screen, loadingView,
 * contentView and noNetworkView, and each path sets which of them is visible.
 */
package com.galnovex.ism;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.ism.app.ISMApplication;
import com.galnovex.ism.constant.UserRole;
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
import com.galnovex.ism.view.ProgressItemForNonCustomer;
import com.galnovex.ism.view.ProgressLayoutForNonCustomer;
import com.galnovex.ism.vo.Progress;
import com.galnovex.ism.vo.ServiceBill;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 工单详情界面，带产品评价按钮
 */
public class BillDetailWithEvaluateForMessageActivity extends Activity {

	static final String TAG = BillDetailWithEvaluateForMessageActivity.class
			.getName();
	/**
	 * onCreate applies this before super.onCreate, so changing the static changes the theme of
	 * every instance created afterwards.
	 */
	public static int themeRes = R.style.MyTheme;
	private ActionBar actionBar;
	private ISMApplication app;

	/**
	 * Arrow button beside the submitter row; SubmitterToggleListener swaps its background between
	 * the up and down drawables.
	 */
	View submitterToggle;
	/**
	 * Clicking this row toggles contentLayout through SubmitterToggleListener.
	 */
	LinearLayout submitterInfoLayout;
	private FlowLayout tagsLayout;// 标签布局
	/**
	 * Its visibility is the open or closed state that SubmitterToggleListener reads and flips.
	 */
	private View contentLayout;// 内容布局
	/**
	 * Shown only when the trimmed bill state equals billstate_code_0004 or billstate_code_0005;
	 * otherwise bindBill hides it.
	 */
	private RelativeLayout solutionLayout;// 解决方案布局

	private View loadingView;
	private View contentView;
	private View noNetworkView;
	private View reloadButton;

	/**
	 * Looked up again on each bindBill and hidden when the session role equals
	 * UserRole.GALNOVEX_DEVELOPER's code.
	 */
	private View productReviewLayout;// 为该产品评分布局
	private Button productReviewButton;// 评价该产品按钮

	private String requestUrl;
	private String userId;
	private String accessToken;
	/**
	 * Holds UserSession.getRole(), not a product id; bindBill compares it with a UserRole code,
	 * and onCreate treats a blank value as an expired login.
	 */
	private String productCode;

	/**
	 * One request object is used by every loadBill call, including reloads; loadBill sets its url
	 * before each execute.
	 */
	private RequestTask serviceRequest = new RequestTask(0);
	/**
	 * Built during field initialisation with this activity, so its BillDetailCallback turns the
	 * response into calls on showBill or showNoNetwork of this instance.
	 */
	private RequestTask2 serviceResponseHandler = new RequestTask2(this,
			new BillDetailCallback(this), ServerConfig.getInstance());

	private String serverUrl;
	/**
	 * Comes from the "bill_pk" intent extra; it goes into the request URL and is copied into every
	 * progress item.
	 */
	private String billPk;

	/**
	 * 创建标签的TextView
	 * 
	 * @param text
	 * @param fullText
	 */
	private TextView createTag(String text, String fullText) {
		// The tag displays text, but its click listener filters the bill list by the "identifyno"
		// key with fullText, so the displayed label and the filter value can differ.
		TextView tag = new TextView(this);
		tag.setBackgroundResource(R.drawable.billdetail_tags_selector);
		tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tag.setText(text);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources()
						.getDimension(R.dimen.billinfo_tag_textsize));
		tag.setOnClickListener(new TagClickListener(this, fullText, text));
		return tag;
	}

	/**
	 * 创建改为连接的标签TextView
	 * 
	 * @param text
	 * @param fullText
	 */
	private TextView createLinkTag(String teg, String text,
			String fullText) {
		// Like createTag but with the alternate background; the click filters by the given teg
		// key, e.g. "param_ncversion", with fullText as the value.
		TextView tag = new TextView(this);
		tag.setBackgroundResource(R.drawable.billdetail_tags_selector_1);
		tag.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tag.setText(text);
		tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources()
						.getDimension(R.dimen.billinfo_tag_textsize));
		tag.setOnClickListener(new TagLinkClickListener(this, teg, fullText));
		return tag;
	}

	/**
	 * 绑定数据
	 * 
	 * @param serviceBill
	 *            工单实体
	 */
	private void bindBill(ServiceBill serviceBill) {
		// 异常处理
		if (serviceBill == null)
			return;
		// 绑定基本数据
		String billState = serviceBill.getBillState();// 工单状态code
		// Looks up a string resource named "billstate_" plus the state code, so code X maps to
		// resource billstate_X; getIdentifier returns 0 when no such resource exists, and then the
		// title set by setupActionBar stays.
		int stateResId = getResources().getIdentifier("billstate_" + billState,
				"string", getApplication().getPackageName());// 获取该code的资源id
		if (stateResId > 0) {
			String billState_desc = getString(stateResId);// 获取工单状态描述
			if (billState_desc != null && billState_desc.trim().length() > 0) {
				// 更新actionbar标题
				String title = String.format(
						getString(R.string.detail_bar_title), billState_desc);
				actionBar.setTitle(title);
			}
		}
		((TextView) findViewById(R.id.detail_submiter_val)).setText(serviceBill
				.getProvider());// 提交人
		// 提交时间
		String submiterOther = String.format(
				getString(R.string.detail_submiter_other),
				serviceBill.getBillDate());// 提交人描述
		((TextView) findViewById(R.id.detail_submiter_other_val))
				.setText(submiterOther);
		((TextView) findViewById(R.id.detail_submiterorg_val))
				.setText(serviceBill.getOrg());// 提交人组织
		((TextView) findViewById(R.id.detail_submiterunit_val))
				.setText(serviceBill.getUnit());// 提交人单位
		((TextView) findViewById(R.id.detail_submiterphone_val))
				.setText(serviceBill.getOrigin_phone());// 提交人电话
		((TextView) findViewById(R.id.detail_submitertel_val))
				.setText(serviceBill.getOrigin_mobile());// 提交人手机
		((TextView) findViewById(R.id.detail_submiteremail_val))
				.setText(serviceBill.getOrigin_email());// 提交人邮箱
		((TextView) findViewById(R.id.detail_billtitle_val))
				.setText(serviceBill.getTitle());// 工单标题
		((TextView) findViewById(R.id.detail_billdesc_val))
				.setText(serviceBill.getDesc());// 工单描述
		// 是否添加了附件
		View fileLayout = findViewById(R.id.ll_detail_file);
		String hasFile = serviceBill.getHasfile();
		// Only the exact value "1" shows the attachment row; null, "0" or any other value hides
		// it.
		if (hasFile != null && "1".equals(hasFile)) {
			((TextView) findViewById(R.id.detail_file_showtip))
					.setText(getString(R.string.detail_hasfile_showtip));
			fileLayout.setVisibility(View.VISIBLE);
		} else {
			fileLayout.setVisibility(View.GONE);
		}
		// 绑定标签数据
		bindTags(serviceBill);
		// 绑定工单号
		((TextView) findViewById(R.id.detail_billno_val))
				.setText(serviceBill.getBillNo());
		// 绑定支持人姓名
		TextView v_supporter_name = (TextView) findViewById(R.id.detail_supporter_username_val);
		String supporter_name = serviceBill.getUfoper();
		// Name, phone and email follow the same rule: a null or whitespace-only value sets the
		// text view to an empty string.
		if (supporter_name != null && supporter_name.trim().length() > 0) {
			v_supporter_name.setText(supporter_name);
		} else {
			v_supporter_name.setText("");
		}
		// 绑定支持人电话
		TextView v_supporter_phone = (TextView) findViewById(R.id.detail_supporter_phone_val);
		String supporter_phone = serviceBill.getTelephone();
		if (supporter_phone != null && supporter_phone.trim().length() > 0) {
			v_supporter_phone.setText(supporter_phone);
		} else {
			v_supporter_phone.setText("");
		}
		// 绑定支持人邮箱
		TextView v_supporter_email = (TextView) findViewById(R.id.detail_supporter_email_val);
		String supporter_email = serviceBill.getEmail();
		if (supporter_email != null && supporter_email.trim().length() > 0) {
			v_supporter_email.setText(supporter_email);
		} else {
			v_supporter_email.setText("");
		}
		// 绑定解决方案
		if (billState != null && billState.trim().length() > 0
				&& (billState.trim().equals(getString(R.string.billstate_code_0004))
						|| billState.trim().equals(getString(R.string.billstate_code_0005)))) {
			solutionLayout.setVisibility(View.VISIBLE);
			TextView solution = (TextView) findViewById(R.id.detail_solution_val);
			String solution_label = getString(R.string.billinfo_solution_label);
			// The label is placed in front of the resolution so that one span can colour just the
			// label.
			String solution_text = solution_label
					+ serviceBill.getResolution();
			// 设置字体颜色
			SpannableStringBuilder style = new SpannableStringBuilder(solution_text);
			ColorStateList highlight = getResources().getColorStateList(
					R.color.bill_billdetail_flow_textcurrent);
			// The span covers characters 0 up to the label length; with a 5-character label,
			// characters 0 to 4 take the highlight colour and the resolution keeps the default
			// colour.
			style.setSpan(new ForegroundColorSpan(highlight.getDefaultColor()), 
					0, solution_label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			solution.setText(style);
		} else {
			solutionLayout.setVisibility(View.GONE);
		}
		// 绑定处理时长
		bindTimespans(serviceBill);
		// 绑定处理进度
		bindProgress(serviceBill, serviceBill.getProgressList());

		// --------------------------为该产品评分布局---------------------------
		productReviewLayout = findViewById(R.id.product_review_layout);
		// A null role skips the check, so the section keeps the visibility the layout gives it;
		// only the developer role code hides it.
		if (productCode != null
				&& productCode.equals(UserRole.GALNOVEX_DEVELOPER.getCode())) {
			productReviewLayout.setVisibility(View.GONE);
		}
		// 评价该产品按钮
		productReviewButton = (Button) findViewById(R.id.product_review_button);
		// The listener captures the bill bound here, so the review screen opens for the bill
		// currently shown.
		productReviewButton.setOnClickListener(new ReviewClickListener(this, serviceBill));
	}

	/**
	 * 绑定处理进度信息
	 *
	 * @param serviceBill
	 *            工单实体
	 * @param progressList
	 *            处理进度列表
	 */
	private void bindProgress(ServiceBill serviceBill, List progressList) {
		// 处理进度item的父布局
		ProgressLayoutForNonCustomer progressLayoutForNonCustomer = (ProgressLayoutForNonCustomer) findViewById(R.id.billinfo_progress);
		// 遍历 进度内容数据列表，设置到progresslayout中
		if (progressList != null && progressList.size() > 0) {
			// Each raw Progress is copied into a collapsed ProgressItemForNonCustomer that carries
			// billPk and this activity as its context, and the whole list is passed to the layout
			// in one add call in source order. Elements that are not Progress throw
			// ClassCastException at the cast, and a null or empty list adds nothing.
			List<ProgressItemForNonCustomer> progressList1 = new ArrayList<ProgressItemForNonCustomer>();
			for (int i = 0; i < progressList.size(); i++) {
				Progress p = (Progress) progressList.get(i);
				ProgressItemForNonCustomer p1 = new ProgressItemForNonCustomer();
				p1.setDesc(p.getMessage());
				p1.setTime(p.getTime());
				p1.setExpanded(false);
				p1.setHandler(p.getHandler());
				p1.setTimespan(p.getTimespan());
				p1.setContent(p.getContent());
				p1.setServicebill_id(billPk);
				p1.setCanevaluate(p.getCanevaluate());
				p1.setContext(this);
				progressList1.add(p1);
			}
			progressLayoutForNonCustomer.add(progressList1);
		}
	}

	/**
	 * True for null, empty or whitespace-only text; "  " trims to "" and counts as blank.
	 */
	public static boolean isBlank(String str) {
		return (str == null || "".equals(str.trim()) || str.trim().length() == 0);
	}

	/**
	 * 格式化时长
	 * 
	 * @param time
	 *            得到的时长，原始的以分钟为单位
	 * @return
	 */
	private String formatMinutes(String time) {
		String result = null;
		// time must be a decimal integer string; any other text makes Integer.parseInt throw
		// NumberFormatException, and the exception passes up through bindTimespans.
		int he = Integer.parseInt(time);// 得到时长的分钟数
		float h = (float) he / 60;// 转为小时，优先以小时显示
		// Values of 60 minutes or more are shown in hours with two decimals and anything less in
		// raw minutes: "90" gives 1.5 and "1.50小时", "60" gives "1.00小时", and "45" gives "45分钟".
		// Negative values also fall to the minutes branch.
		if (h >= 1) {
			DecimalFormat df = new DecimalFormat("0.00");// 格式化小数,保留2位
			String hours = df.format(h);
			result = hours + "小时";
		} else {
			result = time + "分钟";
		}
		return result;
	}

	/**
	 * 初始化 actionbar
	 */
	private void setupActionBar() {
		// This is only the initial title; bindBill replaces it once the bill state code resolves
		// to a non-blank description.
		actionBar.setTitle(getString(R.string.detail_actionbar_title));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * 绑定处理时长
	 * 
	 * @param serviceBill
	 *            工单实体
	 */
	private void bindTimespans(ServiceBill serviceBill) {
		View timespanLayout = findViewById(R.id.timespan_ll);
		View responseLine = findViewById(R.id.responseactualworktimespan_line);
		View solveLine = findViewById(R.id.solveactualworktimespan_line);
		View sdpstageLine = findViewById(R.id.sdpstageactualworktimespan_line);
		View ysstageLine = findViewById(R.id.ysstageactualworktimespan_line);
		LinearLayout response_ll = (LinearLayout) findViewById(R.id.responseactualworktimespan_ll);
		LinearLayout solve_ll = (LinearLayout) findViewById(R.id.solveactualworktimespan_ll);
		LinearLayout sdpstage_ll = (LinearLayout) findViewById(R.id.sdpstageactualworktimespan_ll);
		LinearLayout ysstage_ll = (LinearLayout) findViewById(R.id.ysstageactualworktimespan_ll);
		TextView response_tv = (TextView) findViewById(R.id.responseactualworktimespan_tv);
		TextView solve_tv = (TextView) findViewById(R.id.solveactualworktimespan_tv);
		TextView sdpstage_tv = (TextView) findViewById(R.id.sdpstageactualworktimespan_tv);
		TextView ysstage_tv = (TextView) findViewById(R.id.ysstageactualworktimespan_tv);
		// 响应时长
		String responseactualworktimespan = serviceBill
				.getResponseactualworktimespan();
		// 解决时长
		String solveactualworktimespan = serviceBill
				.getSolveactualworktimespan();
		String sdpstageactualworktimespan = serviceBill
				.getSdpstageactualworktimespan();
		String ysstageactualworktimespan = serviceBill
				.getYsstageactualworktimespan();
		// The whole duration bar depends on the response duration: when that value is blank the
		// bar is hidden and the other three durations are never read, even when they are set.
		if (responseactualworktimespan != null
				&& responseactualworktimespan.trim().length() > 0) {
			// Each duration string is parsed here and again inside formatMinutes, so a non-numeric
			// value throws at this line.
			int response_time = Integer.parseInt(responseactualworktimespan);// 变为int型
			timespanLayout.setVisibility(View.VISIBLE);// 显示
			// 设置权重
			response_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					response_time + 1));
			// 设置时长值
			response_tv.setText(formatMinutes(responseactualworktimespan));

			if (solveactualworktimespan != null
					&& solveactualworktimespan.trim().length() > 0) {
				int solve_time = Integer.parseInt(solveactualworktimespan);// 变为int型
				// 设置权重
				solve_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						solve_time + 1));
				// 设置时长值
				solve_tv.setText(formatMinutes(solveactualworktimespan));
			} else {
				// A blank stage hides both its cell and its divider line, so no empty divider is
				// left between the remaining cells.
				solveLine.setVisibility(View.GONE);
				solve_ll.setVisibility(View.GONE);
			}

			if (sdpstageactualworktimespan != null
					&& sdpstageactualworktimespan.trim().length() > 0) {
				int sdppublish_time = Integer
						.parseInt(sdpstageactualworktimespan);// 变为int型
				// 设置权重
				sdpstage_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						sdppublish_time + 1));
				// 设置时长值
				sdpstage_tv
						.setText(formatMinutes(sdpstageactualworktimespan));
			} else {
				sdpstageLine.setVisibility(View.GONE);
				sdpstage_ll.setVisibility(View.GONE);
			}

			if (ysstageactualworktimespan != null
					&& ysstageactualworktimespan.trim().length() > 0) {
				int supplymail_time = Integer
						.parseInt(ysstageactualworktimespan);// 变为int型
				// 设置权重
				ysstage_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						supplymail_time + 1));
				// 设置时长值
				ysstage_tv
						.setText(formatMinutes(ysstageactualworktimespan));
			} else {
				ysstageLine.setVisibility(View.GONE);
				ysstage_ll.setVisibility(View.GONE);
			}
		} else {
			timespanLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 访问网络，加载数据
	 */
	final void loadBill() {
		// On the network path loadingView stays visible until showBill or showNoNetwork hides it
		// when the callback arrives.
		loadingView.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(this)) {// 有网络
			noNetworkView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			// 加载网络数据
			serviceRequest.url = requestUrl;
			serviceRequest.execute(serviceResponseHandler, true, accessToken);
		} else {// 无网络连接
			// Without a network no request is sent; the user gets a toast and the no-network view,
			// whose reload button calls this method again.
			String noNetworkHint = getString(R.string.common_network_error_hint);
			Log.d(TAG, noNetworkHint);
			ToastUtils.show(this, noNetworkHint);
			// 更改view的状态，提示用户网络不可用
			contentView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定标签信息
	 * 
	 * @param serviceBill
	 *            工单实体
	 */
	private void bindTags(ServiceBill serviceBill) {
		if (serviceBill != null) {
			// Tags are added in a fixed order (serial number, ncversion, problem node, dbversion,
			// event type, urgency), and each only when its value is non-blank, so the FlowLayout
			// can end up empty.
			String identifyno = serviceBill.getIdentifyno();// 历史序列号
			String company = serviceBill.getCompany();// 历史公司名称
			if (identifyno != null && identifyno.trim().length() > 0) {// 历史序列号
				// The serial-number tag displays the company name but filters by the serial
				// number.
				TextView identifynoTag = createTag(company, identifyno);
				tagsLayout.addView(identifynoTag);
			}

			String ncversion = serviceBill.getNcversion();// nc版本号
			if (ncversion != null && ncversion.trim().length() > 0) {
				// Link tags display and filter by the same value, keyed by a "param_" name that
				// tells the list which field to match.
				TextView ncversionTag = createLinkTag("param_ncversion", ncversion,
						ncversion);
				tagsLayout.addView(ncversionTag);
			}

			String problemNode = serviceBill.getProbNode();// 问题节点
			if (problemNode != null && problemNode.trim().length() > 0) {
				TextView problemNodeTag = createLinkTag("param_problemnode",
						problemNode, problemNode);
				tagsLayout.addView(problemNodeTag);
			}

			String dbversion = serviceBill.getDbversion();// 数据库产品语言
			if (dbversion != null && dbversion.trim().length() > 0) {
				TextView dbversionTag = createLinkTag("param_dbversion", dbversion,
						dbversion);
				tagsLayout.addView(dbversionTag);
			}

			String eventType = serviceBill.getEventType();// 事件类型
			if (eventType != null && eventType.trim().length() > 0) {
				TextView eventTypeTag = createLinkTag("param_eventtype", eventType,
						eventType);
				tagsLayout.addView(eventTypeTag);
			}

			String level = serviceBill.getUrgency();// 紧急程度
			if (level != null && level.trim().length() > 0) {
				TextView levelTag = createLinkTag("param_urgency", level, level);
				tagsLayout.addView(levelTag);
			}
		}
	}

	/**
	 * 回到首页
	 */
	private void goHome() {
		finish();
		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainTabActivity in the
		// task instead of stacking another copy on top.
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 显示工单（加载完毕之后）
	 * 
	 * @param serviceBill
	 */
	final void showBill(ServiceBill serviceBill) {
		// BillDetailCallback calls this only with a parsed ServiceBill; views are switched after
		// binding, so the content view appears already filled.
		bindBill(serviceBill);
		loadingView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	final void showNoNetwork() {
		// BillDetailCallback uses this for every reply that is not a ServiceBill, so a failed
		// request ends on the reload screen rather than the loading view.
		contentView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 提示用户登录超时
	 */
	private void showTokenError() {
		// The positive and negative buttons get their behaviour from
		// BillDetailForMessageActivity's TokenConfirmListener and TokenCancelListener.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setIcon(R.drawable.msp_warning);
		dialog.setTitle(R.string.common_alertdialog_title);
		dialog.setMessage(getString(R.string.common_alertdialog_tokenerror));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.btn_confirm), new ConfirmDialogListener(this));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.btn_cancel), new CancelDialogListener(this));
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, otherwise the inflated
		// views do not use it.
		setTheme(themeRes);
		super.onCreate(savedInstanceState);
		app = (ISMApplication) getApplication();

		// All four session values must be non-blank for the bill to load; if any is blank,
		// showTokenError runs instead of loadBill.
		userId = UserSession.getUserId();// 获取用户id
		accessToken = UserSession.getAccessToken();// 获取accessToken
		productCode = UserSession.getRole();// 获取产品线
		serverUrl = UserSession.getServerUrl();// 服务器url

		// The action bar is set up before setContentView; its title holds until bindBill can
		// replace it.
		actionBar = getActionBar();
		setupActionBar();// 设置actionbar

		setContentView(R.layout.bill_detail_for_noncustomer);
		submitterInfoLayout = (LinearLayout) findViewById(R.id.l_layout_submiterinfo);
		tagsLayout = (FlowLayout) findViewById(R.id.fl_billinfo_tags);
		contentLayout = findViewById(R.id.rl_billinfo_content);
		submitterToggle = findViewById(R.id.btn_submiterinfo_updown);
		solutionLayout = (RelativeLayout) findViewById(R.id.rl_billinfo_solution);

		// 初始化view（显示 加载中...）
		loadingView = findViewById(R.id.fullscreen_loading);
		// The screen starts in the loading state; in the token-error branch it stays that way
		// behind the dialog because no request is made.
		loadingView.setVisibility(View.VISIBLE);
		// 初始化主内容view
		contentView = findViewById(R.id.sv_maincontent);

		// 初始化view（显示 网络出错...）
		noNetworkView = findViewById(R.id.ll_no_network);
		reloadButton = findViewById(R.id.reload_layout_btn);

		billPk = getIntent().getStringExtra("bill_pk");// 获取传送过来的pk值
		requestUrl = UrlBuilder.getBillDetailUrl(
				String.valueOf(DeviceUtil.getDeviceId(this)), userId, billPk);

		// 请求url参数不全，提示用户登录超时
		if (isBlank(accessToken) || isBlank(userId) || isBlank(productCode)
				|| isBlank(serverUrl)) {
			showTokenError();
		} else {
			loadingView.setVisibility(View.VISIBLE);// 显示加载中...
			requestUrl = UrlBuilder.getBillDetailUrl(
					String.valueOf(DeviceUtil.getDeviceId(this)), userId,
					billPk);
			loadBill();
		}

		// The listeners are attached in both branches, so reload calls loadBill directly and does
		// not repeat the session check.
		submitterInfoLayout.setOnClickListener(new SubmitterToggleListener(this));
		contentLayout.setOnClickListener(new ContentClickListener(this));
		reloadButton.setOnClickListener(new ReloadClickListener2(this));

		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	/**
	 * 选项菜单选择后的回调函数
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Up finishes this screen and starts MainTabActivity without CLEAR_TOP, using a slide
		// animation, while the menu item uses goHome.
		case android.R.id.home:// 返回上一个界面
			finish();
			Intent appIntent = new Intent(this, MainTabActivity.class);
			startActivity(appIntent);
			overridePendingTransition(R.anim.base_slide_left_in,
					R.anim.base_slide_right_out);// 界面跳转下一个
			break;
		case R.id.action_goback_home:
			goHome();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		getActionBar().show();// 显示actionbar

	}

	/**
	 * 单据详情的回复：解析成 ServiceBill 的显示出来，其它（失败时为 null）显示无网络页
	 */
	static final class BillDetailCallback extends HttpSuccessHandler {
		private final BillDetailWithEvaluateForMessageActivity activity;

		BillDetailCallback(BillDetailWithEvaluateForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object object) {
			if (object instanceof ServiceBill) {
				activity.showBill((ServiceBill) object);
			} else {
				activity.showNoNetwork();
			}
		}
	}

	/**
	 * 序列号标签：按序列号过滤的单据列表
	 */
	static final class TagClickListener extends BillDetailForMessageActivity.TagClickHandler {
		TagClickListener(Activity activity, String fullText, String text) {
			// Serial-number tags always use the key "identifyno" with fullText, which bindTags
			// sets to the serial number.
			super(activity, "identifyno", fullText);
		}
	}

	/**
	 * 其它标签：按标签的条件名过滤的单据列表
	 */
	static final class TagLinkClickListener extends BillDetailForMessageActivity.TagClickHandler {
		TagLinkClickListener(Activity activity, String key, String fullText) {
			// The key comes from bindTags through createLinkTag, e.g. "param_urgency" with the
			// urgency value.
			super(activity, key, fullText);
		}
	}

	/**
	 * 评价：见 BillDetailWithEvaluateActivity.reviewIntent
	 */
	static final class ReviewClickListener implements View.OnClickListener {
		private final Activity activity;
		private final ServiceBill serviceBill;

		ReviewClickListener(Activity activity, ServiceBill serviceBill) {
			this.activity = activity;
			this.serviceBill = serviceBill;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(BillDetailWithEvaluateActivity.reviewIntent(activity, serviceBill));
		}
	}

	/**
	 * 点击提交人一栏：展开或收起提交人的详细信息
	 */
	static class SubmitterToggleListener implements View.OnClickListener {
		private final BillDetailWithEvaluateForMessageActivity activity;

		SubmitterToggleListener(BillDetailWithEvaluateForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reads the current visibility of contentLayout and flips it; the arrow shows down
			// after hiding and up after showing.
			boolean visible = activity.contentLayout.getVisibility() == View.VISIBLE;
			activity.contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
			activity.submitterToggle.setBackgroundResource(visible ? R.drawable.msg_item_down
					: R.drawable.msg_item_up);
		}
	}

	/**
	 * Attached to contentLayout itself, so tapping the open details runs the same toggle and
	 * closes them.
	 */
	static final class ContentClickListener extends SubmitterToggleListener {
		ContentClickListener(BillDetailWithEvaluateForMessageActivity activity) {
			super(activity);
		}
	}

	static final class ReloadClickListener2 implements View.OnClickListener {
		private final BillDetailWithEvaluateForMessageActivity activity;

		ReloadClickListener2(BillDetailWithEvaluateForMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reload repeats the request with the URL and token read in onCreate, without reading
			// the session again.
			activity.loadBill();
		}
	}

	static final class ConfirmDialogListener extends BillDetailForMessageActivity.TokenConfirmListener {
		ConfirmDialogListener(Activity activity) {
			super(activity);
		}
	}

	static final class CancelDialogListener extends BillDetailForMessageActivity.TokenCancelListener {
		CancelDialogListener(Activity activity) {
			super(activity);
		}
	}
}
