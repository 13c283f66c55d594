/*
 * Feeds a ListView with a person's answered questions. Each row inflates
 * questions_answered_list_item when it is not recycled and shows the question title, the short
 * answer and the approval count. The list passed in is kept, not copied, so later changes to it
 * appear after notifyDataSetChanged.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.UserExpAnsweredVO;

import java.util.List;

/**
 * Rows of the questions a person answered (UserExpAnsweredVO): the question's title, the start of
 * the answer and its approval count.
 */
public class AnsweredQuestionAdapter extends BaseAdapter {

	private Context context;
	private List answers;

	public AnsweredQuestionAdapter(Context context, List answers) {
		this.context = context;
		this.answers = answers;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each field below is set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.questions_answered_list_item, parent, false);
		}
		// Entries must be UserExpAnsweredVO. Title and short answer are shown as given, while a
		// null approval count is formatted into answer_favour_count_show as 0.
		UserExpAnsweredVO answer = (UserExpAnsweredVO) answers.get(position);
		((TextView) convertView.findViewById(R.id.question_item_title_tv)).setText(answer
				.getAsktitle());
		((TextView) convertView.findViewById(R.id.answer_item_content_tv)).setText(answer
				.getShortanswer());
		((TextView) convertView.findViewById(R.id.answer_item_approval_tv)).setText(String
				.format(context.getString(R.string.answer_favour_count_show),
						answer.getCountofapproval() == null ? 0 : answer.getCountofapproval()));
		return convertView;
	}
}
