/*
 * Renders DynamicVO entries into dynamics_list_item rows: the acting user's name, the title of the
 * question involved and the formatted time. The list is held by reference and read on every call,
 * so its owner's changes show after notifyDataSetChanged.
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
 * Rows of dynamics (community or one domain's): who, the question it is about, and when.
 */
public class DynamicsAdapter extends BaseAdapter {

	private Context context;
	private List dynamics;

	public DynamicsAdapter(Context context, List dynamics) {
		this.context = context;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; all three fields are rewritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dynamics_list_item, parent, false);
		}
		// Unlike MessageAdapter, nothing here is null-guarded. Each entry needs a non-null user
		// and ask, or binding the row throws.
		DynamicVO dynamic = (DynamicVO) dynamics.get(position);
		((TextView) convertView.findViewById(R.id.dynamics_item_user_tv)).setText(dynamic.getUser().getUsername());
		((TextView) convertView.findViewById(R.id.dynamics_item_title_tv)).setText(dynamic.getAsk().getAsktitle());
		((TextView) convertView.findViewById(R.id.dynamics_item_time_tv)).setText(TimeUtil.formatTime(dynamic.getTime()));
		return convertView;
	}
}
