package com.galnovex.ism.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnovex.ism.MessageFragment;
import com.galnovex.ism.R;
import com.galnovex.ism.vo.DynamicVO;

import java.util.List;

/**
 * 消息标签页的消息列表：每行是谁、关于哪个问题、时间，带删除按钮
 */
public class FragmentMessageAdapter extends BaseAdapter {

	private final MessageFragment fragment;
	public List<DynamicVO> items;

	public FragmentMessageAdapter(MessageFragment fragment, List<DynamicVO> items) {
		this.fragment = fragment;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
		}
		final DynamicVO message = items.get(position);
		MessageAdapter.bind(convertView, message);
		convertView.findViewById(R.id.message_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragment.deleteMessage(message.getPkofmessage());
			}
		});
		return convertView;
	}
}
