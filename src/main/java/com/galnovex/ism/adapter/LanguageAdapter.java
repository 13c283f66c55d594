/*
 * Single-choice list of languages. Names and codes are parallel lists read by the same position,
 * and selectedIndex decides which row is checked. setSelectedIndex moves the check and redraws the
 * list at once.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 语言列表：显示语言名称，选中的语言打勾
 */
public class LanguageAdapter extends BaseAdapter {

	private int selectedIndex;
	private final List languageNames;
	/**
	 * Must line up with languageNames by position, because getCount follows the names only.
	 */
	private final List languageCodes;
	private final Context context;

	public LanguageAdapter(int selectedIndex, List languageNames, List languageCodes, Context context) {
		this.selectedIndex = selectedIndex;
		this.languageNames = languageNames;
		this.languageCodes = languageCodes;
		this.context = context;
	}

	/** 选中一种语言 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/** 第 position 种语言的代码 */
	public String getLanguageCode(int position) {
		return (String) languageCodes.get(position);
	}

	@Override
	public int getCount() {
		return languageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return languageNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView view = (CheckedTextView) convertView;
		if (view == null) {
			view = (CheckedTextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		view.setText((String) languageNames.get(position));
		// Only the row at selectedIndex is checked. An index outside 0 to count-1, such as -1,
		// leaves every row unchecked.
		view.setChecked(position == selectedIndex);
		return view;
	}
}
