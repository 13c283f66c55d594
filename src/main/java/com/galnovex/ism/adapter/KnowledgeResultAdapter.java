/*
 * Renders KnowledgeResultVO entries into the platform two-line row, with the title above and the
 * formatted update time below. The list is held by reference, not copied.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.KnowledgeResultVO;

import java.util.List;

/**
 * 知识搜索结果列表：每行标题和更新时间（KnowledgeResultVO）
 */
public class KnowledgeResultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null, since getCount reads its size directly.
	 */
	private List knowledges;

	public KnowledgeResultAdapter(Context context, List knowledges) {
		this.context = context;
		this.knowledges = knowledges;
	}

	@Override
	public int getCount() {
		return knowledges.size();
	}

	@Override
	public Object getItem(int position) {
		return knowledges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// Every entry must be a KnowledgeResultVO, or this cast throws. Rows are recycled, so both
		// lines are rewritten on each call.
		KnowledgeResultVO knowledge = (KnowledgeResultVO) knowledges.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(knowledge.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeUtil
				.formatTime(knowledge.getUpdatetime()));
		return convertView;
	}
}
