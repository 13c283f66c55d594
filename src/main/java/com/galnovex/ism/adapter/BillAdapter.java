/*
 * Keeps its own list of bill JSON objects, filled by the constructor and grown page by page
 * through addItems, and renders each into the platform two-line row. The second line joins the
 * bill number, a status label looked up by resource name and the start time, separated by two
 * spaces.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * MA 服务单列表：每行一张服务单（服务器回复里的 JSON），标题，单号、状态和提交时间。
 */
public class BillAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> bills = new ArrayList<JSONObject>();

	public BillAdapter(Context context, JSONArray bills) {
		this.context = context;
		addItems(bills);
	}

	/** 追加一页 */
	public void addItems(JSONArray page) {
		// A null page adds nothing, but the dataset change is still notified.
		for (int i = 0; page != null && i < page.length(); i++) {
			bills.add(page.optJSONObject(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public JSONObject getItem(int position) {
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
		JSONObject bill = bills.get(position);
		// Builds a string-resource name from the status. For example, billstatus "2" looks up
		// ma_servicebill_status_2. getIdentifier returns 0 when no such string exists, and the
		// label is then left empty.
		int status = context.getResources().getIdentifier(
				"ma_servicebill_status_" + bill.optString("billstatus"), "string",
				context.getPackageName());
		((TextView) view.findViewById(android.R.id.text1)).setText(bill.optString("servbill_title"));
		((TextView) view.findViewById(android.R.id.text2)).setText(bill.optString("servbill_no")
				+ "  " + (status > 0 ? context.getString(status) : "") + "  " + bill.optString("starttime"));
		return view;
	}
}
