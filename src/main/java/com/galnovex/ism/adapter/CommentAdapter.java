/*
 * Feeds a ListView with comments. getView inflates comment_list_item when no row is recycled and
 * loads the author's avatar asynchronously by user key through the shared ImageLoader. It then
 * fills the name, reply target, text and formatted time from the CommentVO at that position.
 * CommentAdapter2 calls this getView first and then binds more fields onto the same row, so both
 * classes share the layout's view ids.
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
import com.galnovex.ism.vo.CommentVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of an answer's comments (CommentVO): avatar, name, the person a reply answers, the text and
 * the time.
 */
public class CommentAdapter extends BaseAdapter {

	protected Context context;
	/**
	 * Protected so CommentAdapter2 reads the same entries; held by reference, not copied.
	 */
	protected List comments;
	private DisplayImageOptions options;

	public CommentAdapter(Context context, List comments, DisplayImageOptions options) {
		this.context = context;
		this.comments = comments;
		this.options = options;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, parent, false);
		}
		CommentVO comment = (CommentVO) comments.get(position);
		ImageLoader.getInstance().displayImage(UrlBuilder.getAvatarUrl(comment.getPkuser()),
				(ImageView) convertView.findViewById(R.id.user_photo_iv), options);
		((TextView) convertView.findViewById(R.id.user_name_tv)).setText(comment.getUsername());
		TextView replyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
		// a reply names the person it answers
		replyTv.setVisibility(comment.getReplyusername() == null ? View.GONE : View.VISIBLE);
		// The text is set even when the view is hidden; with a null name the format writes "null"
		// into a view that is gone.
		replyTv.setText(String.format(context.getString(R.string.comment_reply_to),
				comment.getReplyusername()));
		((TextView) convertView.findViewById(R.id.comment_content_tv)).setText(comment
				.getContent());
		((TextView) convertView.findViewById(R.id.comment_time_tv)).setText(TimeUtil
				.formatTime(comment.getCommenttime()));
		return convertView;
	}
}
