/*
 * Renders DomainVO entries into domain_list_item rows with the name, the description and a
 * follower count formatted through follower_count_show. Rows are recycled, so each field is
 * rewritten on every getView call.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.DomainVO;

import java.util.List;

/**
 * Rows of domains (followed, related or found by search): name, description and follower count.
 * The list is the screen's own, so rows it adds show after notifyDataSetChanged.
 */
public class DomainAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference; it must not be null, since getCount reads its size.
	 */
	private List domains;

	public DomainAdapter(Context context, List domains) {
		this.context = context;
		this.domains = domains;
	}

	@Override
	public int getCount() {
		return domains.size();
	}

	@Override
	public Object getItem(int position) {
		return domains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.domain_list_item, parent, false);
		}
		// Every entry must be a DomainVO, or this cast throws.
		DomainVO domain = (DomainVO) domains.get(position);
		((TextView) convertView.findViewById(R.id.domain_item_name_tv)).setText(domain.getDomainname());
		((TextView) convertView.findViewById(R.id.domain_item_desc_tv)).setText(domain.getDescription());
		// A null follower count shows as 0; a count of 12 is passed to String.format as 12.
		int followers = domain.getCountoffollower() != null ? domain.getCountoffollower().intValue() : 0;
		((TextView) convertView.findViewById(R.id.domain_item_count_tv)).setText(String.format(
				context.getString(R.string.follower_count_show), followers));
		return convertView;
	}
}
