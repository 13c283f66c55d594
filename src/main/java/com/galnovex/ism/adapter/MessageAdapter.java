package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.MessageActivity;
import com.galnovex.ism.R;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.DynamicVO;

import java.util.List;

/**
 * 消息列表（MessageActivity、MessageHistoryActivity）：每行是谁、关于哪个问题、时间；
 * 在 MessageActivity 里带删除按钮
 */
public class MessageAdapter extends BaseAdapter {

	private final Context context;
	public List<DynamicVO> items;

	public MessageAdapter(Context context, List<DynamicVO> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		}
		final DynamicVO message = items.get(position);
		bind(convertView, message);
		View deleteButton = convertView.findViewById(R.id.message_delete);
		if (context instanceof MessageActivity) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((MessageActivity) context).deleteMessage(message.getPkofmessage());
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 一行消息的文字：谁，关于哪个问题（或回答、评论），时间 */
	static void bind(View row, DynamicVO message) {
		String user = message.getUser() == null ? "" : message.getUser().getUsername();
		String about = message.getAsk() != null ? message.getAsk().getAsktitle() : "";
		((TextView) row.findViewById(R.id.item_title)).setText(user + "：" + about);
		((TextView) row.findViewById(R.id.item_text)).setText(TimeUtil.formatTime(message.getTime()));
	}
}
