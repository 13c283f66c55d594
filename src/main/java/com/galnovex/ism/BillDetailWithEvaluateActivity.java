/*
 * Shows one service bill in detail, fetched from the server, and lets the user open an evaluation
 * of it. onCreate reads the server URL, user id and role from UserSession, takes the bill key from
 * the launching intent, looks up the layout views and builds the request URL. loadBill then runs
 * the request through billLoader with serviceBillRequest as the handler. A ServiceBill result goes
 * through showBill to bindBill, which fills the text fields and, through addTags, bindTimespans
 * and addProgressItems, the tag row, the time-span bar and the progress list; any other result
 * switches to the no-network view. The view fields must be found before loadBill runs, because the
 * handler writes into them.
 */
package com.galnovex.ism;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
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
 * 类功能描述：
 *         单据详情页(带评价功能)
 */
public class BillDetailWithEvaluateActivity extends Activity {

	static final String TAG = BillDetailWithEvaluateActivity.class.getName();

	// 默认theme
	public static int themeId = R.style.MyTheme;

	// 请求控制器
	private RequestTask billLoader = new RequestTask(0);
	// 单据详情页的请求
	private RequestTask2 serviceBillRequest = new RequestTask2(
			this, new HttpSuccessHandler() {

				// Receives the parsed response. instanceof is false for null as well, so an empty
				// result and any object other than a ServiceBill both end on the no-network view
				// rather than on a partly bound page.
				@Override
				protected void onSuccess(Object object) {
					if (object instanceof ServiceBill) {
						ServiceBill sb = (ServiceBill) object;
						showBill(sb);
					} else {
						showNoNetwork();
					}
				}
			}, ServerConfig.getDefault());

	/**
	 * Server base address, user id and role, copied from UserSession once in onCreate. serverUrl
	 * only feeds requestUrl, accountId is passed with each request, and userRole decides whether
	 * the evaluation section is shown.
	 */
	private String serverUrl;
	private String accountId;
	private String userRole;
	/**
	 * Built once in onCreate from the device type, serverUrl and billPk; every reload reuses it.
	 */
	private String requestUrl;
	/**
	 * Bill key from the launching intent's "bill_pk" extra; it goes into requestUrl and is stamped
	 * onto every progress item.
	 */
	private String billPk;
	private ISMApplication app;

	/**
	 * Builds the identify-number tag. addTags passes the company as tag and the identify number as
	 * paramName, so the chip shows the company name. It uses a different background drawable from
	 * createClickableTag.
	 */
	private TextView createTag(String tag, final String paramName) {

		// The text size below comes from getDimension, which already converts to pixels, so
		// COMPLEX_UNIT_PX keeps it from being scaled a second time.
		TextView tag_textview = new TextView(this);
		// 设置textview的背景图片，通用
		tag_textview
				.setBackgroundResource(R.drawable.billdetail_tags_selector);
		// 默认给宽高包裹处理
		LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tag_textview.setLayoutParams(pa);
		// 设置标签空间中的值
		tag_textview.setText(tag);
		// 设置字号
		tag_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, this
				.getResources().getDimension(R.dimen.billinfo_tag_textsize));
		// 设置点击事件
		tag_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchAct = new Intent(
						BillDetailWithEvaluateActivity.this,
						SearchListActivity.class);
				Bundle b = new Bundle();
				// SearchListActivity reads each filter under its own name: this tag filters by
				// the identify number and shows the company.
				b.putString("identifyno", paramName);
				b.putString("company", tag);
				searchAct.putExtras(b);
				startActivity(searchAct);
				// overridePendingTransition has to follow startActivity directly for the slide to
				// apply to this transition.
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});
		return tag_textview;
	}

	/**
	 * 创建带链接的tag，点击跳转到单据列表
	 * 
	 * @param paramname
	 *            - 查询时候的参数名（同服务器端）
	 * @param showtagname
	 *            - 用于显示的标签名（没有法，tag的参数名无法显示）
	 * @param paramval
	 *            - 查询时候的参数值
	 * @return 返回创建好的TextView实例
	 */
	private TextView createClickableTag(final String paramname,
			final String showtagname, final String paramval) {

		// Same construction as createTag but with the second background. Both the search key and
		// the value come from the caller, so this one method serves all five linked tag kinds in
		// addTags.
		TextView tag_textview = new TextView(this);
		// 设置textview的背景图片
		tag_textview
				.setBackgroundResource(R.drawable.billdetail_tags_selector_1);
		// 默认给宽高包裹处理
		LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tag_textview.setLayoutParams(pa);
		// 设置标签控件显示名称
		tag_textview.setText(showtagname);
		// 设置字号
		tag_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, this
				.getResources().getDimension(R.dimen.billinfo_tag_textsize));
		// 设置点击事件，真正实现带链接的功能，跳转到指定过滤条件的单据列表上
		tag_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后，进入过滤后的单据列表中。
				Intent searchAct = new Intent(
						BillDetailWithEvaluateActivity.this,
						SearchListActivity.class);
				Bundle b = new Bundle();
				// The extra key is whatever paramname the caller gives. For example, an urgency
				// tag puts the urgency text under "param_urgency", and no other extras are set.
				b.putString(paramname, paramval);
				searchAct.putExtras(b);
				startActivity(searchAct);
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
			}
		});
		return tag_textview;
	}

	/**
	 * 格式化时间方法
	 * 
	 * @param input
	 * @return result
	 */
	private String formatMinutes(String input) {
		// The input must be a whole number of minutes. parseInt throws NumberFormatException on
		// text such as "1.5" or on surrounding spaces, and callers only check that the text is
		// non-blank after trimming.
		int total_minutes = Integer.parseInt(input);
		float hour;
		hour = total_minutes / (float) 60;
		String result = "";
		// At 60 minutes or more the value is shown in hours with two decimals: 90 gives 1.5 and
		// prints "1.50小时", and 60 prints "1.00小时". 45 gives 0.75 and takes the minutes branch,
		// printing "45分钟".
		if (hour >= 1) {
			DecimalFormat df = new DecimalFormat("0.00");
			result = df.format(hour) + "小时";
		} else {
			// The original string is reused here instead of total_minutes, so the minutes text
			// keeps the input exactly as received.
			result = input + "分钟";
		}
		return result;
	}

	/**
	 * 绑定单据内容
	 * 
	 * @param bill
	 */
	private void bindBill(ServiceBill bill) {
		// A null bill leaves every view as the layout defined it, including the review button,
		// which then has no listener.
		if (bill != null) {
			// 设置动作条标题，加上单据状态
			String state = bill.getBillState();
			// getIdentifier looks for a string resource named billstate_ plus the state code and
			// returns 0 when none exists. In that case, or when the text is blank, the title set
			// in setupActionBar stays.
			int id = getResources()
					.getIdentifier(
							"billstate_" + state,
							"string",
							this.getApplication().getPackageName());
			if (id > 0) {
				String state_val = this.getString(id);

				if (state_val != null && state_val.trim().length() > 0) {
					String actbar_title = String.format(
							this.getString(R.string.detail_bar_title),
							state_val);
					// actionBar is assigned in onCreate before any request starts, so it is set by
					// the time a result arrives here.
					actionBar.setTitle(actbar_title);
				}
			}

			// 提交人信息显示
			String submitterVal = bill.getProvider();

			((TextView) findViewById(R.id.detail_submiter_val))
					.setText(submitterVal);
			// detail_submiter_other is a format string, and the bill date fills its placeholder.
			String submitOther = String.format(
					getString(R.string.detail_submiter_other),
					bill.getBillDate());

			((TextView) findViewById(R.id.detail_submiter_other_val))
					.setText(submitOther);
			((TextView) findViewById(R.id.detail_submiterorg_val))
					.setText(bill.getOrg());
			((TextView) findViewById(R.id.detail_submiterunit_val))
					.setText(bill.getUnit());
			((TextView) findViewById(R.id.detail_submiterphone_val))
					.setText(bill.getOrigin_phone());
			((TextView) findViewById(R.id.detail_submitertel_val))
					.setText(bill.getOrigin_mobile());
			((TextView) findViewById(R.id.detail_submiteremail_val))
					.setText(bill.getOrigin_email());
			((TextView) findViewById(R.id.detail_billtitle_val)).setText(bill
					.getTitle());
			((TextView) findViewById(R.id.detail_billdesc_val)).setText(bill
					.getDesc());

			// 处理是否有附件的展示
			View fileDiv = findViewById(R.id.ll_detail_file);
			String hasFile = bill.getHasfile();
			// Only the exact string "1" marks an attachment; any other value, including null,
			// hides the attachment row.
			if (hasFile != null && "1".equals(hasFile)) {
				((TextView) findViewById(R.id.detail_file_showtip))
						.setText(this.getString(R.string.detail_hasfile_showtip));
				fileDiv.setVisibility(View.VISIBLE);
			} else {
				fileDiv.setVisibility(View.GONE);
			}

			// 开始添加tags
			addTags(bill);

			((TextView) findViewById(R.id.detail_billno_val)).setText(bill
					.getBillNo());

			// Blank supporter fields are set to an empty string rather than left untouched, so
			// whitespace-only values and text from an earlier bind do not show. The phone and
			// email below follow the same rule.
			TextView supportUserName = ((TextView) findViewById(R.id.detail_supporter_username_val));
			String ufoper = bill.getUfoper();

			if (ufoper != null && ufoper.trim().length() > 0) {
				supportUserName.setText(ufoper);
			} else {
				supportUserName.setText("");
			}

			TextView supportUserPhone = ((TextView) findViewById(R.id.detail_supporter_phone_val));
			String phone = bill.getTelephone();

			if (phone != null && phone.trim().length() > 0) {
				supportUserPhone.setText(phone);
			} else {
				supportUserPhone.setText("");
			}

			TextView supportUserEmail = ((TextView) findViewById(R.id.detail_supporter_email_val));
			String email = bill.getEmail();

			if (email != null && email.trim().length() > 0) {
				supportUserEmail.setText(email);
			} else {
				supportUserEmail.setText("");
			}

			// 解决方案
			if (state != null
					&& state.trim().length() > 0
					&& (state.trim().equals(
							getString(R.string.billstate_code_0004)) || state
							.trim().equals(
									getString(R.string.billstate_code_0005)))) { // 解决中和解决后，显示解决方案信息

				// Shown only when the trimmed state equals one of the two codes held in
				// billstate_code_0004 and billstate_code_0005. Only the bill's state is trimmed,
				// not the resource text.
				solutionLayout.setVisibility(View.VISIBLE);

				TextView solutionVal = (TextView) findViewById(R.id.detail_solution_val);

				String solution_label = getString(R.string.billinfo_solution_label);
				String solution_content = solution_label
						+ bill.getResolution();
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
						solution_content);
				// 设置解决方案的title颜色
				ColorStateList sytle = getResources().getColorStateList(
						R.color.bill_billdetail_flow_textcurrent);
				// The color covers characters 0 to the label's length only, so the label stands
				// out from the resolution that follows. The end index is taken from the label
				// before concatenation, so it stays correct whatever the resolution holds.
				spanBuilder.setSpan(
						new ForegroundColorSpan(sytle.getDefaultColor()),
						0,
						solution_label.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				solutionVal.setText(spanBuilder);
			} else { // 其他状态不显示解决方案栏目
				solutionLayout.setVisibility(View.GONE);
			}

			// 如果有时间跨度则需要绑定时间跨度信息展示
			bindTimespans(bill);

			// 添加进展内容
			addProgressItems(bill, bill.getProgressList());

			// 单据评价相关展示元素绑定
			this.reviewLayout = findViewById(R.id.product_review_layout);
			// 开发者角色不显示评价
			if (userRole != null
					&& userRole.equals(UserRole.GALNOVEX_DEVELOPER.getCode()))
				this.reviewLayout.setVisibility(View.GONE);

			// The listener is attached even when the review section is hidden for developers. It
			// passes the bill captured here to reviewIntent at tap time.
			this.reviewButton = (Button) findViewById(R.id.product_review_button);
			this.reviewButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(reviewIntent(BillDetailWithEvaluateActivity.this, bill));
				}
			});
		}
	}

	/**
	 * 单据的评价：有产品模块时评价该产品，否则评价最后的处理人
	 */
	static Intent reviewIntent(Context context, ServiceBill bill) {
		// Reads only the bill and the given context, with no activity state. A module key that is
		// blank after trimming counts as absent.
		Intent intent;
		// With a module key, the product screen gets the module key, the NC version and the
		// problem node as module name. Without one, the user screen gets the last handler's id and
		// the bill key.
		if (bill.getPkmodule() != null && bill.getPkmodule().trim().length() > 0) {
			intent = new Intent(context, EvaluateProductActivity.class);
			intent.putExtra("product_moduleId", bill.getPkmodule());
			intent.putExtra("product_version", bill.getNcversion());
			intent.putExtra("product_moduleName", bill.getProbNode());
		} else {
			intent = new Intent(context, EvaluateUserActivity.class);
			intent.putExtra("target_userid", bill.getLastHandler());
			intent.putExtra("pk_servicebill", bill.getPk());
		}
		return intent;
	}

	/**
	 * 添加进展内容到界面
	 * 
	 * @param data
	 */
	private void addProgressItems(ServiceBill bill, List data) {
		// The list is raw, and each element is cast to Progress, so any other element type fails
		// with ClassCastException. A null or empty list adds nothing and leaves the layout as it
		// was.
		ProgressLayoutForNonCustomer progress_layout = (ProgressLayoutForNonCustomer) findViewById(R.id.billinfo_progress);
		// 设置完内容后，像listview一样将内容整合入layout
		if (data != null && data.size() > 0) {
			List<ProgressItemForNonCustomer> datalist = new ArrayList<ProgressItemForNonCustomer>();
			for (int progress = 0; progress < data.size(); progress++) {
				Progress item_data = (Progress) data.get(progress);
				ProgressItemForNonCustomer item = new ProgressItemForNonCustomer();
				item.setDesc(item_data.getMessage());
				item.setTime(item_data.getTime());
				item.setExpanded(false);
				item.setHandler(item_data.getHandler());
				// 时间跨度
				item.setTimespan(item_data.getTimespan());
				item.setContent(item_data.getContent());
				// The bill key comes from the activity's billPk, read from the intent, not from
				// the bill object.
				item.setServicebill_id(billPk);
				item.setCanevaluate(item_data.getCanevaluate());
				// Each item keeps a reference to this activity as its context.
				item.setContext(this);
				datalist.add(item);
			}

			// All items are handed to the layout at once, after the loop has built them.
			progress_layout.add(datalist);
		}
	}

	/**
	 * loadingView, contentView and noNetworkView are switched by loadBill, showBill and
	 * showNoNetwork. reloadLayout retries loadBill. reviewLayout is found in bindBill, not in
	 * onCreate.
	 */
	private View loadingView, contentView, noNetworkView, reloadLayout,
			reviewLayout;
	// 单据信息部分对象
	LinearLayout submitterInfoLayout;
	/**
	 * Arrow whose background flips between the down and up icons as the bill details collapse and
	 * expand.
	 */
	View submitterToggle;
	private View billInfoContent;
	private FlowLayout tagsLayout;
	private RelativeLayout solutionLayout;

	// 请求评价页面按钮
	private Button reviewButton;
	// 顶部动作条
	private ActionBar actionBar;

	/**
	 * Runs in onCreate before setContentView and before any bill arrives, and bindBill later
	 * replaces this title with one that includes the bill state. The home icon is hidden but up
	 * navigation is enabled; pressing it arrives as android.R.id.home in onOptionsItemSelected.
	 */
	private void setupActionBar() {
		// 设置actionBar
		actionBar.setTitle(getString(R.string.detail_actionbar_title));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * 绑定单据的时间跨度显示
	 * 
	 * @param bill
	 */
	private void bindTimespans(ServiceBill bill) {
		// 处理时间跨度显示
		View timespan_frame = findViewById(R.id.timespan_ll);
		// Each of the four spans has a separator line, a weighted container and a text view. A
		// span without a value hides its line and its container.
		View responseactualworktimespan_line = findViewById(R.id.responseactualworktimespan_line);
		View solveactualworktimespan_line = findViewById(R.id.solveactualworktimespan_line);
		View sdpstageactualworktimespan_line = findViewById(R.id.sdpstageactualworktimespan_line);
		View ysstageactualworktimespan_line = findViewById(R.id.ysstageactualworktimespan_line);

		LinearLayout responseactualworktimespan_ll = (LinearLayout) findViewById(R.id.responseactualworktimespan_ll);
		LinearLayout solveactualworktimespan_ll = (LinearLayout) findViewById(R.id.solveactualworktimespan_ll);
		LinearLayout sdpstageactualworktimespan_ll = (LinearLayout) findViewById(R.id.sdpstageactualworktimespan_ll);
		LinearLayout ysstageactualworktimespan_ll = (LinearLayout) findViewById(R.id.ysstageactualworktimespan_ll);

		TextView responseactualworktimespan_tv = (TextView) findViewById(R.id.responseactualworktimespan_tv);
		TextView solveactualworktimespan_tv = (TextView) findViewById(R.id.solveactualworktimespan_tv);
		TextView sdpstageactualworktimespan_tv = (TextView) findViewById(R.id.sdpstageactualworktimespan_tv);
		TextView ysstageactualworktimespan_tv = (TextView) findViewById(R.id.ysstageactualworktimespan_tv);

		// 响应时跨
		String responseactualworktimespan = bill.getResponseactualworktimespan();
		// 解决时跨
		String solveactualworktimespan = bill.getSolveactualworktimespan();
		// SDP环节时跨
		String sdpstageactualworktimespan = bill.getSdpstageactualworktimespan();
		// YS环节时跨
		String ysstageactualworktimespan = bill.getYsstageactualworktimespan();

		// The response span controls the whole bar. If it is blank, the frame is hidden even when
		// the other spans have values, and none of them is parsed.
		if (responseactualworktimespan != null
				&& responseactualworktimespan.trim().length() > 0) {
			int response = Integer.parseInt(responseactualworktimespan);
			// Weights are minutes plus one. A response of 30 and a solve of 90 give weights 31 and
			// 91, so the two containers share the leftover width in that ratio, and a span of 0
			// still gets weight 1.
			timespan_frame.setVisibility(View.VISIBLE);

			// 设置权重，加一是防止出现权重0，这样可能导致显示出错
			responseactualworktimespan_ll.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, response + 1));

			responseactualworktimespan_tv.setText(formatMinutes(responseactualworktimespan));

			// Each remaining span is checked on its own. The new LinearLayout.LayoutParams replace
			// whatever parameters the layout file gave the container.
			if (solveactualworktimespan != null
					&& solveactualworktimespan.trim().length() > 0) {
				int solve = Integer.parseInt(solveactualworktimespan);
				solveactualworktimespan_ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, solve + 1));
				solveactualworktimespan_tv.setText(formatMinutes(solveactualworktimespan));
			} else {
				solveactualworktimespan_line.setVisibility(View.GONE);
				solveactualworktimespan_ll.setVisibility(View.GONE);
			}

			if (sdpstageactualworktimespan != null
					&& sdpstageactualworktimespan.trim().length() > 0) {
				int sdp_stage = Integer.parseInt(sdpstageactualworktimespan);
				sdpstageactualworktimespan_ll
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, sdp_stage + 1));
				sdpstageactualworktimespan_tv
						.setText(formatMinutes(sdpstageactualworktimespan));
			} else {
				sdpstageactualworktimespan_line.setVisibility(View.GONE);
				sdpstageactualworktimespan_ll.setVisibility(View.GONE);
			}

			if (ysstageactualworktimespan != null
					&& ysstageactualworktimespan.trim().length() > 0) {
				int ys_stage = Integer.parseInt(ysstageactualworktimespan);

				ysstageactualworktimespan_ll
						.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, ys_stage + 1));
				ysstageactualworktimespan_tv
						.setText(formatMinutes(ysstageactualworktimespan));
			} else {
				ysstageactualworktimespan_line.setVisibility(View.GONE);
				ysstageactualworktimespan_ll.setVisibility(View.GONE);
			}
		} else {
			timespan_frame.setVisibility(View.GONE);
		}
	}

	/**
	 * 装载单据详情
	 */
	final void loadBill() {

		// The loading view is shown first in both branches. On the network branch it stays until
		// showBill or showNoNetwork hides it from the handler.
		loadingView.setVisibility(View.VISIBLE);

		if (NetworkUtil.isNetworkAvailable(this)) {
			noNetworkView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			// The same billLoader instance is reused on every retry, with its url field set just
			// before execute, and the user id is passed along as an argument.
			this.billLoader.url = requestUrl;
			this.billLoader.execute(serviceBillRequest, true, accountId);
		} else {
			// Without a network the request is skipped. The hint is logged and shown as a toast,
			// and the page switches to the no-network view, whose reload button calls this method
			// again.
			Log.d(TAG,
					getString(R.string.common_network_error_hint));
			ToastUtils.show(BillDetailWithEvaluateActivity.this,
					getString(R.string.common_network_error_hint));
			contentView.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加标签
	 * 
	 * @param bill
	 */
	private void addTags(ServiceBill bill) {

		// Tags are added in a fixed order: identify number, NC version, problem node, database
		// version, event type, then urgency. Each appears only when its value is non-blank.
		if (bill != null) {
			String tag_identifyno = bill.getIdentifyno();
			String tag_org = bill.getCompany();
			// Only the identify number is checked for this tag. The company text it shows is not
			// checked and may be null or empty.
			if (tag_identifyno != null && tag_identifyno.trim().length() > 0) {
				TextView tag = createTag(tag_org, tag_identifyno);
				tagsLayout.addView(tag);
			}

			// NC版本号
			String tag_ncversion = bill.getNcversion();
			// 调用创建点击带链接的标签
			if (tag_ncversion != null && tag_ncversion.trim().length() > 0) {
				// For these tags, the shown name and the query value are the same string. The
				// parameter name must match what SearchListActivity sends to the server.
				TextView tag = createClickableTag("param_ncversion",
						tag_ncversion, tag_ncversion);
				tagsLayout.addView(tag);
			}

			// 问题节点
			String tag_problemnode = bill.getProbNode();
			// 调用创建点击带链接的标签
			if (tag_problemnode != null && tag_problemnode.trim().length() > 0) {
				TextView tag = createClickableTag("param_problemnode",
						tag_problemnode, tag_problemnode);
				tagsLayout.addView(tag);
			}

			// 数据库版本
			String tag_dbversion = bill.getDbversion();
			// 调用创建点击带链接的标签
			if (tag_dbversion != null && tag_dbversion.trim().length() > 0) {
				TextView tag = createClickableTag("param_dbversion",
						tag_dbversion, tag_dbversion);
				tagsLayout.addView(tag);
			}

			// 事件分类
			String tag_eventtype = bill.getEventType();
			// 调用创建点击带链接的标签
			if (tag_eventtype != null && tag_eventtype.trim().length() > 0) {
				TextView tag = createClickableTag("param_eventtype",
						tag_eventtype, tag_eventtype);
				tagsLayout.addView(tag);
			}

			// 紧急程度
			String tag_urgency = bill.getUrgency();
			// 调用创建点击带链接的标签
			if (tag_urgency != null && tag_urgency.trim().length() > 0) {
				TextView tag = createClickableTag("param_urgency", tag_urgency,
						tag_urgency);
				tagsLayout.addView(tag);
			}
		}
	}

	private void goHome() {
		
		// finish runs first so this screen leaves the back stack. FLAG_ACTIVITY_CLEAR_TOP brings
		// an existing MainTabActivity forward and closes every activity above it.
		this.finish();
		Intent intent = new Intent(BillDetailWithEvaluateActivity.this,
				MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Called from the request handler. Binding happens before the loading view is hidden, so the
	 * content appears already filled.
	 */
	final void showBill(ServiceBill bill) {
		// 绑定
		bindBill(bill);

		loadingView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Used when the response is not a ServiceBill. It shows the same view as a missing connection,
	 * including the reload button.
	 */
	final void showNoNetwork() {

		contentView.setVisibility(View.GONE);
		noNetworkView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setTheme must run before super.onCreate and setContentView so that the inflated views
		// pick up the theme. themeId is static, so a value set elsewhere applies to every later
		// launch of this screen.
		setTheme(themeId);
		super.onCreate(savedInstanceState);
		app = (ISMApplication) getApplication();
		// Session values are read only here; a later change in UserSession does not reach this
		// screen until it is created again.
		serverUrl = UserSession.getServerUrl();
		accountId = UserSession.getUserId();
		userRole = UserSession.getRole();

		actionBar = getActionBar();

		// 加载动作条内容
		setupActionBar();

		setContentView(R.layout.bill_detail_for_noncustomer);

		// 找到单据有关展示界面元素
		submitterInfoLayout = (LinearLayout) findViewById(R.id.l_layout_submiterinfo);
		// Every view the handler writes to is found here, before loadBill. bindBill and addTags
		// use tagsLayout and solutionLayout without looking them up again.
		tagsLayout = (FlowLayout) findViewById(R.id.fl_billinfo_tags);
		billInfoContent = findViewById(R.id.rl_billinfo_content);
		submitterToggle = findViewById(R.id.btn_submiterinfo_updown);
		solutionLayout = (RelativeLayout) findViewById(R.id.rl_billinfo_solution);

		// 各种控制
		loadingView = findViewById(R.id.fullscreen_loading);
		loadingView.setVisibility(View.VISIBLE);
		contentView = findViewById(R.id.sv_maincontent);
		noNetworkView = findViewById(R.id.ll_no_network);
		reloadLayout = findViewById(R.id.reload_layout_btn);

		// With no "bill_pk" extra, getStringExtra returns null, and that null is passed to the URL
		// builder.
		billPk = getIntent().getStringExtra("bill_pk");
		requestUrl = UrlBuilder.buildBillDetailUrl(String.valueOf(DeviceUtil.getDeviceType(this)), serverUrl, billPk);

		// Everything loadBill depends on is set above it: loadingView, contentView, noNetworkView
		// and requestUrl.
		loadBill();

		submitterInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the header toggles the bill details. If they are visible they collapse
				// to GONE with the down arrow; otherwise they expand with the up arrow.
				int visibility = billInfoContent.getVisibility();
				if (visibility == View.VISIBLE) { // 原先已经可见，折叠处理
					billInfoContent.setVisibility(View.GONE);
					submitterToggle
							.setBackgroundResource(R.drawable.msg_item_down);
				} else {
					billInfoContent.setVisibility(View.VISIBLE);
					submitterToggle
							.setBackgroundResource(R.drawable.msg_item_up);
				}
			}
		});

		// 单据信息部分也可以点击展开
		billInfoContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This is the same toggle as the header. A GONE view receives no taps, so this
				// listener in practice only collapses the section.
				int visibility = billInfoContent.getVisibility();
				if (visibility == View.VISIBLE) { // 原先已经可见，折叠处理
					billInfoContent.setVisibility(View.GONE);
					submitterToggle
							.setBackgroundResource(R.drawable.msg_item_down);
				} else {
					billInfoContent.setVisibility(View.VISIBLE);
					submitterToggle
							.setBackgroundResource(R.drawable.msg_item_up);
				}
			}
		});

		reloadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry runs the full load again with the same request URL.
				loadBill();
			}
		});

		app.registerActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goback_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// result stays true for the two handled items, which tells the framework the selection was
		// consumed. Any other item goes to the superclass.
		boolean result = true;
		switch (id) {
			case android.R.id.home:
				// Closes with the left-in, right-out slide, the reverse of the transition this
				// screen uses when it opens search results.
				this.finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
				break;
			case R.id.action_goback_home:
				// 回到首页
				goHome();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {

		super.onResume();
		// The action bar is shown again on every resume, so it is visible whenever the screen
		// returns to the foreground.
		getActionBar().show();
	}
}
