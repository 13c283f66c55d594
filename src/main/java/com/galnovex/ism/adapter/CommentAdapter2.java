package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.CommentVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * The comment rows of the comment list: those of CommentAdapter, plus the approval count (hidden at
 * zero, pressed icon when approved), the helpful mark, and hidden fields with the comment's and
 * author's keys and its approval and helpful states, which the list reads from the picked row.
 * Tapping the "reply to" of a reply calls replyClickListener with the comment as the view's tag.
 */
public class CommentAdapter2 extends CommentAdapter {

	private View.OnClickListener replyClickListener;

	public CommentAdapter2(Context context, List comments, DisplayImageOptions options,
			View.OnClickListener replyClickListener) {
		super(context, comments, options);
		this.replyClickListener = replyClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CommentVO comment = (CommentVO) comments.get(position);
		((TextView) view.findViewById(R.id.comment_pk_tv)).setText(comment.getPkcomment());
		((TextView) view.findViewById(R.id.user_pk_tv)).setText(comment.getPkuser());
		((TextView) view.findViewById(R.id.isapproval_tv)).setText(String.valueOf(comment
				.getIsapproval()));
		((TextView) view.findViewById(R.id.ishelpful_tv)).setText(String.valueOf(comment
				.getIshelpful()));
		view.findViewById(R.id.helpful_tv).setVisibility(
				comment.getIshelpful() == 1 ? View.VISIBLE : View.GONE);
		int favourCount = comment.getCountofapproval() == null ? 0 : comment
				.getCountofapproval();
		view.findViewById(R.id.favour_ll).setVisibility(
				favourCount > 0 ? View.VISIBLE : View.GONE);
		TextView favourCountTv = (TextView) view.findViewById(R.id.favour_count_tv);
		favourCountTv.setText(String.valueOf(favourCount));
		boolean approved = comment.getIsapproval() == 1;
		((ImageView) view.findViewById(R.id.favour_imageview))
				.setImageResource(approved ? R.drawable.icon_favour_press : R.drawable.icon_favour);
		favourCountTv.setTextColor(context.getResources().getColor(
				approved ? R.color.text_color_gray_deep : R.color.text_color_gray_s));
		View replyTv = view.findViewById(R.id.comment_reply_tv);
		replyTv.setTag(comment);
		replyTv.setOnClickListener(replyClickListener);
		return view;
	}
}
