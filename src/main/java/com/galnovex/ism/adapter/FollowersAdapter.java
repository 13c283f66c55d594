/*
 * Renders User entries into user_list_item rows. Each row shows the user's name and an avatar
 * loaded asynchronously through the shared ImageLoader, using the display options given at
 * construction. The list is held by reference and read on each call.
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
import com.galnovex.ism.vo.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of persons (followers, followed persons, users found by search): avatar and name.
 */
public class FollowersAdapter extends BaseAdapter {

	private Context context;
	private List users;
	private DisplayImageOptions options;

	public FollowersAdapter(Context context, List users, DisplayImageOptions options) {
		this.context = context;
		this.users = users;
		this.options = options;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
		}
		// Every entry must be a User, or this cast throws.
		User user = (User) users.get(position);
		((TextView) convertView.findViewById(R.id.user_item_name_tv)).setText(user.getUsername());
		// The avatar URL is built from the user's key, so a recycled row's image view gets the new
		// URL on each call.
		ImageLoader.getInstance().displayImage(UrlBuilder.getAvatarUrl(user.getPk_user()),
				(ImageView) convertView.findViewById(R.id.user_item_photo_iv), options);
		return convertView;
	}
}
