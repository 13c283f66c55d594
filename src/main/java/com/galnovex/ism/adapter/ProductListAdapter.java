/*
 * Binds each ProductVO in the given list to one row and shows the product name in the row's title
 * view. The adapter reads the caller's list directly, so changes to that list appear once the list
 * view is told the data changed.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovex.ism.R;
import com.galnovex.ism.vo.ProductVO;

import java.util.List;

/**
 * 产品列表：每行是产品名
 */
public class ProductListAdapter extends BaseAdapter {

	private final Context context;
	private final List<ProductVO> products;

	public ProductListAdapter(Context context, List<ProductVO> products) {
		this.context = context;
		this.products = products;
	}

	public int getCount() {
		return products.size();
	}

	public Object getItem(int position) {
		return products.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids move when items are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list view has no recycled row to offer; a recycled
			// row keeps its layout and only its title text is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_two_lines, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(products.get(position).getProductname());
		return convertView;
	}
}
