/*
 * Feeds a ListView with a question's answers. getView inflates answer_list_item only when no
 * recycled row is given, then rebinds every field from the AnswerVO at that position. Avatars load
 * asynchronously through the shared ImageLoader with the options given at construction, and Jsoup
 * flattens the HTML body to plain text. The adapter reads items on each call, so whoever changes
 * or replaces items must call notifyDataSetChanged before the list shows it.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.net.UrlBuilder;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.AnswerVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.jsoup.Jsoup;

/**
 * Rows of a question's answers (AnswerVO): the author's avatar and name, the time, the text of the
 * answer and its approval count. items is the list shown; the question screen replaces it.
 */
public class AnswerListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public so the owning screen can replace it; it must not be null, because getCount reads its
	 * size directly.
	 */
	public List items;
	private DisplayImageOptions options;

	public AnswerListAdapter(Context context, List items, String searchKey,
			DisplayImageOptions options) {
		this.context = context;
		this.items = items;
		this.options = options;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.answer_list_item, parent, false);
		}
		// Every entry must be an AnswerVO with a non-null user, or this row throws; only the
		// content and the approval count are null-guarded.
		AnswerVO answer = (AnswerVO) items.get(position);
		ImageLoader.getInstance().displayImage(
				UrlBuilder.getAvatarUrl(answer.getUser().getPk_user()),
				(ImageView) convertView.findViewById(R.id.answer_item_avatar_iv), options);
		((TextView) convertView.findViewById(R.id.answer_item_username_tv)).setText(answer
				.getUser().getUsername());
		((TextView) convertView.findViewById(R.id.answer_item_time_tv)).setText(TimeUtil
				.formatTime(answer.getAnswertime()));
		// the answer's HTML as plain text
		((TextView) convertView.findViewById(R.id.answer_item_content_tv)).setText(Jsoup
				.parse(answer.getContent() == null ? "" : answer.getContent()).text());
		((TextView) convertView.findViewById(R.id.answer_item_approval_tv)).setText(String
				.format(context.getString(R.string.answer_favour_count_show),
						answer.getCountofapproval() == null ? 0 : answer.getCountofapproval()));
		return convertView;
	}
}
