/*
 * Renders HotAskInfoVO entries into list_item_two_lines rows: the question title, then the
 * answerer's name and the answer summary with its HTML removed by Jsoup. The list is held by
 * reference and read on every call.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.HotAskInfoVO;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * 热门问题列表（推荐、每月、每日）：每行是问题标题和回答人、回答摘要
 */
public class ListAdapter extends BaseAdapter {

	private final Context context;
	private final List<HotAskInfoVO> asks;

	public ListAdapter(Context context, List<HotAskInfoVO> asks) {
		this.context = context;
		this.asks = asks;
	}

	public int getCount() {
		return asks.size();
	}

	public Object getItem(int position) {
		return asks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_two_lines, parent, false);
		}
		// For example, a summary of "<p>Yes</p>" gives "name：Yes" on the second line, and a null
		// summary leaves just "name：".
		HotAskInfoVO ask = asks.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(ask.getAsktitle());
		// 没有回答时名字后面不写；回答去掉 HTML 标签
		((TextView) convertView.findViewById(R.id.item_text)).setText(ask.getUsername() + "："
				+ (ask.getShortanswer() == null ? "" : Jsoup.parse(ask.getShortanswer()).text()));
		return convertView;
	}
}
