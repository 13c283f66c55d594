package com.galnovex.ism.adapter;

import android.content.Context;
import android.widget.ListView;

import com.galnovex.ism.Pagination;

import java.util.List;

/**
 * Rows of the questions a person follows: the same rows as the asked questions.
 */
public class QuestionsFollowingAdapter extends QuestionsAskedAdapter {

	public QuestionsFollowingAdapter(Context context, List items, int layoutId,
			Pagination pagination, ListView listView, String personId) {
		super(context, items, layoutId, pagination, listView, personId);
	}
}
