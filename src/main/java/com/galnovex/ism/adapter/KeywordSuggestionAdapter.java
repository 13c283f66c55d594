/*
 * Shows KeyWordVO suggestions, one keyword per search_history_list_item row. The list is held by
 * reference and read on every call, so its owner's updates appear after notifyDataSetChanged.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.KeyWordVO;

import java.util.List;

/**
 * 搜索页输入时的关键字提示列表（KeyWordVO），每行一个关键字
 */
public class KeywordSuggestionAdapter extends BaseAdapter {

	private Context context;
	private List keywords;

	public KeywordSuggestionAdapter(Context context, List keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row itself is cast to TextView below, so this layout's root must be a TextView,
			// and every entry must be a KeyWordVO.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_history_list_item, parent, false);
		}
		((TextView) convertView).setText(((KeyWordVO) keywords.get(position)).getKeyword());
		return convertView;
	}
}
