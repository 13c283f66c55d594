/*
 * Renders the search screen's BillResultVO entries into the platform two-line row, with the title
 * above and the formatted update time below. The list is held by reference, so rows added to it
 * show once notifyDataSetChanged is called.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.BillResultVO;

import java.util.List;

/**
 * 全局搜索的单据结果列表：每行标题和更新时间（BillResultVO）
 */
public class BillListAdapter2 extends BaseAdapter {

	private Context context;
	private List bills;

	public BillListAdapter2(Context context, List bills) {
		this.context = context;
		this.bills = bills;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its layout; both lines are rewritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// Every entry must be a BillResultVO, or this cast throws.
		BillResultVO bill = (BillResultVO) bills.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(bill.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeUtil
				.formatTime(bill.getUpdatetime()));
		return convertView;
	}
}
