/*
 * Shows a list of fastjson JSONObject trends, one row each, with a title, the formatted time
 * followed by the content, and an image loaded through ImageLoader. Besides the list, only the
 * image options are kept; the context comes from the parent view.
 */
package com.galnovex.ism.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.ism.R;
import com.galnovex.ism.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态列表：每行是图片、标题、时间和摘要（行是 JSONObject：title、time、content、image、
 * pageurl）
 */
public class TrendAdapter extends BaseAdapter {

	/**
	 * Each element must be a JSONObject, which getView casts it to.
	 */
	private final List trends;
	private final DisplayImageOptions imageOptions;

	public TrendAdapter(Fragment fragment, List trends, DisplayImageOptions imageOptions,
			String userId, String serverId) {
		this.trends = trends;
		this.imageOptions = imageOptions;
	}

	public int getCount() {
		return trends.size();
	}

	public Object getItem(int position) {
		return trends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent's context is used because the adapter keeps no Context of its own.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_item, parent, false);
		}
		JSONObject trend = (JSONObject) trends.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(trend.getString("title"));
		((TextView) convertView.findViewById(R.id.item_text)).setText(TimeUtil.formatTime(trend.getString("time"))
				+ "  " + trend.getString("content"));
		// ImageLoader.getInstance() must already be initialized. With a recycled row, this call
		// repoints the same ImageView at the new row's image.
		ImageLoader.getInstance().displayImage(trend.getString("image"),
				(ImageView) convertView.findViewById(R.id.trend_image), imageOptions);
		return convertView;
	}
}
