/*
 * A vertical LinearLayout that draws a bill's progress as a timeline. add walks the list and hands
 * each ProgressItem to addItem with its index and the list size. addItem inflates one row, fills
 * in time, description, phone and email, and picks the node drawable from the row's position. Only
 * the first row checks the session role, to decide whether the handler details show and can be
 * toggled.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.constant.UserRole;
import com.galnovex.ism.util.UserSession;

import java.util.List;

public class ProgressLayout extends LinearLayout {

	public ProgressLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Each element is cast to ProgressItem, so any other type throws ClassCastException. A null or
	 * empty list adds nothing. Rows are appended after any existing children, so calling this
	 * twice shows the steps twice.
	 */
	public void add(List billprogresslist) {
		if (billprogresslist != null && billprogresslist.size() > 0) {
			int allBillProgressInfoLength = billprogresslist.size();
			for (int i = 0; i < billprogresslist.size(); i++) {
				ProgressItem item = (ProgressItem) billprogresslist.get(i);
				// The list size is passed to every row so the row can tell whether it is first,
				// middle or last.
				addItem(item, allBillProgressInfoLength, i);
			}
		}
	}

	protected void addItem(ProgressItem item, final int size, int p) {
		if (item != null) {
			// With a null root, the layout_ attributes on the row layout's root are not applied.
			View content = this.inflate(getContext(),
					R.layout.bill_progress_item, null);
			TextView txt_status_time = (TextView) content
					.findViewById(R.id.status_time);
			TextView txt_status_desc = (TextView) content
					.findViewById(R.id.status_desc);
			final LinearLayout ll_lasthandler_info = (LinearLayout) content
					.findViewById(R.id.ll_lasthandler_info);// 受理人信息区域
			TextView txt_lasthandler_phone = (TextView) content
					.findViewById(R.id.lasthandler_phone_val);// 受理人手机
			TextView txt_lasthandler_email = (TextView) content
					.findViewById(R.id.lasthandler_email_val);// 受理人邮箱
			final ImageButton imgbtn_item_updown = (ImageButton) content
					.findViewById(R.id.imgbtn_item_updown);// 展开和收起按钮
			// This is the same view as ll_lasthandler_info, found by the same id, and it is the
			// one the click listener toggles.
			final LinearLayout lastHandlerInfo = (LinearLayout) content
					.findViewById(R.id.ll_lasthandler_info);
			View buttomLine = content.findViewById(R.id.buttom_line);
			ImageView nodeImage = (ImageView) (content
					.findViewById(R.id.nodeImage));
			txt_status_time.setText(item.getDate());
			txt_status_desc.setText(item.getDesc());
			txt_lasthandler_phone.setText(item.getPhone());
			txt_lasthandler_email.setText(item.getEmail());
			// Picks the node icon by position. For size 3, p=0 gets to_current, p=1 gets to_past
			// and p=2 gets bottom_past. A single item gets bottom_current.
			int resId = R.drawable.trade_flow_bottom_past;
			if (size > 1) {
				if (p == 0) {
					resId = R.drawable.trade_flow_to_current;
				} else {
					if (p == size - 1) {
						resId = R.drawable.trade_flow_bottom_past;
					} else {
						resId = R.drawable.trade_flow_to_past;
					}
				}
			} else {
				resId = R.drawable.trade_flow_bottom_current;
			}
			// Only the first row gets role-based handling; other rows keep whatever visibility the
			// layout file gives them.
			if (p == 0) {
				if (UserSession.getRole().equals(
						UserRole.CUSTOMER_USER.getCode())) {// 如果是客户，不展现，并且不允许点击
					ll_lasthandler_info.setVisibility(View.GONE);
					imgbtn_item_updown.setVisibility(View.GONE);
					content.setClickable(false);
				} else {// 如果非客户，默认展开并且可以点击
					ll_lasthandler_info.setVisibility(View.VISIBLE);
					imgbtn_item_updown.setVisibility(View.VISIBLE);
					content.setClickable(true);
					// The section starts VISIBLE, so the first tap hides it and shows the down
					// arrow, and the next tap restores it with the up arrow.
					content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (lastHandlerInfo.getVisibility() == View.VISIBLE) {
								lastHandlerInfo.setVisibility(View.GONE);
								imgbtn_item_updown
										.setBackgroundResource(R.drawable.search_down);
							} else {
								lastHandlerInfo.setVisibility(View.VISIBLE);
								imgbtn_item_updown
										.setBackgroundResource(R.drawable.search_up);
							}
						}
					});
				}
			}
			// The last row drops the connecting line below its node; with a single item, that row
			// is also the first.
			if (p == size - 1) {
				buttomLine.setVisibility(View.GONE);
			}
			nodeImage.setBackgroundResource(resId);
			// Every row uses this same text color, whatever its position.
			int color = getResources().getColor(
					R.color.bill_billdetail_flow_textbefore);
			txt_status_time.setTextColor(color);
			txt_status_desc.setTextColor(color);
			// Rows are added in list order, so index 0 appears at the top.
			addView(content);

		}
	}

}
