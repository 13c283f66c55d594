/*
 * Renders Bill objects into the platform two-line row: the title on top, the company and formatted
 * update time below. It keeps its own copy of the starting list, and addItem appends later pages
 * and notifies the list.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.Bill;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务单列表：标题，公司和更新时间。持有自己的一份列表，加载更多时 addItem 追加新的一页。
 */
public class BillListAdapter extends BaseAdapter {

	private Context context;
	private List<Bill> bills;

	public BillListAdapter(Context context, List bills) {
		this.context = context;
		// Copied, so later changes to the caller's list do not show here; a null list throws at
		// construction.
		this.bills = new ArrayList<Bill>(bills);
	}

	/** 追加一页 */
	public void addItem(List page) {
		bills.addAll(page);
		notifyDataSetChanged();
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
		View view = convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_list_item_2, parent, false);
		// Raw lists are accepted, so a non-Bill entry only fails here, with a ClassCastException.
		Bill bill = bills.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(bill.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(bill.getCompany() + "  "
				+ TimeUtil.formatTime(bill.getUpdateTime()));
		return view;
	}
}
