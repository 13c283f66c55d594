/*
 * Renders DynamicVO messages into message_item rows, with "user：question title" on the first line
 * and the formatted time on the second. A single delete listener is shared by every row and tells
 * rows apart by the button's tag.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.util.TimeUtil;
import com.galnovex.ism.vo.DynamicVO;

import java.util.List;

/**
 * 消息列表：每行是谁、关于哪个问题、时间；有 deleteListener 时带删除按钮，按钮的 tag 是
 * 消息主键
 */
public class MessageAdapter extends BaseAdapter {

	private final Context context;
	public List<DynamicVO> items;
	private final View.OnClickListener deleteListener;

	public MessageAdapter(Context context, List<DynamicVO> items, View.OnClickListener deleteListener) {
		this.context = context;
		this.items = items;
		this.deleteListener = deleteListener;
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
		DynamicVO message = items.get(position);
		// A missing user or question shows as empty text, so neither being null breaks the row.
		String user = message.getUser() == null ? "" : message.getUser().getUsername();
		String about = message.getAsk() != null ? message.getAsk().getAsktitle() : "";
		((TextView) convertView.findViewById(R.id.item_title)).setText(user + "：" + about);
		((TextView) convertView.findViewById(R.id.item_text)).setText(TimeUtil.formatTime(message.getTime()));
		View deleteButton = convertView.findViewById(R.id.message_delete);
		deleteButton.setTag(message.getPkofmessage());
		deleteButton.setOnClickListener(deleteListener);
		// Set on every call, since a recycled row keeps its previous visibility; a null listener
		// hides the button.
		deleteButton.setVisibility(deleteListener == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
