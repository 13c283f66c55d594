/*
 * Adapter for a grid of images read from file paths. Each cell shows a downsampled bitmap of the
 * item's image, the add icon when the item's flag is set, or nothing for the shared NULL_ITEM
 * placeholder that ExtendedGridView appends to fill the last row. The raw item list holds
 * ImageItem objects and is replaced wholesale by setItems.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.ism.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtendedGridAdapter extends BaseAdapter {
	/**
	 * Holds ImageItem objects; getView casts each entry.
	 */
	private List mItems = new ArrayList();
	private Context mContext;
	/**
	 * Placeholder instance compared by identity in isNullItem; it is static, so all adapters share
	 * it.
	 */
	public static ImageItem NULL_ITEM = new ImageItem();

	public ExtendedGridAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight; the second decodes pixels at the chosen sample size. Landscape images wider than
	 * 480 use width/480, and portrait images taller than 800 use height/800, both truncated.
	 * Square images use 1. Example: 2000x1000 gives 2000/480 = 4.16, so 4.
	 */
	private Bitmap compressImageFromFile(String pPath) { // 大图片压缩
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		int size;

		if (w > h && w > 480) {
			size = (int) (opts.outWidth / 480F);
		} else if (w < h && h > 800) {
			size = (int) (opts.outHeight / 800F);
		} else {
			size = 1;
		}

		// Keeps inSampleSize at least 1.
		if (size <= 0) {
			size = 1;
		}
		opts.inSampleSize = size; // 图片大小的压缩比例
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return BitmapFactory.decodeFile(pPath, opts);
	}

	/**
	 * Decodes at full size; returns null when the file does not exist.
	 */
	private Bitmap getBitmap(String pPath) {
		File localFile = new File(pPath);
		boolean bool = localFile.exists();

		if (!bool) {
			return null;
		}

		Bitmap localBitmap = BitmapFactory.decodeFile(pPath);
		return localBitmap;

	}

	/**
	 * The sample size is the truncated average of width/400 and height/540. E.g. 1600x2160 gives
	 * (4 + 4) / 2 = 4, while 300x400 gives 0, which is raised to 1. Any exception during decoding
	 * yields null.
	 */
	private Bitmap getImageBitMap(String pPath) {
		Bitmap localBitmap;
		try {

			File localFile = new File(pPath);
			boolean bool = localFile.exists();
			if (!bool) {
				localBitmap = null;
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pPath, opts);
				opts.inJustDecodeBounds = false;
				float f1 = opts.outWidth / 400.0F;
				float f2 = opts.outHeight / 540.0F;
				float f3 = (f1 + f2) / 2.0F;
				int i = (int) f3;
				if (i <= 0) {
					i = 1;
				}

				opts.inSampleSize = i;
				return BitmapFactory.decodeFile(pPath, opts);
			}
		} catch (Exception localException) {
			localBitmap = null;
		}

		return localBitmap;
	}

	/**
	 * Wraps the bitmap and keeps its height. When the bitmap is wider than the screen, the drawn
	 * width is capped at screen width minus 25 pixels; e.g. a 1000-pixel-wide bitmap on a
	 * 720-pixel screen gets bounds 695 wide.
	 */
	private Drawable getMyDrawable(Bitmap paramBitmap) {
		if (paramBitmap == null) {
			return null;
		}

		Drawable localDrawable = new BitmapDrawable(paramBitmap);
		int i = localDrawable.getIntrinsicHeight();
		int j = localDrawable.getIntrinsicWidth();

		DisplayMetrics localDisplayMetrics = mContext.getResources()
				.getDisplayMetrics();
		int k = localDisplayMetrics.widthPixels;

		if (j > k) {
			j = k - 25;
		}

		localDrawable.setBounds(0, 0, j, i);

		return localDrawable;
	}

	public int getCount() {
		return this.mItems.size();
	}

	public Object getItem(int position) {
		return this.mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List getItems() {
		return this.mItems;
	}

	public ImageItem getNullItem() {
		return NULL_ITEM;
	}

	/**
	 * 加载图片
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, so every branch below sets visibility and text
		// explicitly.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_img_item, null);
		ImageView imgView = (ImageView) convertView
				.findViewById(R.id.image_iv);
		TextView pathView = (TextView) convertView
				.findViewById(R.id.imagepath_tv);
		View press = convertView.findViewById(R.id.press);
		ImageItem item = (ImageItem) getItem(position);
		// Placeholder cells keep their space in the grid but show no image, press overlay or path.
		if (isNullItem(item)) {
			imgView.setVisibility(View.INVISIBLE);
			press.setVisibility(View.INVISIBLE);
			pathView.setText(null);
			return convertView;
		}
		imgView.setVisibility(View.VISIBLE);
		press.setVisibility(View.VISIBLE);
		if (!item.isFlag()) {
			// The bitmap is decoded from disk on every getView call, with no caching.
			Bitmap bitmap = compressImageFromFile(item.getImagepath());
			imgView.setImageBitmap(bitmap);
			pathView.setText(item.getImagepath());
		} else {
			imgView.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.sns_add_item));
			pathView.setText(null);
		}
		return convertView;
	}

	public boolean isNullItem(ImageItem item) {
		return item == NULL_ITEM;
	}

	/**
	 * Stores the given list itself, not a copy, and redraws the grid.
	 */
	public void setItems(List pItems) {
		this.mItems = pItems;
		notifyDataSetChanged();
	}
}
