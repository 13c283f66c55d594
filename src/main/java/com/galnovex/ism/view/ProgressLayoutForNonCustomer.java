/*
 * Builds a vertical list of progress rows for a service bill, one inflated row per item, showing
 * time, description, timespan and optional reply text. add walks the list in order and passes each
 * item's index and the list size to addItem, which picks the node image from that position, hides
 * the last row's bottom line, makes the row toggle its reply text, and wires the review view to
 * open EvaluateUserActivity. Rows accumulate, because nothing removes earlier children.
 */
package com.galnovex.ism.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ism.EvaluateUserActivity;
import com.galnovex.ism.R;
import com.galnovex.ism.util.ToastUtils;

import java.util.List;

public class ProgressLayoutForNonCustomer extends LinearLayout{

	
	public ProgressLayoutForNonCustomer(Context context) {
		super(context);
		// Orientation 1 is LinearLayout.VERTICAL, so rows stack top to bottom.
		this.setOrientation(1);
	}
	
	public ProgressLayoutForNonCustomer(Context context, AttributeSet attrs, int defStyle){
		// defStyle is accepted but not passed on; only context and attrs reach the superclass.
		super(context,attrs);
		this.setOrientation(1);
	}

	public ProgressLayoutForNonCustomer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(1);
	}
	/**
	 * A null or empty list adds nothing, and calling add again appends after the existing rows.
	 */
	public void add(List<ProgressItemForNonCustomer> progressitems){
		if(progressitems==null||progressitems.size()<=0)
			return;
		for(int i=0;i<progressitems.size();i++)
			addItem(progressitems.get(i), progressitems.size(),i);
	}
	

	/**
	 * newsize holds the item's index in the list, and listsize holds the total count.
	 */
	protected void addItem(final ProgressItemForNonCustomer item,int listsize, final int newsize) {
		if(item!=null){
			
			final 	String servicebill_id=item.getServicebill_id();
			final 	String handler=item.getHandler();
			final Context context=getContext();
			View noncustomerrow = inflate(context, R.layout.bill_progress_item_for_noncustomer, null);
			TextView time = (TextView) noncustomerrow.findViewById(R.id.time_tv);
			TextView title = (TextView) noncustomerrow .findViewById(R.id.title_tv);
			TextView timespan = (TextView) noncustomerrow .findViewById(R.id.timespan_tv);
			
			View toreviewview=noncustomerrow.findViewById(R.id.toreview_tv);
			// A null canevaluate counts as false and hides the review view.
			Boolean canevaluate=item.getCanevaluate();
			if(canevaluate!=null&& canevaluate)
				toreviewview.setVisibility(View.VISIBLE);
			else
				toreviewview.setVisibility(View.GONE);
				
			final TextView replycontent = (TextView) noncustomerrow.findViewById(R.id.reply_content_tv);
			final  ImageButton updownview=(ImageButton)noncustomerrow.findViewById(R.id.updown_btn);
			View buttomline = noncustomerrow.findViewById(R.id.buttom_line);
			ImageView imageview = (ImageView) noncustomerrow.findViewById(R.id.nodeImage);
		
			time.setText(item.getTime());
			title.setText( item.getDesc());
			timespan.setText( item.getTimespan());
			String content=item.getContent();
			
			// Blank or whitespace-only content hides the reply view and clears its text.
			if(content!=null&&content.trim().length()>0){
				replycontent.setVisibility(View.VISIBLE);
				replycontent.setText(content);
				}
			else{
				replycontent.setVisibility(View.GONE);
				replycontent.setText("");
				}
			
			
			 // With listsize 3, index 0 gets trade_flow_to_current, index 1 keeps
			 // trade_flow_to_past and index 2 gets trade_flow_bottom_past; a single item gets
			 // trade_flow_bottom_current.
			 int imagebackground=R.drawable.trade_flow_to_past;
			
			 if(listsize>1){
				 if(newsize==0)
					 imagebackground=R.drawable.trade_flow_to_current;
				 else if(newsize==listsize-1)
					 imagebackground=R.drawable.trade_flow_bottom_past;
				 
			 }
			else
				 imagebackground=R.drawable.trade_flow_bottom_current;
			
			 replycontent.getLayout();
			 // Setting the ellipsis flag on every item means the first click always expands the
			 // reply.
			 item.setEllipsis(true);
			 
			 		noncustomerrow.setClickable(true);
					updownview.setVisibility(View.VISIBLE);
					// toggles the reply text between collapsed and fully expanded
					noncustomerrow.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Any other state collapses the reply to two lines ending in an
							// ellipsis and switches the arrow to search_down.
							if(item.isEllipsis()&&!item.isExpanded()){
								item.setExpanded(true);
								replycontent.setMaxLines(500000);
								replycontent.setEllipsize(null);
								 updownview.setBackgroundResource(R.drawable.search_up);
							}
							else{
								item.setExpanded(false);
								replycontent.setMaxLines(2);
								 replycontent.setEllipsize(TextUtils.TruncateAt.END);
								 updownview.setBackgroundResource(R.drawable.search_down);
							}
						}
					});
					// Only the last row hides its bottom divider line.
					if (newsize == listsize - 1) {
						buttomline.setVisibility(View.GONE);
					}
					
					toreviewview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// item's context must be an Activity, because the transition call
							// below casts it.
							Context activity=item.getContext();
							// The handler is checked before the bill id; either one blank shows a
							// toast, and no activity starts.
							if(handler==null||handler.trim().length()==0)
							{
								ToastUtils.show(activity, "目标用户标识为空");
								return;
							}
							
							if(servicebill_id==null||servicebill_id.trim().length()==0)
							{
								ToastUtils.show(activity, "服务单标识为空");
								return;
							}
							Intent i = new Intent(activity,
									EvaluateUserActivity.class);
							// EvaluateUserActivity receives the handler as target_userid and the
							// bill id as pk_servicebill.
							i.putExtra("target_userid", handler);
							i.putExtra("pk_servicebill", servicebill_id);
							context.startActivity(i);
							((Activity)activity).overridePendingTransition(
									R.anim.base_slide_right_in, R.anim.base_slide_left_out);
						}
					});
					
					
					imageview.setBackgroundResource(imagebackground);
					
					// Time and title share one fixed color in every row.
					int defaultTextColor = getResources().getColor(
							R.color.bill_billdetail_flow_textbefore);
					time.setTextColor(defaultTextColor);
					title.setTextColor(defaultTextColor);
					
		addView(noncustomerrow);
		}
	}
}
