/*
 * Shows FilterItemVO entries in the platform checked row, one per filter option. Each check mark
 * comes from the item's own selected flag, and getValue gives the value behind a position.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galnovex.ism.vo.FilterItemVO;

import java.util.List;

/**
 * 过滤项列表（服务单列表的过滤弹框）：显示名字，选中的项打勾
 */
public class FilterAdapter extends BaseAdapter {

	private Context context;
	private List<FilterItemVO> items;

	public FilterAdapter(Context context, List<FilterItemVO> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 第 position 项的值 */
	public String getValue(int position) {
		return items.get(position).getValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view, or a freshly inflated simple_list_item_checked, is used as a
		// CheckedTextView, which is the root of that platform layout.
		CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false));
		view.setText(items.get(position).getName());
		// The check state is read from the model on every call. Toggling an item therefore needs
		// its selected flag changed and then notifyDataSetChanged.
		view.setChecked(items.get(position).isSelected());
		return view;
	}
}
