/*
 * Renders a person's asked questions from a raw list of CommonItemVO, using a row layout the
 * caller picks. Later pages are added to the same list through append.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.ism.Pagination;
import com.galnovex.ism.R;
import com.galnovex.ism.vo.CommonItemVO;

import java.util.List;

/**
 * Rows of a person's asked questions (CommonItemVO) in the given row layout: title, answer and
 * follower counts; each row's tag is its question. append adds a further page.
 */
public class QuestionsAskedAdapter extends BaseAdapter {

	private Context context;
	private List items;
	/**
	 * The chosen layout must contain question_item_title_tv and question_item_count_tv; otherwise
	 * findViewById returns null and setText fails.
	 */
	private int layoutId;

	public QuestionsAskedAdapter(Context context, List items, int layoutId,
			Pagination pagination, ListView listView, String personId) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
	}

	public void append(List moreItems) {
		// Adds to the list the adapter reads, but does not call notifyDataSetChanged, so new rows
		// show only after the caller does.
		items.addAll(moreItems);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		CommonItemVO item = (CommonItemVO) items.get(position);
		// The tag lets code that holds only the row view reach its CommonItemVO without the
		// position.
		convertView.setTag(item);
		((TextView) convertView.findViewById(R.id.question_item_title_tv)).setText(item
				.getAsktitle());
		((TextView) convertView.findViewById(R.id.question_item_count_tv)).setText(String.format(
				context.getString(R.string.question_item_counts),
				item.getCountofanswered() == null ? 0 : item.getCountofanswered(),
				item.getCountoffollower() == null ? 0 : item.getCountoffollower()));
		// Null counts are replaced by 0 before formatting. For example, 3 answers and a null
		// follower count give 3 and 0.
		return convertView;
	}
}
