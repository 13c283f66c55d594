/*
 * Renders a raw list of DomainAskVO as question rows, recycling row views when the list view
 * offers them. The counts line is built from a string resource with two number slots.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.DomainAskVO;

import java.util.List;

/**
 * Rows of the questions of a domain: title, answer and follower counts.
 */
public class QuestionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Raw-typed: each element must be a DomainAskVO, or getView throws ClassCastException.
	 */
	private List questions;

	public QuestionAdapter(Context context, List questions) {
		this.context = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.question_list_item, parent, false);
		}
		DomainAskVO question = (DomainAskVO) questions.get(position);
		((TextView) convertView.findViewById(R.id.question_item_title_tv)).setText(question.getAsktitle());
		// A missing count shows as 0. For example, null answers and 5 followers format the
		// resource string with 0 and then 5, in that order.
		int answers = question.getCountofanswered() != null ? question.getCountofanswered().intValue() : 0;
		int followers = question.getCountoffollower() != null ? question.getCountoffollower().intValue() : 0;
		((TextView) convertView.findViewById(R.id.question_item_count_tv)).setText(String.format(
				context.getString(R.string.list_answers_followers), answers, followers));
		return convertView;
	}
}
